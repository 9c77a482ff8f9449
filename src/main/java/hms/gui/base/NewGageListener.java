/*
 * Forwards clicks on the New button to GageListDialog.newGage, which opens a new time-series
 * dialog.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewGageListener implements ActionListener {
	
	final GageListDialog dialog;
	
	NewGageListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.newGage();
	}
}
