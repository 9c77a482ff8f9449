/*
 * Watches the initial baseflow settings of one subbasin and asks its owning panel to refresh that
 * subbasin's row. Every change callback, from the flow gage to the computed value, goes through
 * refresh, which schedules a zone update by element name. Once dispose runs, later callbacks do
 * nothing.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.blend.BaseflowListener;
import hms.model.blend.InitialBaseflow;

/**
 * Watches the initial baseflow settings of one subbasin in the table and refreshes its row when
 * they or the computed value change.
 */
class BaseflowRow extends BaseflowListener
{
	private InitialBaseflowPanel owner;

	BaseflowRow(InitialBaseflowPanel parent, InitialBaseflowPanel owner, InitialBaseflow baseflow)
	{
		super(baseflow);
		this.owner = owner;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Cleared after super.dispose, so any callback that still arrives finds no owner and
		// schedules no update.
		owner = null;
	}

	private void refresh()
	{
		if (owner != null)
			owner.scheduleZoneUpdate(getElementName());
	}

	@Override
	public void onFlowGageChanged(String gageName) { refresh(); }

	@Override
	public void onMinimumChanged(ParameterValue minimum) { refresh(); }

	@Override
	public void onMaximumChanged(ParameterValue value) { refresh(); }

	@Override
	public void onDefaultChanged(ParameterValue value) { refresh(); }

	@Override
	public void onAdjustedChanged(ParameterValue value) { refresh(); }

	@Override
	public void onFlowRatioChanged(ParameterValue value) { refresh(); }

	@Override
	public void onValueComputed(HecDouble value) { refresh(); }
}
