package hms.gui.basin;

/**
 * Updates the subbasinNameLabel in the panel.
 */
class ValueTextUpdater implements Runnable
{
    /** Panel owning this runnable. */
    final TscPanel owner;

    /** Text to set into the subbasinNameLabel. */
    final String text;

    /**
     * Creates a new ValueTextUpdater.
     *
     * @param in_owner Panel owning this runnable.
     * @param in_text New text to display.
     */
    ValueTextUpdater( TscPanel in_owner, String in_text )
    {
        owner = in_owner;
        text = in_text;
    }

    /**
     * Updates the label with the stored text
     */
    @Override
    public void run()
    {
        // Drops updates that arrive after the panel has been disposed.
        if ( owner.disposed )
            return;

        // Runs on the event thread via invokeLater.
        owner.subbasinNameLabel.setText( text );
    }
}
