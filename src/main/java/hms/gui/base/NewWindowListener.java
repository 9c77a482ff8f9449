/*
 * Forwards clicks on the New Window button to GageListDialog.openNewWindow, which opens a
 * TimeWindowDialog for the selected gage.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewWindowListener implements ActionListener {
    
    final GageListDialog dialog;
    
    NewWindowListener(GageListDialog dialog) {
		this.dialog = dialog;
	}

    @Override
    public void actionPerformed(ActionEvent ae){
        dialog.openNewWindow();
    }
}
