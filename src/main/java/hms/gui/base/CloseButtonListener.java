/*
 * Forwards each Close button click to the owning TimeWindowDialog, which then hides and disposes
 * itself.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseButtonListener implements ActionListener {
	final TimeWindowDialog owner;
	CloseButtonListener(TimeWindowDialog t) {
		owner = t;
	}
	public void actionPerformed(ActionEvent aEvt) {
		owner.closeDialog();
	}
}
