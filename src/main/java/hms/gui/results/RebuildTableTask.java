package hms.gui.results;

/** Rebuilds the owning panel's table on the event thread. */
class RebuildTableTask implements Runnable {
    final TimeSeriesTablePanel owner;

    RebuildTableTask(TimeSeriesTablePanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rebuildTable();
    }
}
