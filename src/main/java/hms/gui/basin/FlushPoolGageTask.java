package hms.gui.basin;

/**
 * Rebuilds the pool elevation gage choices from the project's gages and selects the element's gage again.
 */
class FlushPoolGageTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushPoolGageTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.populatePoolGages();
        owner.loadPoolGage(true);
    }
}
