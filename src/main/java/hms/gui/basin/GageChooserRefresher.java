/*
 * Rebuilds the flow gage combo list on the event thread after gage data changes, keeping the
 * user's selection and the combo's original value where possible.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class GageChooserRefresher implements Runnable
{
	final FlowGageChooserPanel panel;

	GageChooserRefresher(FlowGageChooserPanel h)
	{
		panel = h;
	}


	@Override
	public void run()
	{
		if (panel.disposed) {
			return;
		}

		// Captured before setModel, because a new DefaultComboBoxModel selects its first item,
		// which is the None entry.
		String selectedItem = (String)panel.gageCombo.getSelectedItem();
		String origValue = panel.gageCombo.getOriginalValue();

		List<DataEntry> gages = ProjectDataRegistry.getGageData().getSeriesFor(GageType.FLOW_GAGE);
		Vector<String> gageNames = new Vector<>();

		int cnt = gages.size();
		for (int i = 0; i < cnt; i++) {
			gageNames.add(gages.get(i).getName());
		}

		Collections.sort(gageNames, DataUtil.getCollator());
		gageNames.add(0, Messages.getText("SFG_FlowGage_None"));

		panel.gageCombo.setModel(new DefaultComboBoxModel<>(gageNames));

		if (selectedItem != null && selectedItem.length() > 0) {
			panel.gageCombo.setSelectedItem(selectedItem);

			// The previously selected gage is no longer listed, for example after a removal, so
			// the selection falls back to None.
			if (panel.gageCombo.getSelectedItem() == null) {
				panel.gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
				panel.gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
			}
		}
		else {
			panel.gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
			panel.gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
		}

		// Restores the earlier original value; for example, original "A" with gage "A" removed
		// leaves None selected while the original stays "A".
		if (origValue != null && origValue.length() > 0) {
			panel.gageCombo.setOriginalValue(origValue);
		}

		panel.updateEnabled(true);
	}
}
