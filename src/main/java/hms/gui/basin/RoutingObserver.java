package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.RouteObserver;
import hms.model.basin.routing.VariableType;

/**
 * Passes the Muskingum-Cunge route's changes on to the reach edit panel: a new channel shape
 * rebuilds the shape observers and the shape rows, the initial condition type and the initial
 * outflow update their fields.
 */
class RoutingObserver extends RouteObserver {
    final ReachEditPanel owner;
    private ReachEditPanel panel;

    RoutingObserver(ReachEditPanel owner, ReachEditPanel panel, MuskingumCungeRoute route) {
        super(route);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onSetup(ChannelShape shape) {
        try {
            panel.updateSubPanels();
            panel.updateShapeSelection(false);
            panel.updateComponentLayout(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onTypeChange(VariableType type) {
        try {
            panel.updateInitialCondition(false);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onUpdate(ParameterValue value) {
        try {
            panel.updateInitDischargeField();
        } catch (NullPointerException e) {
        } // detached
    }
}
