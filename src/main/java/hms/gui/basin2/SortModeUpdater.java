package hms.gui.basin2;

/**
 * Applies a new sort mode to a table panel and refreshes its rows in that order; queued on the
 * event thread by the panels' onSortChanged.
 */
class SortModeUpdater implements Runnable {

    private final BaseTablePanel panel;
    private final int sortMode;

    SortModeUpdater(BaseTablePanel panel, int sortMode) {
        this.panel = panel;
        this.sortMode = sortMode;
    }

    @Override
    public void run() {
        // A panel released before this runs has no table left to sort.
        if (panel.disposed) {
            return;
        }
        panel.setSortMode(sortMode);
        panel.refreshTable(true);
    }
}
