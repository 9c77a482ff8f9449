package hms.gui.basin;

/**
 * Rebuilds the sediment panel's method-dependent rows on the event thread.
 */
class SedimentComponentsRefresher implements Runnable {
    final BasinSedimentPanel owner;

    SedimentComponentsRefresher(BasinSedimentPanel owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.refreshComponents(true);
    }
}
