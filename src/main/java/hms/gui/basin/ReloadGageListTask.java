/*
 * Rebuilds a TemperatureGagePanel's temperature gage combo box from the project gage data, keeping
 * the previous selection and original value where it can. It then enables or disables the gage
 * controls to match. The list holds the collator-sorted gage names with the no-gage entry placed
 * first.
 */
package hms.gui.basin;

import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class ReloadGageListTask implements Runnable
{
    final TemperatureGagePanel owner;

	ReloadGageListTask(TemperatureGagePanel panel)
	{
		owner = panel;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		// Both values are read before setModel replaces the list they belong to.
		String selection = (String)owner.gageComboBox.getSelectedItem();
		String origValue = owner.gageComboBox.getOriginalValue();
		List gages = ProjectDataRegistry.getGageData().getGages(GageType.TEMPERATURE_GAGE);
		Vector names = new Vector();
		for(int i = 0; i < gages.size(); i++)
			names.add(((DataEntry)gages.get(i)).getName());

		Collections.sort(names, DataUtil.getCollator());
		// Inserted after sorting so the no-gage entry sits at index 0, which the size and index
		// checks below rely on.
		names.add(0, hms.Messages.getText("SPG_No_TempGage_Name"));
		owner.gageComboBox.setModel(new DefaultComboBoxModel(names));
		if(selection != null && selection.length() > 0)
		{
			owner.gageComboBox.setSelectedItem(selection);
			// A null selection after the attempt means the old name is gone, so the no-gage entry
			// is used instead.
			if(owner.gageComboBox.getSelectedItem() == null)
			{
				owner.gageComboBox.setSelectedItem(hms.Messages.getText("SPG_No_TempGage_Name"));
				owner.gageComboBox.setOriginalValue(hms.Messages.getText("SPG_No_TempGage_Name"));
			}
		} else
		{
			owner.gageComboBox.setSelectedItem(hms.Messages.getText("SPG_No_TempGage_Name"));
			owner.gageComboBox.setOriginalValue(hms.Messages.getText("SPG_No_TempGage_Name"));
		}
		// Runs last so that a previously stored original value wins over the fallback above.
		if(origValue != null && origValue.length() > 0)
			owner.gageComboBox.setOriginalValue(origValue);
		// A size below 2 means only the no-gage entry exists. Beta zero is enabled only when a
		// real gage is selected, at an index above 0.
		if(owner.gageComboBox.getModel().getSize() < 2)
		{
			owner.gageComboBox.setEnabled(false);
			owner.gageChooserButton.setEnabled(false);
			owner.betaZeroField.setEnabled(false);
		} else
		{
			owner.gageComboBox.setEnabled(true);
			owner.gageChooserButton.setEnabled(true);
			if(owner.gageComboBox.getSelectedIndex() > 0)
				owner.betaZeroField.setEnabled(true);
			else
				owner.betaZeroField.setEnabled(false);
		}
	}
}
