/*
 * Relays change notifications from a PakLee infiltration limit to its BurnInfiltrationPanel. Each
 * override ignores the value it is handed and calls the panel's matching update method, which
 * reads the current value back from the model. The panel detaches this listener in destroy.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.InfiltrationListener;
import hms.model.basin.surface.PakLeeInfiltration;

import java.time.LocalDateTime;

/**
 * An {@link InfiltrationListener} for {@link BurnInfiltrationPanel}.
 */
class BurnInfiltrationAdapter extends InfiltrationListener
{
	/**
	 * Panel that owns this adapter and receives its refresh calls; set once in the constructor.
	 */
	final BurnInfiltrationPanel panel;

	BurnInfiltrationAdapter(BurnInfiltrationPanel panel, PakLeeInfiltration infiltrationLimit)
	{
		super(infiltrationLimit);

		this.panel = panel;
	}

	@Override
	public void onBurnDateChanged(LocalDateTime date)
	{
		panel.updateBurnDate();
	}

	@Override
	public void onPercentBurnChanged(ParameterValue value)
	{
		panel.updatePercentBurn();
	}

	@Override
	public void onInitialRateChanged(ParameterValue value)
	{
		panel.updateInitialRate();
	}

	@Override
	public void onMaximumRateChanged(ParameterValue value)
	{
		panel.updateMaximumRate();
	}

	@Override
	public void onRainIntensityThresholdChanged(ParameterValue value)
	{
		panel.updateRainIntensity();
	}

	@Override
	public void onDryDurationChanged(ParameterValue value)
	{
		panel.updateDryDuration();
	}

}
