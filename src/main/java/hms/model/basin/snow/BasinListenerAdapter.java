/*
 * EnergyBudgetHelper built on a SnowModel whose only change is to ignore flux values.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

public class BasinListenerAdapter extends EnergyBudgetHelper
{
    /**
     * Constructor
     */
    public BasinListenerAdapter(final SnowModel budget)
    {
        super(budget);
    }

    /**
     * Does nothing.
     */
    @Override
    public void visitFlux(final ParameterValue val)
    {
    }
}
