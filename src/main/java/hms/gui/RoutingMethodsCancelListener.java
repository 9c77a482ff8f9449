/*
 * Relays a press of the cancel button to the routing dialog's closeDialog, so no route method is
 * passed on.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoutingMethodsCancelListener implements ActionListener {

	final RoutingMethodsDialogInitializer owner;

	RoutingMethodsCancelListener(RoutingMethodsDialogInitializer owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.dialog.closeDialog(e);
	}
}
