/*
 * Keeps a reach panel's diameter-table choices in step with a paired-data container. Add, remove
 * and rename events act only for entries of type DIAMETER_PERCENT_TABLE. Each of these refreshes
 * the panel's choice list. Removal and rename also ask the panel to swap the old table name for
 * the localized no-name text or the new name.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener
extends PairedDataListener{
	/**
	 * Not final, so detach can clear it; any later handler then throws a NullPointerException on
	 * the null panel, which is caught and ignored.
	 */
	protected ReachPanel panel;
	final ReachPanel ownerPanel;

	public DiameterTableListener(ReachPanel ownerPanel, ReachPanel panel, PairedDataContainer2 container){
		super(container);
		this.ownerPanel = ownerPanel; 
		this.panel = panel;
	}

	@Override
	public void detach(){
		super.detach();
		this.panel = null;
	}

	@Override
	public void onPairedDataAdded(PairedData data){
		try {
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)){
				panel.refreshDiameterChoices();
			}
		}
		catch(NullPointerException e){}
	}

	@Override
	public void onPairedDataRemoved(PairedData data){
		try {
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)){
				panel.refreshDiameterChoices();
				// A removed table is replaced by the no-name text, so rows that used it no longer
				// name a table.
				panel.replaceDiameterTable(data.getPatternName(), Messages.get("Global_SedimentLinResReach_TableNoName"));
			}
		}
		catch(NullPointerException e){}
	}

	@Override
	public void onPairedDataRenamed(String oldName, PairedData data){
		try {
			if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)){
				panel.refreshDiameterChoices();
				panel.replaceDiameterTable(oldName, data.getPatternName());
			}
		}
		catch(NullPointerException e){}
	}
}
