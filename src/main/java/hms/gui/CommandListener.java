package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the element editor's tabs when the button is pressed.
 */
class CommandListener
    implements ActionListener
{
    final ElementEditor editor;

    CommandListener(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void actionPerformed(ActionEvent actionevent) {
	// Every action from the source applies all tabs; its command is not checked.
	editor.applyTabs();
    }
}
