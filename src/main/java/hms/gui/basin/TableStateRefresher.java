package hms.gui.basin;

/**
 * Enables the reach edit panel's controls, table choices included, on the event thread.
 */
class TableStateRefresher implements Runnable {
    final ReachEditPanel owner;

    TableStateRefresher(ReachEditPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.updateEnabledState(true);
    }
}
