/*
 * Relays a press of the cancel button to the loss dialog's closeDialog, so no method is passed on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LossMethodsCancelListener implements ActionListener {

	final LossMethodsDialogInitializer owner;

	LossMethodsCancelListener(LossMethodsDialogInitializer owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.dialog.closeDialog(e);
	}
}
