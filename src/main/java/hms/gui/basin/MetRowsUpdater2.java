/*
 * Event-thread task posted by MetEtGagesPanel.reload with stations already sorted. It makes the
 * table's row count equal the station count, then writes each station's subbasin name and gage (or
 * the no-gage text) into its row. Both value and cached value are set, so the table holds the
 * model's state.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.SpecifiedEt;

import java.util.List;

class MetRowsUpdater2 implements Runnable
{
    final MetEtGagesPanel owner;

	final List rows;
	
	MetRowsUpdater2(MetEtGagesPanel owner, List rows)
	{
		this.owner = owner;
		this.rows  = rows;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;
	    
	    int oldRows = owner.table.getRowCount();
        int newRows = rows.size();
        // For example, 5 rows and 3 stations remove 2 rows. Every remaining row is overwritten
        // below, so which rows are removed does not matter.
        if(oldRows < newRows)
        {
            owner.table.appendRows(newRows - oldRows);
        }
        else if (oldRows > newRows)
        {
            owner.table.removeRows(oldRows - newRows);
        }

        CachedTableModel ctm = (CachedTableModel)owner.table.getModel();
        for(int i = 0; i < newRows; i++)
        {
        	SubbasinMet bm = (SubbasinMet)rows.get(i);
            SpecifiedEt et = (SpecifiedEt)bm.getEvapotranspiration();
            ctm.setValueAt(et.getSubbasinName(), i, 0);
            ctm.setCachedValue(et.getSubbasinName(), i, 0);
            // A null or empty gage shows as the no-gage text, as in buildTableData.
            if(et.getGageName() != null && et.getGageName().length() > 0)
            {
            	ctm.setValueAt(et.getGageName(), i, 1);
                ctm.setCachedValue(et.getGageName(), i, 1);
            }
            else
            {
            	ctm.setValueAt(Messages.getText("SpecifiedEt_GagesNoName"), i, 1);
                ctm.setCachedValue(Messages.getText("SpecifiedEt_GagesNoName"), i, 1);
            }
     
        }
        
	}
}
