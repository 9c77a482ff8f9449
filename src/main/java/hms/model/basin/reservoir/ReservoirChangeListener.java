package hms.model.basin.reservoir;

import hms.ParameterValue;

/**
 * Change listener for reservoir events.
 */
public class ReservoirChangeListener extends ReservoirObserver
{
    /**
     * Creates a new event listener for the given model.
     *
     * @param model
     *            The model to watch.
     */
    public ReservoirChangeListener( BruneTrapSediment model )
    {
        // Every event hook in this class is empty, so a change to the watched model does nothing
        // unless a subclass overrides that hook.
        super( model );
    }

    /**
     * Notifies that a parameter of the specified type has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onValueChanged( ParameterValue p )
    {
    }

    /**
     * Indicates that the elevation table has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onElevationChanged( ParameterValue p )
    {
    }

    /**
     * Indicates that the storage table has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onStorageChanged( ParameterValue p )
    {
    }

    /**
     * Responds to the outflow table being changed
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onOutflowChanged( ParameterValue p )
    {
    }

    /**
     * Indicates that the annual inflow has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onAnnualInflowChanged( ParameterValue p )
    {
    }

    /**
     * Indicates that constant A has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onConstantAChanged( ParameterValue p )
    {
    }

    /**
     * Indicates that constant B has been updated
     *
     * @param p
     *            The parameter that was updated.
     */
    public void onConstantBChanged( ParameterValue p )
    {
    }

}
