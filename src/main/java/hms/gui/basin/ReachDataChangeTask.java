package hms.gui.basin;

/**
 * Re-reads the reach edit panel on the event thread after the data at a pathname changed.
 */
class ReachDataChangeTask implements Runnable {
    final ReachEditPanel owner;
    final String pathname;

    ReachDataChangeTask(ReachEditPanel owner, String pathname) {
        this.owner = owner;
        this.pathname = pathname;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.refreshAll();
    }
}
