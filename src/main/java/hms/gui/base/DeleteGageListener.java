/*
 * Forwards clicks on the Delete button to GageListDialog.deleteGage, which may confirm and then
 * posts a delete task.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteGageListener implements ActionListener{
	
	final GageListDialog dialog;
	
	DeleteGageListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.deleteGage();
	}
}
