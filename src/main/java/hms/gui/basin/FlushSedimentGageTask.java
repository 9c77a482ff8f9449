package hms.gui.basin;

/**
 * Rebuilds the sediment gage choices from the project's gages and selects the element's gage again.
 */
class FlushSedimentGageTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushSedimentGageTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.populateSedimentGages();
        owner.loadSedimentGage(true);
    }
}
