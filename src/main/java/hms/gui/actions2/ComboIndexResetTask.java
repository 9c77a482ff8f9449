/*
 * Refreshes the compute combo's entries and tries to keep the prior choice, falling back to the
 * first entry, before calling the frame's onComboChanged so it reacts to the final selection.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class ComboIndexResetTask implements Runnable
{
	final MainFrame panel;
	
	ComboIndexResetTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String selected = (String) combo.getSelectedItem(); // The currently-selected item
	    MainToolbar.populateComputeList(combo);

	    DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
	    int iname = model.getIndexOf(selected);
	    // If the label is not found (-1) or is found at index 0, index 0 is selected.
	    if(iname > 0) {
	        combo.setSelectedItem(selected);
	    }
	    else {
	        combo.setSelectedIndex(0);
	    }

	    panel.onComboChanged();
	}
}
