/*
 * Handles Cancel in the run selection dialog by hiding and disposing the initializer's dialog,
 * without importing anything.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimRunCancelListener implements ActionListener {

	final SimRunSelectInitializer initializer;

	SimRunCancelListener(SimRunSelectInitializer initializer) {
		this.initializer = initializer;
	}

	/**
	 * Close the window.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		initializer.dialog.hideAndDispose();
	}
}
