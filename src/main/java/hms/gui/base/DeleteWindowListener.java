/*
 * Forwards clicks on the Delete Window button to GageListDialog.deleteWindow, which opens a
 * ForecastWindow for the selected gage.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteWindowListener implements ActionListener{
	final GageListDialog dialog;
	
	DeleteWindowListener( GageListDialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		dialog.deleteWindow();
		
	}
}
