/*
 * Sends a delete-button click to the dialog, which deletes the selected zone configuration, asking
 * first when confirmation is enabled.
 */
package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteZoneAction implements ActionListener {
	final ZoneConfigDialog owner;

	DeleteZoneAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		owner.deleteZone();
	}
}
