/*
 * Mirrors changes on a Route model into an InitialConditionRow. The variable type becomes its
 * display string and each parameter value becomes its toString text. Each value goes to the
 * matching row setter, which fires the row's own property change event.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.StraddleStaggerAdapter;
import hms.model.basin.routing.VariableType;

class InitialConditionListener extends StraddleStaggerAdapter {
    final InitialConditionRow owner;

    InitialConditionListener(InitialConditionRow owner, Route model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onTypeChange(final VariableType value) {
        owner.setInitialType(value.getDisplayString());
    }

    @Override
    public void onUpdate(final ParameterValue value) {
        owner.setInitialOutflow(value.toString());
    }

    /**
     * The span callback feeds the row's duration property, and setLag below feeds its lag-time
     * property.
     */
    @Override
    public void setSpan(final ParameterValue value) {
        owner.setDuration(value.toString());
    }

    @Override
    public void setLag(final ParameterValue value) {
        owner.setLagTime(value.toString());
    }
}
