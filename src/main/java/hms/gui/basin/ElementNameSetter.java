package hms.gui.basin;

/**
 * A convenience object for setting the element name.
 */

class ElementNameSetter implements Runnable
{
    /** A back pointer to the panel editor. */

    final ElementEditorPanel panel;

    /** The element name to set. */

    final String elementName;

    /**
     * Constructor.
     */

    ElementNameSetter(ElementEditorPanel panel, String name)
    {
        this.panel = panel;
        elementName = name;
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

        panel.elementNameValue.setText(elementName);
    }
}
