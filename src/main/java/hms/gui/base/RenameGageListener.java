/*
 * Forwards clicks on the Rename button to GageListDialog.renameGage, which opens the properties
 * dialog for the selected gage.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameGageListener implements ActionListener {
	
	final GageListDialog dialog;
	
	RenameGageListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.renameGage();
	}
}
