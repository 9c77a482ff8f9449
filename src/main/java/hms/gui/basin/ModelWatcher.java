package hms.gui.basin;

/**
 * Listens to the transform and refreshes the panel whenever the lag or the type value
 * gets changed from another source.
 */
class ModelWatcher extends hms.model.basin.transform.TscTransformListener
{
    /** Panel refreshed by this watcher. */
    private TscPanel modelOwner;

    /** Panel owning this watcher. */
    final TscPanel panel;

    /**
     * Creates a new ModelWatcher.
     *
     * @param in_panel Panel owning this watcher.
     * @param in_modelOwner Panel refreshed by this watcher.
     * @param in_tsc The TSC this panel is about.
     */
    public ModelWatcher( TscPanel in_panel, TscPanel in_modelOwner, hms.model.basin.transform.ScsTransform in_tsc )
    {
        super( in_tsc );

        panel = in_panel;
        modelOwner = in_modelOwner;
    }


    /**
     * Disconnects this listener.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        // Clearing the owner makes any later callback throw NullPointerException, which the
        // handlers below catch.
        modelOwner = null;
    }


    /**
     * Updates type.
     */
    @Override
    public void onTypeChanged( hms.model.basin.transform.TscGraphType in_newType )
    {
        // The owner may already be disposed, in which case the NullPointerException is swallowed
        // on purpose.
        try
        {
            modelOwner.updateType();
        }
        catch ( NullPointerException ex )
        {
            // Getting here means the parent has been disposed.
        }
    }

    
    
    /**
     * Updates the lag.
     */
    @Override
    public void onLagChanged( hms.ParameterValue in_newLag )
    {
        try
        {
            modelOwner.updateLagText();
        }
        catch ( NullPointerException ex )
        {
            // Getting here means the parent has been disposed.
        }
    }
}
