/*
 * Forwards clicks on the Description button to GageListDialog.editDescription, which opens the
 * description dialog for the selected gage.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DescriptionGageListener implements ActionListener {
			
	final GageListDialog dialog;
	
	DescriptionGageListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
			
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.editDescription();
	}
}
