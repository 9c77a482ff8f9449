package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.RouteObserver;
import hms.model.basin.routing.VariableType;

/**
 * Passes the normal depth route's changes on to its panel: a new channel shape rebuilds the
 * eight-point observer and the shape rows, the initial condition type and the initial discharge
 * update their fields. After dispose the callbacks are dropped.
 */
class ElementPresenter extends RouteObserver {
    final ChannelReachPanel owner;
    private ChannelReachPanel panel;

    ElementPresenter(ChannelReachPanel owner, ChannelReachPanel panel, NormalDepthRoute route) {
        super(route);
        this.owner = owner;
        this.panel = panel;
    }

    void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void onSetup(ChannelShape shape) {
        try {
            panel.createEightPointPresenter();
            panel.updateShapeSelection(false);
            panel.updateLayout(false);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onTypeChange(VariableType type) {
        try {
            panel.updateInitialCondition(false);
        } catch (NullPointerException e) {
        } // disposed
    }

    @Override
    public void onUpdate(ParameterValue value) {
        try {
            panel.refreshInitialDischargeText();
        } catch (NullPointerException e) {
        } // disposed
    }
}
