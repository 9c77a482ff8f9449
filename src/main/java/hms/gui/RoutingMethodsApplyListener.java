/*
 * Relays a press of the change button to the routing dialog's applySelection, reaching the dialog
 * through the initializer that created it.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoutingMethodsApplyListener implements ActionListener {

	final RoutingMethodsDialogInitializer owner;

	RoutingMethodsApplyListener(RoutingMethodsDialogInitializer owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.dialog.applySelection(e);
	}
}
