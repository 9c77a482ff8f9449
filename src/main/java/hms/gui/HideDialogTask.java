package hms.gui;

/**
 * Closes the element editor.
 */
class HideDialogTask
    implements Runnable
{
    final ElementEditor editor;

    HideDialogTask(ElementEditor elementeditor)
    {
        editor = elementeditor;
    }

    public void run() {
	// Closes with false, the same argument the close box passes.
	editor.closeEditor(false);
    }
}
