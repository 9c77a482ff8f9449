package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

/**
 * The current compute changed: the computation point dialog refreshes its point list, so its
 * graphs follow the new run.
 */
class ComputeListenerAdapter extends DataChangeListener
{
	private ZoneConfigPanel owner;
	final ZoneConfigPanel outer;

	ComputeListenerAdapter(ZoneConfigPanel outer, ZoneConfigPanel owner)
	{
		this.outer = outer;
		this.owner = owner;
	}

	@Override
	public void unregister()
	{
		super.unregister();
		owner = null;
	}

	@Override
	public void onComputeSpecification(ComputeSpecification spec, Class<?> reason)
	{
		if (owner != null) owner.scheduleUpdate();
	}
}
