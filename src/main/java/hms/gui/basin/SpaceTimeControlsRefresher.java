package hms.gui.basin;

/**
 * Shows the route's space-time method in the reach edit panel on the event thread.
 */
class SpaceTimeControlsRefresher implements Runnable {
    final ReachEditPanel owner;

    SpaceTimeControlsRefresher(ReachEditPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.updateSpaceTimeSelection(true);
    }
}
