/*
 * Opens a PredefinedCoordSystemDialog for the initializer's dialog and owner when the Predefined
 * button is pressed.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PredefinedButtonListener implements ActionListener {
	final CoordSystemDialogInit initializer;

	PredefinedButtonListener(final CoordSystemDialogInit initializer) {
		this.initializer = initializer;
	}

	public void actionPerformed(ActionEvent e) {
		PredefinedCoordSystemDialog d = new PredefinedCoordSystemDialog(this.initializer.dialog, this.initializer.owner);
		d.showDialog();
	}
}
