package hms.model.basin.routing;

/**
 * An observer for the computed outflow results of a routing module 
 */
public class OutflowObserver
	extends RouteObserver
	{
	
	/**
	 * Create an outflow observer
	 * @param route The parent channel route
	 */
	public OutflowObserver(Route route)
		{
		// The base constructor registers this observer with the route.
		super(route);
		}
	
	/**
	 * Accepts the description and ignores it.
	 */
	public void setDescription(String description)
		{
		}
	
	}
