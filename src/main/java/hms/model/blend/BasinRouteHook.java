package hms.model.blend;

import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.routing.Route;

/**
 * Moves a reach-outflow record's route watcher to the reach's new route when the route changes.
 */
class BasinRouteHook extends BasinListenerAdapter
{
    private InitialReachOutflow owner;

    BasinRouteHook(BasinModel reach, InitialReachOutflow owner)
    {
        super(reach);
        this.owner = owner;
    }

    @Override
    public void detach()
    {
        super.detach();
        owner = null;
    }

    @Override
    public void onRoute(Route route)
    {
        // the owner may already be detached; that is ignored
        if (owner != null)
        {
            owner.updateRouteMethod(route);
        }
    }
}
