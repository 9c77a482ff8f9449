/*
 * Forwards each basin loss-parameter change event to the matching refresh method of a
 * TemperatureGagePanel, and turns any message event into a reset of the panel's gage and grade
 * selections. The panel reference is the only mutable state. detach clears it, so every later
 * callback meets a null reference, and the caught NullPointerException makes that callback do
 * nothing.
 */
package hms.gui.basin;

class BasinListener5 extends hms.model.basin.loss.BasinStateListener
{
    /**
     * Target of every forwarded call; null once detach has run.
     */
    private TemperatureGagePanel panel;

	final TemperatureGagePanel owner;

	public BasinListener5(TemperatureGagePanel outer, TemperatureGagePanel target, hms.model.basin.loss.BasinContext context)
	{
		super(context);
		owner = outer;
		panel = target;
	}

	/**
	 * Unregisters through the superclass first, then drops the panel so that late events become
	 * silent no-ops.
	 */
	@Override
	public void detach()
	{
		super.detach();
		panel = null;
	}

	@Override
	public void onInitialContentChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshInitialContent();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onSaturatedContentChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshSaturatedContent();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onResidualContentChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshResidualContent();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onBubblingPressureChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshBubblingPressure();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onPoreDistributionChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshPoreDistribution();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onSaturatedConductivityChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshSaturatedConductivity();
		}
		catch(NullPointerException ignored) { }
	}

	/**
	 * Any message, whatever its text, resets both selections by passing false to each setter.
	 */
	@Override
	public void onMessage(String s)
	{
		try
		{
			panel.setGageSelection(false);
			panel.setGradeSelection(false);
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void onBetaZeroChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshBetaZero();
		}
		catch(NullPointerException ignored) { }
	}

	@Override
	public void percentImperviousAreaChanged(hms.ParameterValue pv)
	{
		try
		{
			panel.refreshPercentImpervious();
		}
		catch(NullPointerException ignored) { }
	}

}
