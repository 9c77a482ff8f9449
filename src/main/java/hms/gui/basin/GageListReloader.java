/*
 * Event-thread task posted by FlowGagePanel.reloadGages. It rebuilds the flow gage list (sorted by
 * collator, none first) while keeping the user's selection and the saved original value where
 * possible. If the previous selection can't be kept, the combo falls back to none. Controls are
 * re-enabled at the end because the gage count may have changed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class GageListReloader implements Runnable
{
    final FlowGagePanel owner;
	
	GageListReloader(FlowGagePanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    
	    // Both values are captured before setModel replaces the model, since a new
	    // DefaultComboBoxModel selects its first item, the none entry.
	    String selectedGage = (String)owner.gageCombo.getSelectedItem();
	    String gageName = owner.gageCombo.getOriginalValue();
	    
        List l = ProjectDataRegistry.getGageData().listByType(GageType.FLOW_GAGE);
        Vector v = new Vector();
        int numEntries = l.size();
        for (int i = 0; i < numEntries; i++)
        {
            DataEntry data = (DataEntry)l.get(i);
            v.add(data.getName());
        }
        Collections.sort(v, DataUtil.getCollator());
        v.add(0, Messages.getText("DSQ_FlowGage_None"));

        owner.gageCombo.setModel(new DefaultComboBoxModel(v));
        
        // This tries to reselect the previous item. If nothing is selected afterwards, both the
        // selection and the original value fall back to none.
        if(selectedGage != null && selectedGage.length() > 0)
        {
        	owner.gageCombo.setSelectedItem(selectedGage);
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
        
        // Restoring the captured original value overrides the none value set above. For example,
        // with original G1 and selection G2, if G2 was removed and the selection lands on none,
        // the original stays G1 and the combo still shows a change.
        if(gageName != null && gageName.length() > 0)
        {
        	owner.gageCombo.setOriginalValue(gageName);
        }
        // The combo enables only if at least one gage remains besides none.
        owner.setControlsEnabled(true);
	}
	
}
