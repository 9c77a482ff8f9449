package hms.model.blend;

import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.Route;
import hms.model.basin.routing.VariableType;

import java.util.Map;

/**
 * Adds or removes the forecast's specified outflow entry for an element as
 * its routing's initial variable becomes or stops being specified outflow.
 */
class SpecifiedOutflowTracker
     extends hms.model.basin.BasinListenerAdapter
{
    private Forecast owner;

    /** 
     * The caller must arrange for detach() when this object should
     * stop listening.
     */
    SpecifiedOutflowTracker(BasinModel basin, Forecast owner)
    {
        super(basin);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        this.owner = null;
    }

    @Override
    public void onRouteMethod(RouteMethod routeMethod)
    {
        // The target is cast to BasinModel here, unlike onRoute, which only needs its name.
        BasinModel basin = (BasinModel) getElement();
        String basinName = basin.getName();

        Route route = basin.getRoute();
        VariableType variableType = route.getInitialVariable();

        // The entry is keyed by basin name; one is added only when missing and removed only when
        // present, so repeated events are harmless.
        Map<String, InitialReachOutflow> map = owner.getReachModels();
        InitialReachOutflow temp = map.get(basinName);
        if (temp == null 
            && variableType.equals(VariableType.SPECIFIED_OUTFLOW))
        {
            // Entries are added directly to the owner's map but removed through removeOutflow.
            map.put(basinName, new InitialReachOutflow(basinName, owner));
        }
        else if (temp != null
                 && !variableType.equals(VariableType.SPECIFIED_OUTFLOW))
        {
            owner.removeReachEntry(basinName);
        }
    }
    
    @Override
    public void onRoute(Route route)
    {
        String basinName = getElement().getName();

        Map<String, InitialReachOutflow> map = owner.getReachModels();
        InitialReachOutflow temp = map.get(basinName);

        // This uses the route passed in the event rather than reading it from the basin.
        VariableType variableType = route.getInitialVariable();
        if (temp == null 
            && variableType.equals(VariableType.SPECIFIED_OUTFLOW))
        {
            map.put(basinName, new InitialReachOutflow(basinName, owner));
        }
        else if (temp != null
                 && !variableType.equals(VariableType.SPECIFIED_OUTFLOW))
        {
            owner.removeReachEntry(basinName);
        }
    }
}
