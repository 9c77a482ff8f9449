/*
 * Rebuilds the compute combo's list with MainToolbar.populateComputeList, reselects the previous
 * entry if it survived, and then tells the frame the combo changed.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class ComboIndexClearTask implements Runnable
{
	final MainFrame panel;
	
	ComboIndexClearTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String thing = (String) combo.getSelectedItem();
	    MainToolbar.populateComputeList(combo);

	    DefaultComboBoxModel model = (DefaultComboBoxModel) combo.getModel();
	    int iname = model.getIndexOf(thing);
	    // The old item is reselected if it now sits at index 3, say; a result of -1 or 0 falls
	    // back to the first entry, which needs a non-empty list.
	    if(iname > 0) {
	        combo.setSelectedItem(thing);
	    }
	    else {
	        combo.setSelectedIndex(0);
	    }

	    panel.onComboChanged();
	}
}
