/*
 * Refreshes the compute combo's entries, keeps the old selection when it is still listed past the
 * first slot, and finally calls onComboChanged on the frame.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class RefreshComboSelectionTask implements Runnable
{
	final MainFrame panel;
	
	RefreshComboSelectionTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String oldComputation = (String) combo.getSelectedItem();
	    MainToolbar.populateComputeList(combo);
	    DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
	    int iname = model.getIndexOf(oldComputation);
	    // A found index such as 2 reselects the old label; -1 or 0 selects index 0, which needs
	    // the rebuilt list to be non-empty.
	    if(iname > 0) {
	        combo.setSelectedItem(oldComputation);
	    }
	    else {
	        combo.setSelectedIndex(0);
	    }
	    panel.onComboChanged();
	}
}
