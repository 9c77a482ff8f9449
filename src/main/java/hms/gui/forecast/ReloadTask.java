package hms.gui.forecast;

import java.awt.event.ActionEvent;

/**
 * The routing zones changed: the zone list is rebuilt and the reach table reloaded for the first
 * zone.
 */
class ReloadTask implements Runnable
{
	final InitialReachOutflowPanel owner;

	ReloadTask(InitialReachOutflowPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.zoneCombo == null) return;
		owner.zoneCombo.removeActionListener(owner);
		owner.zoneCombo.setModel(owner.createZoneModel());
		if (owner.zoneCombo.getItemCount() > 0) owner.zoneCombo.setSelectedIndex(0);
		owner.zoneCombo.addActionListener(owner);
		owner.actionPerformed(new ActionEvent(owner.zoneCombo, ActionEvent.ACTION_PERFORMED, "zone"));
	}
}
