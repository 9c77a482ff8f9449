/*
 * Forwards clicks on the Copy button to GageListDialog.copyGage, which opens the copy dialog for
 * the selected gage.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyGageListener implements ActionListener {

	final GageListDialog dialog;
	
	CopyGageListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.copyGage();
	}
}
