/*
 * Rebuilds the compute combo's list and swaps a selected uncertainty label for oldText into the
 * one for newText, then notifies the frame of the change.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

final class ComboTextReplaceTask implements Runnable
{
	final MainFrame panel;
	final String oldText;
	final String newText;
	
	ComboTextReplaceTask(MainFrame panel, String oldText, String newText)
	{
		this.panel = panel;
		this.oldText = oldText;
		this.newText = newText;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String oldComputation = (String) combo.getSelectedItem();
	    MainToolbar.populateComputeList(combo);
	    // This requires an exact match with uncertaintyLabel(oldText), and any other selection is
	    // put back as before. A null selection would fail here.
	    if(oldComputation.equals(MainToolbar.uncertaintyLabel(oldText))) {
	        combo.setSelectedItem(MainToolbar.uncertaintyLabel(newText));
	    }
	    else {
	        combo.setSelectedItem(oldComputation);
	    }
	    panel.onComboChanged();
	}
}
