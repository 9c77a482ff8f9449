/*
 * Rebuilds the compute combo list, then restores the label that was selected before the rebuild
 * when it still exists, and finally lets the frame react through onComboChanged.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class ComboIndexRestoreTask implements Runnable
{
	final MainFrame panel;
	
	ComboIndexRestoreTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox optimizeCombo = panel.getComputeCombo();
	    String selected = (String) optimizeCombo.getSelectedItem();
	    MainToolbar.populateComputeList(optimizeCombo);

	    DefaultComboBoxModel model = (DefaultComboBoxModel) optimizeCombo.getModel();
	    int iname = model.getIndexOf(selected);
	    // For example, an index of 4 restores that entry, and -1 means the label vanished, so the
	    // first entry is selected; the rebuilt list must hold at least one entry.
	    if(iname > 0){
	        optimizeCombo.setSelectedItem(selected);
	    }
	    else {
	        optimizeCombo.setSelectedIndex(0);
	    }

	    panel.onComboChanged();
	}
}
