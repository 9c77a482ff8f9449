/*
 * Forwards each parameter change of one PakLeeInfiltration into the matching setter of its
 * DynamicSurfaceRow, turning each value into text. The row's strings follow the model until the
 * row detaches this listener in refresh.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.surface.InfiltrationListener;
import hms.model.basin.surface.PakLeeInfiltration;
import hms.util.DateFormatter;

import java.time.LocalDateTime;

class DynamicSurfaceRowListener extends InfiltrationListener
{
	final DynamicSurfaceRow owner;


	DynamicSurfaceRowListener(DynamicSurfaceRow row, PakLeeInfiltration surface)
	{
		super(surface);
		owner = row;
	}


	@Override
	public void onInitialRateChanged(ParameterValue parameterValue)
	{
		// ParameterValue.toString gives the same form the row's constructor uses, so a value
		// pushed here matches the model and the cell reads as unchanged.
		owner.setInitialRate(parameterValue.toString());
	}


	@Override
	public void onMaximumRateChanged(ParameterValue parameterValue)
	{
		owner.setMaximumRate(parameterValue.toString());
	}


	@Override
	public void onPercentBurnChanged(ParameterValue parameterValue)
	{
		owner.setPercentBurn(parameterValue.toString());
	}


	@Override
	public void onRainIntensityThresholdChanged(ParameterValue parameterValue)
	{
		owner.setRainIntensityThreshold(parameterValue.toString());
	}


	@Override
	public void onBurnDateChanged(LocalDateTime localDateTime)
	{
		// Formatted with the same DateFormatter the row uses in its constructor, so the text
		// matches what isBurnDateChanged compares against.
		owner.setBurnDate(DateFormatter.format(localDateTime));
	}


	@Override
	public void onDryDurationChanged(ParameterValue parameterValue)
	{
		owner.setDryDuration(parameterValue.toString());
	}

}
