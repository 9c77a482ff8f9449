/*
 * Relays a press of the change button to the loss dialog's applySelection, reaching the dialog
 * through the initializer that created it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LossMethodsApplyListener implements ActionListener {

	final LossMethodsDialogInitializer owner;

	LossMethodsApplyListener(LossMethodsDialogInitializer owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.dialog.applySelection(e);
	}
}
