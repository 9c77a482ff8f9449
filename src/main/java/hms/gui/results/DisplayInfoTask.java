/*
 * Runnable that, when run, adds its one DataDisplayInfo to the table of the owning
 * TimeSeriesTableFrame; both references are fixed at construction.
 */
package hms.gui.results;

/**
 * Adds the {@link DataDisplayInfo} to the owner's table.
 */
class DisplayInfoTask implements Runnable {

    final DataDisplayInfo displayInfo;
    final TimeSeriesTableFrame owner;

    DisplayInfoTask(TimeSeriesTableFrame owner,
            DataDisplayInfo info) {
        this.owner = owner;
        this.displayInfo = info;
    }

    @Override
    public void run() {
        owner.table.addDisplayInfo(displayInfo);
    }
}
