package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.MuskingumCungeRouteBase;
import hms.model.basin.routing.VariableType;

/**
 * Copies a Muskingum-Cunge reach's initial condition changes into its table row as display text.
 * The row's setters only fire property events, so no update loop arises.
 */
class ReachListener extends MuskingumCungeRouteBase {
    final ReachEditor owner;

    ReachListener(ReachEditor owner, MuskingumCungeRoute reach) {
        super(reach);
        this.owner = owner;
    }

    @Override
    public void onOutflowChanged(VariableType type) {
        owner.setInitialType(type.getDisplayString());
    }

    @Override
    public void onValueChanged(ParameterValue value) {
        owner.setInitialOutflow(value.toString());
    }
}
