package hms.gui.forecast;

import javax.swing.DefaultComboBoxModel;

/**
 * Rebuilds the list of computation points of the dialog and keeps the selected point when it is
 * still listed.
 */
class ConduitPanel implements Runnable
{
	final ZoneConfigPanel owner;

	ConduitPanel(ZoneConfigPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.pointSelector == null) return;
		String selected = (String) owner.pointSelector.getSelectedItem();
		owner.pointSelector.setModel(new DefaultComboBoxModel<String>(owner.refreshPointPanels()));
		owner.pointSelector.setDescriptions(owner.getDescriptions());
		if (owner.pointSelector.getItemCount() < 1)
		{
			owner.scheduleClose();
			return;
		}
		owner.setSelectedPoint(selected);
	}
}
