/*
 * Sends a description-button click to the dialog, which edits the selected zone configuration's
 * description when one is found.
 */
package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DescriptionAction implements ActionListener {
	final ZoneConfigDialog owner;

	DescriptionAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.editDescription();
	}
}
