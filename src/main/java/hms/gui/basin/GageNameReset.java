/*
 * Event-thread task posted by MetEtGagesPanel.updateSpecifiedGage. It ends any edit, then sets
 * every row whose gage column matches the given name to the no-gage text.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataUtil;
import hms.gui.table.editor.CachedTableModel;

class GageNameReset implements Runnable
{
    final MetEtGagesPanel owner;

	final String gageName;
	
	GageNameReset(MetEtGagesPanel owner, String gageName)
	{
		this.owner = owner;
		this.gageName = gageName;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    
	    owner.table.stopEditing(true);
        CachedTableModel ctm = (CachedTableModel)owner.table.getModel();
        int rows = ctm.getRowCount();
        for(int i = 0; i < rows; i++)
        {
            String gage = (String)ctm.getValueAt(i, 1);
            // The match uses the collator's comparison, not exact string equality. Every matching
            // row is reset, not just the first.
            if(DataUtil.getCollator().compare(gage, gageName) == 0)
            {
                ctm.setValueAt(Messages.getText("SpecifiedEt_GagesNoName"), i, 1);
            }
        }    
	}
}
