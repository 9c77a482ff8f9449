/*
 * Forwards lag route changes into a LagKInitialEditor by calling its setters with text, so route
 * edits made elsewhere reach the table as property events. Values arrive as toString results and
 * the type as its display string, which is the same form the editor's change checks compare
 * against.
 */
package hms.gui.basin.table;

import hms.ParameterValue;

import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.RouteListener;
import hms.model.basin.routing.VariableType;

class LagKReachListener extends RouteListener
{
    final LagKInitialEditor owner;

    LagKReachListener(final LagKInitialEditor owner, final LagRoute reach)
    {
        super(reach);
        this.owner = owner;
    }

    @Override
    public void onLagTimeChanged(final ParameterValue value)
    {
        this.owner.setLagTime(value.toString());
    }

    @Override
    public void onInitialTypeChanged(final VariableType type)
    {
        this.owner.setInitialType(type.getDisplayString());
    }

    @Override
    public void onInitialOutflowChanged(final ParameterValue value)
    {
        this.owner.setInitialOutflow(value.toString());
    }
}
