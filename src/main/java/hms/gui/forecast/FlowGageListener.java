package hms.gui.forecast;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Handles 'add', 'remove' and 'rename' events for flow gages.
 */
class FlowGageListener extends GageChangeEvent
{
	//#region class members
	private InitialReachOutflowPanel owner;
	//#endregion

	public FlowGageListener(InitialReachOutflowPanel parent, InitialReachOutflowPanel owner, DataSource2 src)
	{
		super(src);
		this.owner = owner;
	}
	
	@Override
	public void detach()
	{
		super.detach();
		owner = null;
	}
	
	@Override
	public void onAdded(DataEntry entry)
	{
		try
		{
			// Only flow gages matter. An empty string on one side of scheduleUpdate marks an
			// addition (old name empty) or a removal (new name empty).
			if(entry.getGageType().equals(GageType.FLOW_GAGE))
				owner.scheduleUpdate("", entry.getName());
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
	
	@Override
	public void onRemoved(DataEntry entry)
	{
		try
		{
			// For a removal the old name is the gage's name and the new name is empty.
			if(entry.getGageType().equals(GageType.FLOW_GAGE))
				owner.scheduleUpdate(entry.getName(), "");
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
	
	@Override
	public void onRenamed(String oldName, DataEntry entry)
	{
		try
		{
			// For a rename both names are passed so the panel can match the old row and show the
			// new name.
			if(entry.getGageType().equals(GageType.FLOW_GAGE))
				owner.scheduleUpdate(oldName, entry.getName());
		}
		catch(NullPointerException npe)
		{
			// not found
			// just swallow it
		}
	}
}
