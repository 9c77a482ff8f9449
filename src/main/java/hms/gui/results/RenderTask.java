/*
 * Runnable that, when run, rebuilds the owning TimeSeriesTablePanel's table at once.
 */
package hms.gui.results;

class RenderTask implements Runnable {

    final TimeSeriesTablePanel owner;

    RenderTask(TimeSeriesTablePanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rebuildTable();
    }
}
