package hms.gui.forecast;

import hec.heclib.util.HecTime;
import hms.model.blend.Forecast;
import hms.model.blend.InitialBaseflow;
import hms.model.blend.NoOpRunListener;

/**
 * Watches the forecast of the initial baseflow panel: a new baseflow method or basin rebuilds the
 * zone list and table, a changed subbasin setting refreshes its row, a new start time the
 * estimates and a finished compute the final values.
 */
class ZoneLoader extends NoOpRunListener
{
	private InitialBaseflowPanel owner;

	ZoneLoader(InitialBaseflowPanel parent, InitialBaseflowPanel owner, Forecast forecast)
	{
		super(forecast);
		this.owner = owner;
	}

	void dispose()
	{
		detach();
		owner = null;
	}

	@Override
	public void onBaseflowMethodChanged(String arg)
	{
		if (owner != null) owner.scheduleTableReset();
	}

	@Override
	public void onCurrentBasinChanged(String arg)
	{
		if (owner != null) owner.scheduleTableReset();
	}

	@Override
	public void onInitialBaseflowChanged(InitialBaseflow arg)
	{
		if (owner != null) owner.scheduleZoneUpdate(arg.getElementName());
	}

	@Override
	public void onStartTimeChanged(HecTime arg)
	{
		if (owner != null) owner.scheduleEstimateRefresh();
	}

	@Override
	public void onComputeCompleted()
	{
		if (owner != null) owner.scheduleFinalRefresh();
	}
}
