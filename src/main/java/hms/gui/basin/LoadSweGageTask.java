package hms.gui.basin;

/**
 * Selects the element's snow water equivalent gage in its combo box, on the event thread.
 */
class LoadSweGageTask implements Runnable {
    final ElementOptionsPanel owner;
    final String gageName;

    LoadSweGageTask(ElementOptionsPanel owner, String gageName) {
        this.owner = owner;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadSweGage(true);
    }
}
