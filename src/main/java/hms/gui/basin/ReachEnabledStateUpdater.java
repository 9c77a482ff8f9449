package hms.gui.basin;

/**
 * Applies the reach edit panel's enabled state on the event thread.
 */
class ReachEnabledStateUpdater implements Runnable {
    final ReachEditPanel owner;
    final boolean enabled;

    ReachEnabledStateUpdater(ReachEditPanel owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.updateEnabledState(true);
    }
}
