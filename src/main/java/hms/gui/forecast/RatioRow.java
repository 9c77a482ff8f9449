package hms.gui.forecast;

import hms.ParameterValue;
import hms.model.blend.AdjustmentType;
import hms.model.blend.ElementBase;
import hms.model.blend.LimitBase;

/**
 * Watches an initial flow/area ratio of a baseflow zone or of one of its subbasins; a change
 * alters the estimated baseflow, so the panel refreshes its rows.
 */
class RatioRow extends LimitBase
{
	private InitialBaseflowPanel owner;

	RatioRow(InitialBaseflowPanel parent, InitialBaseflowPanel owner, ElementBase element)
	{
		super(element);
		this.owner = owner;
	}

	void dispose()
	{
		detach();
		owner = null;
	}

	@Override
	public void onValueChanged(ParameterValue p)
	{
		if (owner != null)
			owner.scheduleEstimateRefresh();
	}

	@Override
	public void onTypeChanged(AdjustmentType at)
	{
		if (owner != null)
			owner.scheduleEstimateRefresh();
	}
}
