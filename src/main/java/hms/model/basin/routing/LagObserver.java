package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Observer of a lag route: besides the route events it hears when the lag time changes.
 */
public class LagObserver extends RouteObserver
	{
	public LagObserver(LagRoute route)
		{
		super(route);
		}

	/**
	 * Called when the route's lag time changes. Subclasses override it.
	 */
	public void onLagChanged(ParameterValue lag)
		{}
	}
