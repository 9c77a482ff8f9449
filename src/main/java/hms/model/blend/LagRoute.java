package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.LagRouteBase;
import hms.model.basin.routing.LagRouteModel;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

/**
 * Recomputes the owner's flow when a lag route's initial outflow type or value changes.
 */
class LagRoute extends LagRouteBase implements RouteMethodHandle {

    private InitialReachOutflow owner;

    LagRoute(LagRouteModel lag, InitialReachOutflow owner) {
        super(lag);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        // The owner is cleared first; a callback arriving after dispose would dereference null.
        this.owner = null;
        super.dispose();
    }

    @Override
    public Route getRouteMethod() {
        return this.route;
    }

    @Override
    public void onOutflowChanged(VariableType type) {
        this.owner.updateCurrentFlow();
    }

    @Override
    public void onValueChanged(ParameterValue parameterValue) {
        this.owner.updateCurrentFlow();
    }
}
