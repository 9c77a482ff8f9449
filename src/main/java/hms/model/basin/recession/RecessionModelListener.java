/*
 * Receives recession baseflow events: applyParameter calls the five per-parameter methods, and
 * mode changes call onPeakChangeDone or onInitialChangeDone. All bodies are empty, so events do
 * nothing unless overridden.
 */
package hms.model.basin.recession;

import hms.ParameterValue;

public class RecessionModelListener extends ComponentBase
{
	public RecessionModelListener(RecessionBaseflow context)
	{
		super(context);
	}

	public void onPeakChangeDone()
	{
	}

	public void onInitialChangeDone()
	{
	}

	public void onThresholdFlowToPeakChanged(ParameterValue pv)
	{
	}

	public void onInitialBaseflowChanged(ParameterValue pv)
	{
	}

	public void onInitialFlowRatioChanged(ParameterValue pv)
	{
	}

	public void onRecessionFactorChanged(ParameterValue pv)
	{
	}

	public void onThresholdFlowChanged(ParameterValue pv)
	{
	}
}
