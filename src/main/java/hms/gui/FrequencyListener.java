/*
 * Listens to a paired-data container and, on each add, remove or rename, refreshes the panel's
 * choice list for the table's type: stage–flow, elevation–area or elevation–width. Other types are
 * ignored. The refresh override nulls the panel after the base refresh. From then on, every event
 * of those three types hits a null panel and ends in the caught exception.
 */
package hms.gui;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

// Refreshes the owner's table choices when paired data of a table type changes.
class FrequencyListener extends PairedDataListener
{
	public FrequencyListener(final ReachTableEoawDialog owner,
							 final ReachTableEoawDialog setup,
							 final PairedDataContainer2 em)
	{
		super(em);
		this.owner = owner;
		panel=setup;
	}
	private ReachTableEoawDialog panel;
	final ReachTableEoawDialog owner;

	/**
	 * Serves as the release step; the panel field is set in the constructor and changed only here.
	 */
	@Override
	public void refresh()
	{
		super.refresh();
		panel=null;
	}

	/**
	 * A null pData also lands in the catch, so it is ignored like an event after release.
	 */
	@Override
	public void onPairedDataAdded(final PairedData pData)
	{
		try
		{
			if(pData.getType().equals(PairedDataType.STAGE_FLOW_TABLE))
				panel.refreshStageFlowChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE))
				panel.refreshAreaChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE))
				panel.refreshWidthChoices();
		}
		catch(NullPointerException npe) {
		} // listener already released
	}

	@Override
	public void onPairedDataRemoved(final PairedData pData)
	{
		try
		{
			if(pData.getType().equals(PairedDataType.STAGE_FLOW_TABLE))
				panel.refreshStageFlowChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE))
				panel.refreshAreaChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE))
				panel.refreshWidthChoices();
		}
		catch(NullPointerException npe) {
		} // listener already released
	}

	/**
	 * oldKeyName is not read; the matching list is refreshed exactly as for add and remove.
	 */
	@Override
	public void onPairedDataRenamed(final String oldKeyName,
									final PairedData pData)
	{
		try
		{
			if(pData.getType().equals(PairedDataType.STAGE_FLOW_TABLE))
				panel.refreshStageFlowChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE))
				panel.refreshAreaChoices();
			else if(pData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE))
				panel.refreshWidthChoices();
		}
		catch(NullPointerException npe) {
		} // listener already released
	}
}
