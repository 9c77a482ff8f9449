package hms.gui.basin2;

/**
 * Queued refresh of every row of the table panel from the current element values.
 */
class SolutionControl implements Runnable {

    final BaseTablePanel outer;
    private final BaseTablePanel owner;

    SolutionControl(BaseTablePanel outer, BaseTablePanel owner) {
        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before this runs has no table left to refresh.
        if (!owner.disposed) {
            owner.refreshTable(false);
        }
    }
}
