/*
 * Handles the Import button: the initializer's dialog first imports the selected row, then is
 * hidden and disposed, in that order.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action Listener which provides handling for the "Import" button
 */
class SimRunImportListener implements ActionListener {

	final SimRunSelectInitializer initializer;

	SimRunImportListener(SimRunSelectInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		initializer.dialog.importSelected();
		initializer.dialog.hideAndDispose();
	}

}
