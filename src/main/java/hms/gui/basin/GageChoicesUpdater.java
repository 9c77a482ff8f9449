/*
 * Event-thread task posted by MetEtGagesPanel.refreshGageChoices. It replaces the gage column's
 * combo editor with one listing the given choices, after ending any edit in progress.
 */
package hms.gui.basin;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableColumn;

import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;

class GageChoicesUpdater implements Runnable
{
    final MetEtGagesPanel owner;

	final Vector choices;
	
	GageChoicesUpdater(MetEtGagesPanel owner, Vector choices)
	{
		this.owner = owner;
		this.choices = choices;
	}
	
	@Override
	public void run()
	{
	    if(owner.disposed) return;

	    // Editing stops before the editor of column 1, the gage column, is swapped.
	    owner.table.stopEditing(true);

        TableColumn gageColumn = owner.table.getColumnModel().getColumn(1);
        ComboBoxEditor cbe = new ComboBoxEditor();
        cbe.setModel(new DefaultComboBoxModel(choices));
        gageColumn.setCellEditor(new ComponentCellEditor(cbe));
	}
}
