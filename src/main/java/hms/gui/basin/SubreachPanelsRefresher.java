package hms.gui.basin;

/**
 * Lays out the reach edit panel's rows again on the event thread (the subreach rows follow the space-time method).
 */
class SubreachPanelsRefresher implements Runnable {
    final ReachEditPanel owner;

    SubreachPanelsRefresher(ReachEditPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.updateComponentLayout(true);
    }
}
