package hms.gui.basin;

/**
 * Rebuilds the snow water equivalent gage choices from the project's gages and selects the element's gage again.
 */
class FlushSweGageTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushSweGageTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.populateSweGages();
        owner.loadSweGage(true);
    }
}
