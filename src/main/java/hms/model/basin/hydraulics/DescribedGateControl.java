package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Observer of a percent time series gate control.
 *
 */
public class DescribedGateControl extends HydraulicObserver
{
    /**
     * Creates the observer for the given gate control.
     *
     * @param gate The gate control to observe.
     */
    public DescribedGateControl(final PercentGateControl gate)
    {
        // Both setters below are empty, so this observer records nothing about the gate.
        super(gate);
    }

    /**
     * Performs no action on a new data value.
     *
     * @param pv The value to set.
     */
    public void setQuantity(final ParameterValue pv)
    {
    }

    /**
     * Performs no action on a new description.
     *
     * @param target The value to set.
     */
    public void setDescription(final String target)
    {
    }
}
