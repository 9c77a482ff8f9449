package hms.model.basin.routing;

import hms.ParameterValue;

import java.util.logging.Logger;

/**
 * This class defines listener functionality for elements
 */
public class RouteObserver
	{
	private static final Logger logger = Logger.getLogger(RouteObserver.class.getName());
	
	/** The observed element */
	protected Route owner;
		
	/**
	 * Create an observer
	 * @param route Observer owner
	 */
	public RouteObserver(Route route)
		{
		owner = route;
		// Registers itself during construction, so the route must not be null here.
		owner.addListener(this);
		}
	
	/**
	 * Detach the observer from its owner
	 */
	public void detach()
		{
		// Guards against detach being called twice; after the first call owner is already null.
		if(owner != null)
			{
			owner.removeListener(this);
			}
		owner = null;
		}
	
	/**
	 * Every callback is an empty default, so subclasses override only the events they need.
	 */
	public void onInit()
		{}
	
	public void onSetup(ChannelShape oldType)
		{}
	
	public void onComputeStart(ParameterValue pv)
		{}
	
	public void onComputeEnd(ParameterValue pv)
		{}
	
	public void onStorageChange(ParameterValue pv)
		{}
	
	public void onOutflow(ParameterValue pv)
		{}
	
	public void onReset(ParameterValue pv)
		{}
	
	public void onRouteStart(ParameterValue pv)
		{}
	
	public void onRouteEnd(ParameterValue pv)
		{}
	
	public void onTimeStep(ParameterValue pv)
		{}
	
	public void onTypeChange(VariableType oldType)
		{}
	
	public void onUpdate(ParameterValue pv)
		{}

	}
