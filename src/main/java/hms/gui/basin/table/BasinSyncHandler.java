package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.ChannelShape;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.NullRouteHandler;
import hms.model.basin.routing.VariableType;

/**
 * Copies a kinematic wave reach's parameter, channel, shape and index method changes into its
 * table row as display text. The row's setters only fire property events.
 */
class BasinSyncHandler extends NullRouteHandler
{
	final ReachRow2 owner;
	private final KWaveOwner reach;

	BasinSyncHandler(ReachRow2 owner, KWaveOwner reach)
	{
		super(reach);
		this.owner = owner;
		this.reach = reach;
	}

	@Override
	public void onTypeChange(VariableType type)
	{
		owner.setInitialType(type.getDisplayString());
	}

	@Override
	public void setInitialOutflow(ParameterValue value)
	{
		owner.setInitialOutflow(value.toString());
	}

	@Override
	public void setInvertElevation(ParameterValue value)
	{
		owner.setInvertElevation(value.toString());
	}

	/** KWaveOwner sends the index flow here. */
	@Override
	public void onPrepare(ParameterValue value)
	{
		owner.setIndexFlow(value.toString());
	}

	/** KWaveOwner sends the index celerity here. */
	@Override
	public void onFinish(ParameterValue value)
	{
		owner.setIndexCelerity(value.toString());
	}

	@Override
	public void setLength(ParameterValue value)
	{
		owner.setLength(value.toString());
	}

	@Override
	public void setEnergySlope(ParameterValue value)
	{
		owner.setSlope(value.toString());
	}

	@Override
	public void setManningsN(ParameterValue value)
	{
		owner.setManningsN(value.toString());
	}

	@Override
	public void setNumberSteps(ParameterValue value)
	{
		owner.setSubReaches(value.toString());
	}

	@Override
	public void setSideSlope(ParameterValue value)
	{
		owner.setSideSlope(value.toString());
	}

	/** A circular channel keeps its diameter in the width value, as the row's constructor reads it. */
	@Override
	public void setWidth(ParameterValue value)
	{
		if (reach.getShape().equals(ChannelShape.CIRCULAR)) {
			owner.setDiameter(value.toString());
		} else {
			owner.setWidth(value.toString());
		}
	}

	@Override
	public void onChange(ChannelShape shape)
	{
		owner.setShape(owner.shapeName(shape));
	}

	@Override
	public void setIndexMethod(IndexMethod method)
	{
		owner.setIndexMethod(method.getDisplayName());
	}
}
