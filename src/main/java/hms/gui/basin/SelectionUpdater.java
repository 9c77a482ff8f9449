/*
 * Event-thread task posted by FlowGagePanel.refreshSelection(false). It selects the diverter's
 * gage in the combo and records it as the original value. A null or empty name, or one that leaves
 * nothing selected, falls back to the none entry.
 */
package hms.gui.basin;

import hms.Messages;

class SelectionUpdater implements Runnable
{
    final FlowGagePanel owner;

	final String gageName;
	
	SelectionUpdater(FlowGagePanel owner, String gageName)
	{
		this.owner = owner;
		this.gageName = gageName;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    if(gageName != null && gageName.length() > 0)
	    {
	        // Setting the original value too keeps needsSave from reporting a change the model
	        // itself made.
	        owner.gageCombo.setSelectedItem(gageName);
	        owner.gageCombo.setOriginalValue(gageName);
	        if(owner.gageCombo.getSelectedItem() == null)
	        {
	            owner.gageCombo.setSelectedItem(Messages.getText("DSQ_FlowGage_None"));
	            owner.gageCombo.setOriginalValue(Messages.getText("DSQ_FlowGage_None"));
	        }
	    }
	    else
	    {
	        owner.gageCombo.setSelectedItem(Messages.getText("DSQ_FlowGage_None"));
	        owner.gageCombo.setOriginalValue(Messages.getText("DSQ_FlowGage_None"));
	    }
		
	}
	
}
