package hms.gui.basin;

/**
 * Rebuilds the flow gage choices from the project's gages and selects the element's gage again.
 */
class FlushFlowGageTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushFlowGageTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.populateFlowGages();
        owner.loadFlowGage(true);
    }
}
