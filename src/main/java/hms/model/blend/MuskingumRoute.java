/*
 * Listens to a Muskingum route on behalf of an InitialReachOutflow; each type change or update
 * makes the owner recompute its current flow and pass it to OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.ReachAdapter;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class MuskingumRoute extends ReachAdapter implements RouteMethodHandle {

    private InitialReachOutflow owner;

    MuskingumRoute(hms.model.basin.routing.MuskingumRoute route, InitialReachOutflow owner) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        // Called by InitialReachOutflow on release, on rebinding to a basin, or when the basin's
        // route no longer matches.
        this.owner = null;
        super.detach();
    }

    @Override
    public Route getRouteMethod() {
        return super.owner;
    }

    @Override
    public void onTypeChange(VariableType type) {
        this.owner.updateCurrentFlow();
    }

    @Override
    public void onUpdate(ParameterValue parameterValue) {
        this.owner.updateCurrentFlow();
    }
}
