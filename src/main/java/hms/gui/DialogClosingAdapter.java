package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes the editor if the user presses the 'X' in the corner.
 */
class DialogClosingAdapter extends WindowAdapter
{
    final ElementEditor editor;

    DialogClosingAdapter(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void windowClosing(WindowEvent windowevent) {
	// The close box passes false to closeEditor, the same as HideDialogTask.
	editor.closeEditor(false);
    }
}
