/*
 * Repopulates the compute combo and reselects the computation chosen before the refresh when it is
 * still listed, otherwise the first entry, then calls onComboChanged on the frame.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class ComboIndexSelectTask implements Runnable
{
	final MainFrame panel;
	
	ComboIndexSelectTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String oldComputation = (String) combo.getSelectedItem(); // The currently-selected item
	    MainToolbar.populateComputeList(combo);
	    DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
	    int iname = model.getIndexOf(oldComputation);
	    // A value greater than 0 means the old computation is still present at that position; -1
	    // and 0 both end with index 0 selected.
	    if(iname > 0) {
	        combo.setSelectedItem(oldComputation);
	    }
	    else {
	        combo.setSelectedIndex(0);
	    }

	    panel.onComboChanged();
	}
}
