package hms.gui.basin;

/**
 * Selects the element's observed flow gage in its combo box, on the event thread.
 */
class LoadFlowGageTask implements Runnable {
    final ElementOptionsPanel owner;
    final String gageName;

    LoadFlowGageTask(ElementOptionsPanel owner, String gageName) {
        this.owner = owner;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadFlowGage(true);
    }
}
