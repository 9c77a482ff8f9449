/*
 * Bridges a kinematic-wave route to its InitialReachOutflow: when the route reports a
 * variable-type change or a value update, the owner recomputes its current flow and passes it to
 * its OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.NullRouteHandler;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class KinematicWaveRoute extends NullRouteHandler implements RouteMethodHandle {

    /**
     * Hides the superclass field of the same name, which getRouteMethod reads through super.
     */
    private InitialReachOutflow owner;

    KinematicWaveRoute(KWaveOwner route, InitialReachOutflow owner) {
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
    public void onUpdate(ParameterValue ordinate) {
        this.owner.updateCurrentFlow();
    }
}
