package hms.gui.basin;

/**
 * A convenience object for setting the basin element description.
 */

class DescriptionSetter implements Runnable
{
    /** A back pointer to the panel editor. */

    final ElementEditorPanel panel;

    /** The description string. */

    final String description;

    /**
     * Constructor.
     */

    DescriptionSetter(ElementEditorPanel panel, String description)
    {
        this.panel = panel;
        this.description = description;
    }

    /**
     * Run code.
     */

    @Override
    public void run()
    {
        // The panel may be disposed before this queued task runs, and then the field is left
        // alone.
        if (panel.disposed)
            return;

        panel.descriptionField.resetText(description);
    }
}
