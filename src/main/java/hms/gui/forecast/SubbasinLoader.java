package hms.gui.forecast;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Passes flow gages added, removed or renamed to the initial baseflow panel: the old name is empty
 * for an addition and the new name empty for a removal.
 */
class SubbasinLoader extends GageChangeEvent
{
	private InitialBaseflowPanel owner;

	SubbasinLoader(InitialBaseflowPanel parent, InitialBaseflowPanel owner, DataSource2 src)
	{
		super(src);
		this.owner = owner;
	}

	void dispose()
	{
		detach();
		owner = null;
	}

	@Override
	public void onAdded(DataEntry entry)
	{
		if (owner != null && entry.getGageType().equals(GageType.FLOW_GAGE))
			owner.scheduleUpdate("", entry.getName());
	}

	@Override
	public void onRemoved(DataEntry entry)
	{
		if (owner != null && entry.getGageType().equals(GageType.FLOW_GAGE))
			owner.scheduleUpdate(entry.getName(), "");
	}

	@Override
	public void onRenamed(String oldName, DataEntry entry)
	{
		if (owner != null && entry.getGageType().equals(GageType.FLOW_GAGE))
			owner.scheduleUpdate(oldName, entry.getName());
	}
}
