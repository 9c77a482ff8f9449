/*
 * Forwards each Add button click, with its event, to the owning TimeWindowDialog's onAdd handler.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddButtonListener implements ActionListener {
	final TimeWindowDialog owner;
	AddButtonListener(TimeWindowDialog t) {
		owner = t;
	}
	public void actionPerformed(ActionEvent aEvt) {
		owner.onAdd(aEvt);
	}
}
