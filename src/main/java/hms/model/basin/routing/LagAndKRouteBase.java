package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Observer of a lag and K route that hands the route's initial-condition events on as
 * onOutflowChanged (the initial variable changed) and onValueChanged (the initial outflow
 * changed). dispose detaches it from the route.
 */
public class LagAndKRouteBase extends RouteObserver
{
    protected Route route;

    public LagAndKRouteBase(Route route)
    {
        super(route);
        this.route = route;
    }

    public void dispose()
    {
        detach();
        route = null;
    }

    @Override
    public void onTypeChange(VariableType type)
    {
        onOutflowChanged(type);
    }

    @Override
    public void onUpdate(ParameterValue value)
    {
        onValueChanged(value);
    }

    public void onOutflowChanged(VariableType type)
    {
    }

    public void onValueChanged(ParameterValue value)
    {
    }
}
