package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Route observer with no-op parameter handlers.
 */
public class ReachAdapter extends RouteObserver
{
    
    
    public ReachAdapter(MuskingumRoute route)
    {
        super(route);
    }
    

    /**
     * Parameter events are accepted and ignored: handling, checking and resetting do nothing here.
     */
    public void handleParameter(ParameterValue event)
    {
    }
    
    
    public void checkParameter(ParameterValue event)
    {
    }
    
    
    public void resetParameter(ParameterValue event)
    {
    }


    /**
     * An initial outflow change is passed on as the update every route observer hears.
     */
    public void onEventInitialOutflow(ParameterValue event)
    {
        onUpdate(event);
    }


    public void onEventSteps(ParameterValue event)
    {
    }


    public void onEventMuskK(ParameterValue event)
    {
    }


    public void onEventMuskX(ParameterValue event)
    {
    }
}
