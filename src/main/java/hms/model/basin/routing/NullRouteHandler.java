/*
 * Implements RouteObserver with an empty body in every callback, so a Route can hold an observer
 * that accepts compute, outflow, reset, shape and parameter-change notifications and discards
 * them. The constructor only hands the route to RouteObserver.
 */
package hms.model.basin.routing;

import hms.ParameterValue;
import hms.model.basin.ChannelShape;

/**
 * Route observer whose callbacks all do nothing.
 */
public class NullRouteHandler extends RouteObserver
{

	/**
	 * Constructor
	 *
	 * @param route ParentFrame defining the parent ParentFrame
	 */
	public NullRouteHandler(Route route)
	{
		super(route);
	}

	@Override
	public void onComputeEnd(ParameterValue value)
	{

	}

	@Override
	public void onComputeStart(ParameterValue value)
	{

	}

	public void onStart(ParameterValue value)
	{

	}

	public void onEnd(ParameterValue value)
	{

	}

	public void onChange(ChannelShape shape)
	{

	}

	@Override
	public void onOutflow(ParameterValue value)
	{

	}

	@Override
	public void onReset(ParameterValue value)
	{

	}

	public void onUpdate2(ParameterValue value)
	{

	}

	public void onPrepare(ParameterValue value)
	{

	}

	public void onFinish(ParameterValue value)
	{

	}

    /**
     * The chosen IndexMethod is ignored; no state is kept.
     */
    public void setIndexMethod(IndexMethod method)
    {

    }

	// Kinematic wave parameter changes, forwarded by KWaveOwner.commitChange.

	public void setInitialOutflow(ParameterValue value)
	{

	}

	/**
	 * Like the other kinematic wave setters here, this drops the invert elevation value.
	 */
	public void setInvertElevation(ParameterValue value)
	{

	}

	public void setLength(ParameterValue value)
	{

	}

	public void setEnergySlope(ParameterValue value)
	{

	}

	public void setManningsN(ParameterValue value)
	{

	}

	public void setNumberSteps(ParameterValue value)
	{

	}

	public void setSideSlope(ParameterValue value)
	{

	}

	/**
	 * Width changes are discarded as well; nothing in this class reads or stores the values it
	 * receives.
	 */
	public void setWidth(ParameterValue value)
	{

	}

}
