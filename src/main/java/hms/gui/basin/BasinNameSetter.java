package hms.gui.basin;

/**
 * A convenience object for setting the basin name.
 */

class BasinNameSetter implements Runnable
{
    /** A back pointer to the panel editor. */

    final ElementEditorPanel panel;

    /** The basin name to set. */

    final String basinName;

    /**
     * Constructor.
     */

    BasinNameSetter(ElementEditorPanel panel, String name)
    {
        this.panel = panel;
        basinName = name;
    }

    /**
     * Run code.
     */

    @Override
    public void run()
    {
        // The panel may be disposed before this queued task runs, and then the label is left
        // alone.
        if (panel.disposed)
            return;

        panel.basinNameValue.setText(basinName);
    }
}
