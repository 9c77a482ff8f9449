/*
 * Keeps a reach panel's temperature-gage choices in step with a gage data source. Add, remove and
 * rename events act only for entries whose gage type is TEMPERATURE_GAGE. Each of these refreshes
 * the choice list. Removal and rename also ask the panel to swap the old gage name for the no-name
 * text or the new name.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class GageChangeListener
extends GageChangeEvent{
	protected ReachPanel panel;
	final ReachPanel ownerPanel;

	public GageChangeListener(ReachPanel ownerPanel, ReachPanel panel, DataSource2 dataSource){
		super(dataSource);
    	this.ownerPanel = ownerPanel; 
		this.panel = panel;
	}

	@Override
	public void detach(){
		super.detach();
		// Once cleared, the calls in each handler hit a null panel, and the caught
		// NullPointerException turns the event into a no-op.
		this.panel = null;
	}

	@Override
	public void onAdded(DataEntry entry){
		try {
		    if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)){
				panel.refreshTemperatureChoices();
		    }
		}
		catch(NullPointerException e){}
	}

	@Override
	public void onRemoved(DataEntry entry){
		try {
		    if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)){
				panel.refreshTemperatureChoices();   
				// Rows that used a removed gage show the localized no-name text instead.
				panel.replaceTemperatureGage(entry.getName(), Messages.get("Global_SedimentLinResReach_TableNoName"));
		    }
		}
		catch(NullPointerException e){}
	}

	@Override
	public void onRenamed(String oldName, DataEntry entry){
		try {
		    if (entry.getGageType().equals(GageType.TEMPERATURE_GAGE)){
				panel.refreshTemperatureChoices();
				panel.replaceTemperatureGage(oldName,entry.getName());
		    }
		}
		catch(NullPointerException e){}
	}
}
