/*
 * Relays a button's action event through the builder to its dialog's onCancel, which closes the
 * dialog.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener2 implements ActionListener
{
	CancelListener2(final NewComponentDialogBuilder2 owner)
	{
		this.owner = owner;
	}

	final NewComponentDialogBuilder2 owner;

	public void actionPerformed(final ActionEvent e)
	{
		owner.dialog.onCancel(e);
	}
}
