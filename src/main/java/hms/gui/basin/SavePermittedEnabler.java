package hms.gui.basin;

/**
 * Enables or disables the combo box and field depending on permissions.
 */
class SavePermittedEnabler implements Runnable
{
    /** Panel owning this runnable. */
    final TscPanel owner;

    /** Enable fields if true; disable fields if false. */
    final boolean permitted;

    /**
     * Creates a new SavePermittedEnabler.
     *
     * @param in_owner Panel owning this runnable.
     * @param in_permitted If true, this runnable will enable editing in the panel. If false, it
     *                     will disable editing.
     */
    SavePermittedEnabler( TscPanel in_owner, boolean in_permitted )
    {
        // Captures the permission at queue time; a later permission change does not alter this
        // runnable.
        owner = in_owner;
        permitted = in_permitted;
    }

    /**
     * Enables or disables the combo box and field.
     */
    @Override
    public void run()
    {
        if ( permitted )
        {
            owner.typeCombo.setEnabled( true );
            owner.lagField.setEnabled( true );
        }
        else
        {
            owner.typeCombo.setEnabled( false );
            owner.lagField.setEnabled( false );
        }
    }
}
