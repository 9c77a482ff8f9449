/*
 * When the action fires, closes the owner editor with closeEditor(true), whereas the
 * project-closing and selection-change tasks pass false.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunEnabledListener implements ActionListener {

	final ElementEditor owner;
	RunEnabledListener(final ElementEditor editor) {
		owner = editor;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.closeEditor(true);
	}
}
