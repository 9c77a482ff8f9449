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
        setInitialType(type);
    }

    @Override
    public void onUpdate(ParameterValue value)
    {
        onValueChanged(value);
        setInitialOutflow(value);
    }

    public void onOutflowChanged(VariableType type)
    {
    }

    public void onValueChanged(ParameterValue value)
    {
    }

    /**
     * Hands every current value of the lag and K route on to the hooks below.
     */
    public void refresh()
    {
        if (route instanceof LagAndKRoute)
        {
            LagAndKRoute r = (LagAndKRoute) route;
            setInitialType(r.getInitialType());
            setInitialOutflow(r.getInitialOutflow());
            setLagMethod(r.isLagConstant());
            setConstantLag(r.getConstantLag());
            setLagFunction(r.getLagFunction());
            setKMethod(r.isKConstant());
            setConstantK(r.getConstantK());
            setKFunction(r.getKFunction());
        }
    }

    // Every hook is an empty default; subclasses override the ones they need.

    public void setInitialType(VariableType type)
    {
    }

    public void setInitialOutflow(ParameterValue value)
    {
    }

    public void setLagMethod(boolean constant)
    {
    }

    public void setConstantLag(ParameterValue value)
    {
    }

    public void setLagFunction(String function)
    {
    }

    public void setKMethod(boolean constant)
    {
    }

    public void setConstantK(ParameterValue value)
    {
    }

    public void setKFunction(String function)
    {
    }
}
