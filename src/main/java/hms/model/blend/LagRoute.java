/*
 * Created by InitialReachOutflow for LAG routes; each type change or update on the route makes the
 * owner recompute its current flow and notify OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.NullRouteHandler;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class LagRoute extends NullRouteHandler implements RouteMethodHandle {

    private InitialReachOutflow owner;

    LagRoute(hms.model.basin.routing.LagRoute lag, InitialReachOutflow owner) {
        super(lag);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        this.owner = null;
        super.detach();
    }

    @Override
    public Route getRouteMethod() {
        // InitialReachOutflow.updateRouteMethod compares this with the basin's current Route and
        // rebuilds the handle when they differ.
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
