/*
 * Relays straddle-stagger route events to the owning InitialReachOutflow, which recomputes its
 * current flow on each type change or update and hands the result to OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.StraddleStaggerAdapter;
import hms.model.basin.routing.VariableType;

class StraddleStaggerRoute extends StraddleStaggerAdapter implements RouteMethodHandle {

    private InitialReachOutflow owner;

    StraddleStaggerRoute(hms.model.basin.routing.StraddleStaggerRoute route, InitialReachOutflow owner) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        this.owner = null;
        super.detach();
    }

    @Override
    public Route getRouteMethod() {
        // Returns the route held by the superclass, not this class's owner field;
        // updateRouteMethod compares it with the basin's Route.
        return super.owner;
    }

    @Override
    public void onTypeChange(VariableType type) {
        this.owner.updateCurrentFlow();
    }

    @Override
    public void onUpdate(ParameterValue value) {
        this.owner.updateCurrentFlow();
    }
}
