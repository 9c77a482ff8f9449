/*
 * Sends a zones-button click to the dialog, which points an open zones window at the selection or
 * opens one.
 */
package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZonesAction implements ActionListener {
	final ZoneConfigDialog owner;

	ZonesAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.openZonesWindow();
	}
}
