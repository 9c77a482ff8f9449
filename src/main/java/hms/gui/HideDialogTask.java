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
	// Closes with false, the same argument the close box passes. As in DeferredHideTask, a close
	// queued before the editor was closed another way (its project closing first) ends in the
	// caught NullPointerException of its released tabs.
	try {
	    editor.closeEditor(false);
	} catch (NullPointerException ignored) {
	    // ignored- the editor is closed already
	}// end try-catch
    }
}
