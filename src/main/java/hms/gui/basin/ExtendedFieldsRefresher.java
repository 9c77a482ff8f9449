package hms.gui.basin;

/**
 * Removes the optional cobble and boulder components and adds them back if the grade scale
 * uses them.
 */
class ExtendedFieldsRefresher implements Runnable
{
    /** Panel owning this runnable. */
    final DpePanel panel;

    /**
     * Creates a new ExtendedFieldsRefresher.
     *
     * @param in_panel Panel owning this runnable.
     */
    ExtendedFieldsRefresher( DpePanel in_panel )
    {
        // Holds the panel; the rebuild itself waits until run on the event thread.
        panel = in_panel;
    }

    /**
     * Rebuilds the optional components.
     */
    @Override
    public void run()
    {
        // Skips the rebuild once the panel is disposed.
        if ( panel.disposed )
            return;

        // Same trim as setExtendedFieldsVisible: everything past the 12 fixed components is
        // optional.
        int count = panel.getComponentCount();
        if ( count > 12 )
        {
            for ( int i = count ; i > 12 ; i-- )
                panel.remove( 12 );
        }
        
        // When the scale is AGU_20, the widgets must have been built with it, or null is added
        // here.
        if (panel.basinElement.getGradeScale().getType().equals(hms.model.basin.sediment.GradeScaleType.AGU_20))
        {
        panel.add( panel.cobbleLabel );
        panel.add( panel.cobbleField );
        panel.add( panel.boulderLabel );
        panel.add( panel.boulderField );
        }
    }
}
