package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.routing.ElevationVisitor;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.VariableType;

/**
 * Copies a normal depth route's initial condition, invert elevation and index flow changes into
 * its table row as display text. The row's setters only fire property events.
 */
class ElevationVisitorImpl extends ElevationVisitor
{
    final NormalDepthModel owner;

    ElevationVisitorImpl(NormalDepthModel owner, NormalDepthRoute route)
    {
        super(route);
        this.owner = owner;
    }

    @Override
    public void onTypeChange(VariableType type)
    {
        owner.setInitialType(type.getDisplayString());
    }

    @Override
    public void initialOutflowChanged(ParameterValue value)
    {
        owner.setInitialOutflow(value.toString());
    }

    @Override
    public void invertElevChanged(ParameterValue value)
    {
        owner.setInvertElevation(value.toString());
    }

    @Override
    public void indexFlowChanged(ParameterValue value)
    {
        owner.setIndexFlow(value.toString());
    }
}
