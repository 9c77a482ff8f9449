/*
 * Watches the project's gage data and asks a TemperatureGagePanel to rebuild its gage list
 * whenever a temperature gage is added, removed or renamed. Entries of any other gage type are
 * ignored. detach clears the panel, so later events end in a caught NullPointerException and do
 * nothing.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

class GageListener extends GageChangeEvent
{
    private TemperatureGagePanel panel;

	final TemperatureGagePanel owner;

	public GageListener(TemperatureGagePanel outer, TemperatureGagePanel target, DataSource2 source)
	{
		super(source);
		owner = outer;
		panel = target;
	}

	@Override
	public void detach()
	{
		super.detach();
		panel = null;
	}

	@Override
	public void onAdded(DataEntry entry)
	{
		try
		{
			// An entry whose gage type is null also ends in the swallowed exception.
			if(entry.getGageType().equals(hms.model.data.gage.GageType.TEMPERATURE_GAGE))
				panel.refreshGageList();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onRemoved(DataEntry entry)
	{
		try
		{
			if(entry.getGageType().equals(hms.model.data.gage.GageType.TEMPERATURE_GAGE))
				panel.refreshGageList();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onRenamed(String s, DataEntry entry)
	{
		try
		{
			if(entry.getGageType().equals(hms.model.data.gage.GageType.TEMPERATURE_GAGE))
				panel.refreshGageList();
		}
		catch(NullPointerException ignored) { }
	}

}
