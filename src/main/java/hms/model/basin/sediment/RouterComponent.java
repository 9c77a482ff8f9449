package hms.model.basin.sediment;

import hms.model.basin.BasinModel;

import java.util.logging.Logger;

/**
 * Registers with its router on construction; detach unregisters it and drops the reference.
 */
public class RouterComponent
{
    private static final Logger logger = Logger.getLogger(RouterComponent.class.getName());

    // data owner for notification hookups
    private SedimentRouter route;

    public RouterComponent(SedimentRouter source)
    {
        route = source;
        route.addListener(this);
    }

    /**
     * Allow the listener to release internal references to model
     * and other source objects created on its behalf.
     */
    public void detach()
    {
        if ( route != null )
        {
            route.removeListener(this);
        }
        route = null;
    }

    protected BasinModel getBasinData()
    {
        // After detach, route is null and this call throws NullPointerException.
        return this.route.getBasin().getBasinModel();
    }
}
