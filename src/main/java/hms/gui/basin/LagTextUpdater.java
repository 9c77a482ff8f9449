package hms.gui.basin;

/**
 * Updates the lag field in the panel.
 */
class LagTextUpdater implements Runnable
{
    /** Panel owning this runnable. */
    final TscPanel owner;

    /** Text to set into the lag field. */
    final String text;

    /**
     * Creates a new LagTextUpdater.
     *
     * @param in_owner Panel owning this runnable.
     * @param in_text New text to display.
     */
    LagTextUpdater( TscPanel in_owner, String in_text )
    {
        owner = in_owner;
        text = in_text;
    }

    /**
     * Updates the field with the stored text
     */
    @Override
    public void run()
    {
        // Discards text queued before the panel was disposed.
        if ( owner.disposed )
            return;

        // setInitialValue, unlike a plain set, keeps the reloaded text from counting as a
        // modification.
        owner.lagField.setInitialValue( text );
    }
}
