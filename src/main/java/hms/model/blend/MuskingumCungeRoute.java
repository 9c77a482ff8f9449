/*
 * Serves all three Muskingum-Cunge method variants chosen in InitialReachOutflow; outflow and
 * value changes on the route make the owner recompute its current flow and notify
 * OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.MuskingumCungeRouteBase;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class MuskingumCungeRoute extends MuskingumCungeRouteBase implements RouteMethodHandle {

    private InitialReachOutflow owner;

    MuskingumCungeRoute(hms.model.basin.routing.MuskingumCungeRoute route, InitialReachOutflow owner) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        this.owner = null;
        super.dispose();
    }

    @Override
    public Route getRouteMethod() {
        // Reads the superclass's route field; updateRouteMethod compares it with the basin's Route
        // to decide whether to rebuild this handle.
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
