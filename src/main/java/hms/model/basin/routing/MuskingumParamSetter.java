package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Observer bound to a MuskingumCungeRoute. Its setters take the subreach count, initial outflow,
 * K, X, steps, elevation, index type, route options and time step.
 */
public class MuskingumParamSetter extends RouteObserver
{

    public MuskingumParamSetter(MuskingumCungeRoute basin) {
        super(basin);
    }

    public void setSubreachCount(ParameterValue count)
    {
    }

    public void setInitialOutflow(ParameterValue outflow)
    {
    }

    public void setEnabled(boolean state)
    {
    }

    public void setXValue(ParameterValue value)
    {
    }

    public void setRouteOptions(SpaceTimeMethod value)
    {
    }

    public void setKValue(ParameterValue outflow)
    {
    }

    public void setInvertElevation(ParameterValue elevation)
    {
    }

    public void setIndexType(IndexParamType indexType)
    {
    }

    public void setStepsValue(ParameterValue count)
    {
    }

    public void setRouteTimeStep(ParameterValue timeStep)
    {
    }
}
