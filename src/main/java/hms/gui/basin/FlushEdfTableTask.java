package hms.gui.basin;

/**
 * Rebuilds the elevation-discharge table choices and selects the element's table again.
 */
class FlushEdfTableTask implements Runnable {
    final ElementOptionsPanel owner;

    FlushEdfTableTask(ElementOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.edfNamesRefresh();
        owner.loadEdfTable(true);
    }
}
