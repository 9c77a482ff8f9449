package hms.gui.basin;

/**
 * Updates the nameLabel4 in the panel.
 */
class DpeLabelUpdater implements Runnable
{
    /** Panel owning this runnable. */
    final DpePanel panel;

    /** Text to set into the nameLabel4. */
    final String text;

    /**
     * Creates a new DpeLabelUpdater.
     *
     * @param in_panel Panel owning this runnable.
     * @param in_text New text to display.
     */
    DpeLabelUpdater( DpePanel in_panel, String in_text )
    {
        panel = in_panel;
        text = in_text;
    }

    /**
     * Updates the label with the stored text
     */
    @Override
    public void run()
    {
        // Ignores renames that arrive after disposal.
        if ( panel.disposed )
            return;

        // Runs on the event thread via invokeLater.
        panel.nameLabel4.setText( text );
    }
}
