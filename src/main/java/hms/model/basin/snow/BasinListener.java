/*
 * Registers itself with an EnergyBudget when it is built and removes itself in detach. Every visit
 * method is empty, so a subclass overrides only the values it needs.
 */
package hms.model.basin.snow;

import hms.ParameterValue;

public class BasinListener
{
    private EnergyBudget budget;

    public BasinListener(final EnergyBudget budget)
    {
        this.budget = budget;
        // Registration happens here, so a null budget fails at construction.
        this.budget.addListener(this);
    }

    public void detach()
    {
        // A second detach finds budget null, and the NullPointerException it raises is swallowed,
        // so repeated calls do nothing. The listener is removed before the reference is cleared.
        try
        {
            budget.removeListener(this);
            budget = null;
        }
        catch (final NullPointerException npe)
        {
        }
    }

    public void visitStorage(final ParameterValue val)
    {
    }

    public void visitDepth(final ParameterValue val)
    {
    }

    public void visitRate(final ParameterValue val)
    {
    }

    public void visitAlbedoMethod(final AlbedoMethod val)
    {
    }

    public void visitAlbedoDecayMethod(final AlbedoDecayMethod val)
    {
    }

    public void visitName(final String val)
    {
    }

    public void visitLoss(final ParameterValue val)
    {
    }

    public void visitInflow(final ParameterValue val)
    {
    }

    public void visitOutflow(final ParameterValue val)
    {
    }

    public void visitBalance(final ParameterValue val)
    {
    }

    public void visitState(final ParameterValue val)
    {
    }

    public void visitFlux(final ParameterValue val)
    {
    }

    public void visitGain(final ParameterValue val)
    {
    }
}
