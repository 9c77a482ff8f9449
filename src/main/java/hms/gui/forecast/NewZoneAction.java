/*
 * Sends a new-button click to the dialog, which shows a dialog for creating a zone configuration.
 */
package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewZoneAction implements ActionListener {
	final ZoneConfigDialog owner;

	NewZoneAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.newZone();
	}
}
