package hms.gui.basin;

/**
 * Reloads the reach edit panel's table lists and selects the channel's tables again, on the event thread.
 */
class TableLinksRefresher implements Runnable {
    final ReachEditPanel owner;

    TableLinksRefresher(ReachEditPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.loadCrossSectionTables();
        owner.loadFlowTables();
        owner.loadAreaTables();
        owner.loadTopWidthTables();
        owner.loadPerimeterTables();
        owner.updateCrossSectionSelection(true);
        owner.updateFlowTableSelection(true);
        owner.updateAreaTableSelection(true);
        owner.updateTopWidthSelection(true);
        owner.updatePerimeterSelection(true);
        owner.updateEnabledState(true);
    }
}
