/*
 * Relays the Create button's action event through the builder to its dialog's onCreate, which
 * stores tables under the entered name.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateComponentListener implements ActionListener
{
	CreateComponentListener(final NewComponentDialogBuilder2 owner)
	{
		this.owner = owner;
	}

	final NewComponentDialogBuilder2 owner;

	public void actionPerformed(final ActionEvent e)
	{
		owner.dialog.onCreate(e);
	}
}
