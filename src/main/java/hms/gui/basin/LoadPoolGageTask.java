package hms.gui.basin;

/**
 * Selects the element's observed pool elevation gage in its combo box, on the event thread.
 */
class LoadPoolGageTask implements Runnable {
    final ElementOptionsPanel owner;
    final String gageName;

    LoadPoolGageTask(ElementOptionsPanel owner, String gageName) {
        this.owner = owner;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadPoolGage(true);
    }
}
