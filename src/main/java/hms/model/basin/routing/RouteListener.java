package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Observer of a lag route. The route events are handed on as the changes of its lag time,
 * initial condition type and initial outflow; subclasses override the ones they need.
 */
public class RouteListener extends RouteObserver
	{
	public RouteListener(LagRoute route)
		{
		super(route);
		}

	@Override
	public void onTypeChange(VariableType type)
		{
		onInitialTypeChanged(type);
		}

	@Override
	public void onUpdate(ParameterValue value)
		{
		onInitialOutflowChanged(value);
		}

	/**
	 * Called when the route's lag time changes.
	 */
	public void onLagTimeChanged(ParameterValue lag)
		{}

	public void onInitialTypeChanged(VariableType type)
		{}

	public void onInitialOutflowChanged(ParameterValue value)
		{}
	}
