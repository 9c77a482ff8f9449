package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Browse button of the coordinate system dialog: reads the WKT of a file the user picks.
 */
class GateTableListener implements ActionListener {
	final CoordSystemDialogInit initializer;

	GateTableListener(final CoordSystemDialogInit initializer) {
		this.initializer = initializer;
	}

	public void actionPerformed(ActionEvent e) {
		this.initializer.dialog.onBrowse(e);
	}
}
