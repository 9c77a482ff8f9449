/*
 * Watches a normal-depth route for an InitialReachOutflow; a type change or an update on the route
 * makes the owner recompute its current flow and publish it through onFlowComputed.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.ElevationVisitor;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class NormalDepthRoute extends ElevationVisitor implements RouteMethodHandle {

    /**
     * Hides the superclass owner field; getRouteMethod reaches that one through super.
     */
    private InitialReachOutflow owner;

    NormalDepthRoute(hms.model.basin.routing.NormalDepthRoute route, InitialReachOutflow owner) {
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
