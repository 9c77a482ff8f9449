/*
 * Rebuilds the owner dialog's elevation–width combo box from the project's elevation–width tables,
 * sorted with the data collator under a leading "none" entry, then restores the earlier state.
 * Runs as a Runnable, so it can be queued on the Swing event thread. Both the shown selection and
 * the combo's separately kept original value are read before the model is swapped, and both are
 * put back afterwards.
 */
package hms.gui;

import hms.Messages;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class ComboBoxRefresher implements Runnable
{
	ComboBoxRefresher(final ReachTableEoawDialog parent)
	{
		this.owner = parent;
	}
	final ReachTableEoawDialog owner;

	public void run()
	{
		final String oldChoice = (String) owner.elevationWidthCombo.getSelectedItem();
		// Read before the swap so that a non-empty original value survives the refresh.
		final String oldfsChoice = owner.elevationWidthCombo.getOriginalValue();
		final List<?> c = ProjectDataRegistry.getPairedDataContainer().getElements(PairedDataType.ELEVATION_WIDTH_TABLE);
		final Vector<String> names = new Vector<>(c.size());


		for(int i = 0; i < c.size(); i++)
		{
			final String name = ((DataObserver) c.get(i)).getPatternName();
			names.add(name);
		}
		Collections.sort(names, DataUtil.getCollator());
		// The none entry is inserted after sorting so it stays at index 0, which both fallbacks
		// below read as the default.
		names.add(0, Messages.getText("ReachTableEOAW_EWF_None"));

		// Swap in the new one.
		owner.elevationWidthCombo.setModel(new DefaultComboBoxModel<String>(names));
 		// Try to restore selection.
		if(oldChoice != null && oldChoice.length() > 0)
		{
			owner.elevationWidthCombo.setSelectedItem(oldChoice);
			// If the old choice is gone, fall back to the first (none) entry.
			if(owner.elevationWidthCombo.getSelectedItem() == null)
			{
				String item=(String) owner.elevationWidthCombo.getModel().getElementAt(0);
				owner.elevationWidthCombo.setSelectedItem(item);
				owner.elevationWidthCombo.setOriginalValue(item);
			}
		} else
		{
			// With no earlier choice, the none entry becomes both the selection and the original
			// value.
			String item=(String) owner.elevationWidthCombo.getModel().getElementAt(0);
			owner.elevationWidthCombo.setSelectedItem(item);
			owner.elevationWidthCombo.setOriginalValue(item);
		}
		// A non-empty earlier original value replaces the none entry set above, so only a blank
		// original ends up as none.
		if(oldfsChoice != null && oldfsChoice.length() > 0)
			owner.elevationWidthCombo.setOriginalValue(oldfsChoice);
	}
}
