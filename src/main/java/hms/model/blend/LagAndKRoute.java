/*
 * Forwards outflow and value changes of a Lag and K route to the owning InitialReachOutflow, which
 * recomputes its current flow and hands it to OutflowListeners through onFlowComputed.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.LagAndKRouteBase;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class LagAndKRoute extends LagAndKRouteBase implements RouteMethodHandle {

    private InitialReachOutflow owner;

    LagAndKRoute(hms.model.basin.routing.LagAndKRoute route, InitialReachOutflow owner) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        // The owner is cleared before the base teardown; InitialReachOutflow calls this when it
        // releases or replaces the handle.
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
