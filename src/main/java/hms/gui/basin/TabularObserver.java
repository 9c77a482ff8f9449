/*
 * Listener on a tabular reach that, whenever one of its four elevation tables (discharge, area,
 * width, perimeter) changes, asks the reach edit panel to refresh the matching table selection. It
 * passes false to each update method. detach unregisters from the reach and clears the panel. A
 * callback that still arrives afterwards hits the null panel, and the swallowed
 * NullPointerException turns it into a no-op.
 */
package hms.gui.basin;

import hms.model.basin.routing.TabularReach;
import hms.model.basin.routing.TabularReachListener;

/**
 * Shows the tabular channel's flow, area, top width and perimeter tables in the reach edit
 * panel when the channel names other tables.
 */
class TabularObserver extends TabularReachListener {
    final ReachEditPanel owner;
    /**
     * Not final, so that detach can clear it; owner keeps its reference.
     */
    private ReachEditPanel panel;

    TabularObserver(ReachEditPanel owner, ReachEditPanel panel, TabularReach reach) {
        super(reach);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * Unregisters before clearing the panel, so any later callback fails on null and is caught
     * rather than updating a dropped panel.
     */
    void detach() {
        unregister();
        panel = null;
    }

    @Override
    public void onElevationDischargeChange(String tableName) {
        try {
            panel.updateFlowTableSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onElevationAreaChange(String tableName) {
        try {
            panel.updateAreaTableSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onElevationWidthChange(String tableName) {
        try {
            panel.updateTopWidthSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onElevationPerimeterChange(String tableName) {
        try {
            panel.updatePerimeterSelection(false);
        } catch (NullPointerException e) {
        } // detached
    }
}
