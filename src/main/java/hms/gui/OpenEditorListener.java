/*
 * Relays the editor button's action event through the builder to its dialog's onOpenEditor, which
 * opens a description editor.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenEditorListener implements ActionListener
{
	OpenEditorListener(final NewComponentDialogBuilder2 owner)
	{
		this.owner = owner;
	}

	final NewComponentDialogBuilder2 owner;

	public void actionPerformed(final ActionEvent e)
	{
		owner.dialog.onOpenEditor(e);
	}
}
