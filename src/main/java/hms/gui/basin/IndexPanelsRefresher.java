package hms.gui.basin;

/**
 * Shows the route's index method in the reach edit panel on the event thread.
 */
class IndexPanelsRefresher implements Runnable {
    final ReachEditPanel owner;

    IndexPanelsRefresher(ReachEditPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.updateIndexMethod(true);
    }
}
