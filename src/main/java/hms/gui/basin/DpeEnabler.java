package hms.gui.basin;

/**
 * Enables or disables all fields.
 */
class DpeEnabler implements Runnable
{
    /** Panel owning this runnable. */
    final DpePanel panel;

    /** Enable fields if true; disable fields if false. */
    final boolean permitted;

    /**
     * Creates a new DpeEnabler.
     *
     * @param in_panel Panel owning this runnable.
     * @param in_permitted If true, this runnable will enable editing in the panel. If false, it
     *                     will disable editing.
     */
    DpeEnabler( DpePanel in_panel, boolean in_permitted )
    {
        // The permission comes from when the runnable was queued, not from when it runs.
        panel = in_panel;
        permitted = in_permitted;
    }

    /**
     * Enables or disables the grain class fields.
     */
    @Override
    public void run()
    {
        if ( permitted )
        {
            panel.clayField.setEnabled( true );
            panel.siltField.setEnabled( true );
            panel.sandField.setEnabled( true );
            panel.gravelField.setEnabled( true );
            // Cobble and boulder fields are null outside AGU_20; the catch skips them so the base
            // four still change.
            try
            {
                panel.cobbleField.setEnabled( true );
                panel.boulderField.setEnabled( true );
            }
            catch (NullPointerException ex){}
        }
        else
        {
            panel.clayField.setEnabled( false );
            panel.siltField.setEnabled( false );
            panel.sandField.setEnabled( false );
            panel.gravelField.setEnabled( false );
            try
            {
                panel.cobbleField.setEnabled( false );
                panel.boulderField.setEnabled( false );
            }
            catch (NullPointerException ex){}
        }
    }
}
