/*
 * Watches gage data for a SunshineGagePanel. Adding or removing a sunshine-hours gage makes the
 * panel reload its gage list, and renaming one makes it follow the rename; other gage types are
 * ignored. Each callback only schedules work, and the panel carries that work out later on the
 * event thread.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class SunshineDataListener extends GageChangeEvent
	{
	private SunshineGagePanel owner;
	final SunshineGagePanel outerPanel;

	public SunshineDataListener(SunshineGagePanel outerPanel, SunshineGagePanel owner, DataSource2 source)
		{
		super(source);
		this.outerPanel = outerPanel;
		this.owner = owner;
		}
	
	@Override
	public void detach()
		{
		super.detach();
		// After detach the owner is null. A callback arriving later then raises a
		// NullPointerException, which the catch blocks below swallow.
		this.owner = null;
		}
	
	@Override
	public void onAdded(DataEntry entry)
		{
		try
			{
			if(entry.getGageType().equals(GageType.SUNSHINE_HOURS))	
				{
				// An entry with a null gage type also ends in the empty catch block.
				this.owner.reloadGages();
				}	
			}
		
		catch(NullPointerException exNull)
			{
			}		
		}
	
	@Override
	public void onRemoved(DataEntry entry)
		{
		try
			{
			if(entry.getGageType().equals(GageType.SUNSHINE_HOURS))	
				{
				this.owner.reloadGages();
				}	
			}
		
		catch(NullPointerException exNull)
			{
			}		
		}
	
	
	@Override
	public void onRenamed(String oldName, DataEntry entry)
		{
		try
			{
			if(entry.getGageType().equals(GageType.SUNSHINE_HOURS))	
				{
				// Both names are passed so the panel can select the new name if the old one was
				// selected.
				this.owner.refreshGageList(oldName, entry.getName());
				}	
			}
		
		catch(NullPointerException exNull)
			{
			}	
		}
	}
