/*
 * Rebuilds the compute combo's list and carries the old selection across a changed forecast
 * prefix, then tells the frame the combo changed.
 */
package hms.gui.actions2;

import javax.swing.JComboBox;

final class ComboPrefixReplaceTask implements Runnable
{
	final MainFrame panel;
	final String prefix;
	final String newPrefix;
	
	ComboPrefixReplaceTask(MainFrame panel, String prefix, String newPrefix)
	{
		this.panel = panel;
		this.prefix = prefix;
		this.newPrefix = newPrefix;
	}
	
	@Override
	public void run()
	{
	    JComboBox combo = panel.getComputeCombo();
	    String oldComputation = (String) combo.getSelectedItem();
	    MainToolbar.populateComputeList(combo);
	    // When the old label starts with P = forecastLabel(prefix, ""), P is swapped for N =
	    // forecastLabel(newPrefix, "") and the rest is kept, so P + "x" becomes N + "x". Any other
	    // label is reselected as it was. The combo must have a selection, because startsWith is
	    // called on it.
	    if(oldComputation.startsWith(MainToolbar.forecastLabel(prefix, ""))){
	        String prev = MainToolbar.forecastLabel(prefix, "");
	        combo.setSelectedItem(MainToolbar.forecastLabel(newPrefix, "").concat(oldComputation.substring(prev.length())));
	    }
	    else {
	        combo.setSelectedItem(oldComputation);
	    }
	    panel.onComboChanged();
	}
}
