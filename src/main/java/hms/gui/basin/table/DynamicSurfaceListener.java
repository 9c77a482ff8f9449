/*
 * Forwards change events from a dynamic-surface infiltration method to the DynamicSurfaceData that
 * owns it. Each callback turns the new value into text and calls the owner's matching setter,
 * which fires that owner's property change.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.InfiltrationListener;
import hms.model.basin.surface.PakLeeInfiltration;
import hms.util.DateFormatter;

import java.time.LocalDateTime;

class DynamicSurfaceListener extends InfiltrationListener
{
	/**
	 * The row data that receives every forwarded value.
	 */
	final DynamicSurfaceData owner;

	DynamicSurfaceListener(DynamicSurfaceData owner, PakLeeInfiltration params)
	{
		super(params);
		this.owner = owner;
	}

	@Override
	public void onInitialRateChanged(ParameterValue value)
	{
		owner.setInitialRate(value.toString());
	}

	@Override
	public void onMaximumRateChanged(ParameterValue value)
	{
		owner.setMaximumRate(value.toString());
	}

	@Override
	public void onPercentBurnChanged(ParameterValue value)
	{
		owner.setPercentBurn(value.toString());
	}

	@Override
	public void onRainIntensityThresholdChanged(ParameterValue value)
	{
		owner.setRainIntensityThreshold(value.toString());
	}

	@Override
	public void onBurnDateChanged(LocalDateTime time)
	{
		// Formatted with the same formatter the owner uses, so the owner's change checks compare
		// like with like.
		owner.setBurnDate(DateFormatter.format(time));
	}

	@Override
	public void onDryDurationChanged(ParameterValue value)
	{
		owner.setDryDuration(value.toString());
	}
}
