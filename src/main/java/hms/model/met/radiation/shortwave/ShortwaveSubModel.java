/*
 * Listener sub-model that receives the changes BristowCampbellShortwave pushes out. Every hook
 * here is empty, so a subclass must override them to act on gage names, parameter values or
 * resets.
 */
package hms.model.met.radiation.shortwave;

import hms.ParameterValue;

public class ShortwaveSubModel extends ShortwaveComponent2
{
	public ShortwaveSubModel(BristowCampbellShortwave source)
	{
		super(source);
	}

	public void setGageName(String gageName)
	{
		// Override
	}

	public void applyTransmittance(ParameterValue value)
	{
		// Override
	}

	public void applyTemperatureExponent(ParameterValue value)
	{
		// Override
	}

	public void reset()
	{
		// override
	}
}
