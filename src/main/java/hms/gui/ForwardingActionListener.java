package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Close (or Cancel) button of the coordinate system dialog: closes it the way the window's close
 * box does.
 */
class ForwardingActionListener implements ActionListener {
	final CoordSystemDialogInit initializer;

	ForwardingActionListener(final CoordSystemDialogInit initializer) {
		this.initializer = initializer;
	}

	public void actionPerformed(ActionEvent e) {
		this.initializer.dialog.closeDialog();
	}
}
