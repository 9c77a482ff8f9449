package hms.gui.forecast;

import hec.heclib.util.HecTime;
import hms.model.blend.Forecast;
import hms.model.blend.InitialReachOutflow;
import hms.model.blend.NoOpRunListener;

/**
 * Watches the forecast of the initial reach outflow panel: a new routing method or basin reloads
 * the zone list and table, a changed reach setting refreshes its row, a new start time or a
 * finished compute every row.
 */
class ModelListener extends NoOpRunListener
{
	private InitialReachOutflowPanel owner;

	ModelListener(InitialReachOutflowPanel parent, InitialReachOutflowPanel owner, Forecast forecast)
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
	public void onRoutingMethodChanged(String arg)
	{
		if (owner != null) owner.scheduleReload();
	}

	@Override
	public void onCurrentBasinChanged(String arg)
	{
		if (owner != null) owner.scheduleReload();
	}

	@Override
	public void onInitialOutflowChanged(InitialReachOutflow arg)
	{
		if (owner != null) owner.scheduleMessage(arg.getReachName());
	}

	@Override
	public void onStartTimeChanged(HecTime arg)
	{
		if (owner != null) owner.scheduleRepaint();
	}

	@Override
	public void onComputeCompleted()
	{
		if (owner != null) owner.scheduleRepaint();
	}
}
