package hms.gui.forecast;

import java.awt.event.ActionEvent;

/**
 * The baseflow zones changed: the zone list is rebuilt and the table reloaded for the first zone.
 */
class TableResetTask implements Runnable
{
	final InitialBaseflowPanel owner;

	TableResetTask(InitialBaseflowPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.zoneCombo == null) return;
		owner.zoneCombo.removeActionListener(owner);
		owner.zoneCombo.setModel(owner.buildSubbasinComboModel());
		if (owner.zoneCombo.getItemCount() > 0) owner.zoneCombo.setSelectedIndex(0);
		owner.zoneCombo.addActionListener(owner);
		owner.actionPerformed(new ActionEvent(owner.zoneCombo, ActionEvent.ACTION_PERFORMED, "zone"));
	}
}
