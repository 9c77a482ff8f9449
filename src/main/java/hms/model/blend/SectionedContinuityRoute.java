/*
 * Links a sectioned-continuity route to its InitialReachOutflow; type changes and updates on the
 * route make the owner recompute its current flow and notify OutflowListeners.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.routing.OutflowObserver;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

class SectionedContinuityRoute extends OutflowObserver implements RouteMethodHandle {

    private InitialReachOutflow owner;

    SectionedContinuityRoute(hms.model.basin.routing.SectionedContinuityRoute route, InitialReachOutflow owner) {
        super(route);
        this.owner = owner;
    }

    @Override
    public void dispose() {
        // The owner is cleared before detaching; InitialReachOutflow disposes this handle when
        // released or when the basin's route changes.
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
