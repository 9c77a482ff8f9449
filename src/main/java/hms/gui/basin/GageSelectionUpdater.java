/*
 * Applies a gage name read from the flow gage method to the panel's combo on the event thread,
 * making it both the selection and the original value; a null, empty or unlisted name selects the
 * None entry instead. Does nothing once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class GageSelectionUpdater implements Runnable
{
	final String gageName;
	final FlowGageChooserPanel panel;

	GageSelectionUpdater(FlowGageChooserPanel h, String s)
	{
		panel = h;
		gageName = s;
	}


	@Override
	public void run()
	{
		if (panel.disposed) return;

		if (gageName != null && gageName.length() > 0) {
			panel.gageCombo.setSelectedItem(gageName);
			panel.gageCombo.setOriginalValue(gageName);

			if (panel.gageCombo.getSelectedItem() == null) {
				panel.gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
				panel.gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
			}
		}
		else {
			panel.gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
			panel.gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
		}
	}
}
