package hms.gui.basin;

/**
 * Rebuilds the stage gage choices from the project's gages and selects the element's gage again.
 */
class FlushStageGageTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushStageGageTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.populateStageGages();
        owner.loadStageGage(true);
    }
}
