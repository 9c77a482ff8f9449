/*
 * Keeps the compute combo's selection across a rebuild of its list by remembering the selected
 * label first and restoring it afterwards, then notifies the frame with onComboChanged.
 */
package hms.gui.actions2;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

final class ComboIndexKeepTask implements Runnable
{
	final MainFrame panel;
	
	ComboIndexKeepTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    JComboBox optimizeCombo = panel.getComputeCombo();
	    // This is read before repopulating, since rebuilding the list can replace the current
	    // selection.
	    String selected = (String) optimizeCombo.getSelectedItem();
	    MainToolbar.populateComputeList(optimizeCombo);
	    DefaultComboBoxModel model = (DefaultComboBoxModel) optimizeCombo.getModel();
	    int iname = model.getIndexOf(selected);
	    // A label at index 2 is selected again, while -1 (gone) or 0 selects index 0.
	    if(iname > 0) {
	        optimizeCombo.setSelectedItem(selected);
	    }
	    else {
	        optimizeCombo.setSelectedIndex(0);
	    }
	    panel.onComboChanged();
	}
}
