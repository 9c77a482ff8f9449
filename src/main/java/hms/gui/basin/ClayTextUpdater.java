package hms.gui.basin;

/**
 * Updates the clay field in the panel.
 */
class ClayTextUpdater implements Runnable
{
    /** Panel owning this runnable. */
    final DpePanel panel;

    /** Text to set into the clay field. */
    final String text;

    /**
     * Creates a new ClayTextUpdater.
     *
     * @param in_panel Panel owning this runnable.
     * @param in_text New text to display.
     */
    ClayTextUpdater( DpePanel in_panel, String in_text )
    {
        panel = in_panel;
        text = in_text;
    }

    /**
     * Updates the field with the stored text
     */
    @Override
    public void run()
    {
        // Ignores updates queued before disposal.
        if ( panel.disposed )
            return;

        // Setting the initial value keeps a model reload from counting as an edit.
        panel.clayField.setInitialValue( text );
    }
}
