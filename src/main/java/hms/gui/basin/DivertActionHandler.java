package hms.gui.basin;

class DivertActionHandler implements Runnable
{
    /** A back pointer to the parent editor. */

    final DiversionPanel editor;

    /**
     * Constructor.
     *
     */

    DivertActionHandler(DiversionPanel editor)
    {
        this.editor = editor;
    }

    /**
     * Reload the diversion method -- runs in the event queue thread.
     */

    @Override
    public void run()
    {
        if (editor.disposed)
            return;

        // Rereads the diversion method on the event thread, unless the editor was disposed first.
        editor.getDivertMethod();
    }
}
