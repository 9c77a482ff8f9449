package hms.gui.forecast;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Refreshes the compute option box of the computation point dialog when the program settings
 * change.
 */
class ToggleListenerAdapter extends DisplayListener
{
	private ZoneConfigPanel owner;
	final ZoneConfigPanel outer;

	ToggleListenerAdapter(ZoneConfigPanel outer, ZoneConfigPanel owner, ProgramSettings settings)
	{
		super(settings);
		this.outer = outer;
		this.owner = owner;
	}

	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}

	@Override
	public void onRefresh()
	{
		if (owner != null) owner.scheduleSettingsUpdate();
	}
}
