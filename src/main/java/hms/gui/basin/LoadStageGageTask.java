package hms.gui.basin;

/**
 * Selects the element's observed stage gage in its combo box, on the event thread.
 */
class LoadStageGageTask implements Runnable {
    final ElementOptionsPanel owner;
    final String gageName;

    LoadStageGageTask(ElementOptionsPanel owner, String gageName) {
        this.owner = owner;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadStageGage(true);
    }
}
