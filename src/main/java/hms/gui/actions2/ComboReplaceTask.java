/*
 * Rebuilds the compute combo's list and, when the old selection was the run label for key, selects
 * the run label for replacement instead, then notifies the frame.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

final class ComboReplaceTask implements Runnable
{
	final MainFrame panel; 
	final String key;
	final String replacement;
	
	ComboReplaceTask(MainFrame panel, String key,String replacement)
	{
		this.panel = panel;
		this.key = key;
		this.replacement = replacement;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String oldComputation = (String) combo.getSelectedItem();
	    MainToolbar.populateComputeList(combo);
	    // Only an exact match counts; every other selection is reselected unchanged. The combo
	    // needs a selection, since equals is called on it.
	    if(oldComputation.equals(MainToolbar.runLabel(key))) {
	        combo.setSelectedItem(MainToolbar.runLabel(replacement));
	    }
	    else {
	        combo.setSelectedItem(oldComputation);
	    }
	    panel.onComboChanged();
	}
}
