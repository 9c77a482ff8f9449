/*
 * Button listener that asks the owning control manager dialog to open its control editor through
 * editControl.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DescribeControlListener implements ActionListener {

	final ControlManagerDialog owner;

	DescribeControlListener(final ControlManagerDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		this.owner.editControl();
	}
}
