/*
 * Runnable that, when run, asks the owner frame's table to rebuild later.
 */
package hms.gui.results;

class RefreshTask implements Runnable {

    final TimeSeriesTableFrame owner;

    RefreshTask(TimeSeriesTableFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.table.rebuildLater();
    }
}
