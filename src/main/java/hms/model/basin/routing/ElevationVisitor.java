package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Route observer with no-op parameter handlers for normal depth routing.
 */
public class ElevationVisitor extends RouteObserver
{
    public ElevationVisitor(NormalDepthRoute route)
    {
        super(route);
    }

    /**
     * Handle and check events are accepted and ignored by this observer.
     */
    public void handleParameter(ParameterValue event)
    {
    }


    public void checkParameter(ParameterValue event)
    {
    }

    /**
     * Parameter changes forwarded by NormalDepthRoute.commitChange; ignored here as well.
     */
    public void initialOutflowChanged(ParameterValue value)
    {
    }

    public void invertElevChanged(ParameterValue value)
    {
    }

    public void indexFlowChanged(ParameterValue value)
    {
    }
}
