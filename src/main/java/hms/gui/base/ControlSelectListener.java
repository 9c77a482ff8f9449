/*
 * Forwards each action on the control combo box to the owning TimeWindowDialog's
 * onControlSelected, which refills or unlocks the date fields.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlSelectListener implements ActionListener {
	final TimeWindowDialog owner;
	ControlSelectListener(TimeWindowDialog t) {
		owner = t;
	}
	public void actionPerformed(ActionEvent aEvt) {
		owner.onControlSelected();
	}
}
