/*
 * A ComputeLink bound to a MetModel in which every handler method has an empty body, so each
 * callback it receives is accepted and ignored. A subclass must override a handler for that event
 * to have any effect. detach adds nothing to the ComputeLink behaviour.
 */
package hms.model.met;

import hms.model.ComputeLink;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.evap.EtType;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;

public class MetEventHandler extends ComputeLink
{

	public MetEventHandler(
		MetModel p)
	{
		super(p);
	}

	@Override
	public void detach()
	{
		super.detach();
	}

	public void handleCount(int value)
	{
	}

	public void handleFlag(boolean value)
	{
	}

	public void handleLabel(String text)
	{
	}

	public void handleRecord(SubbasinMet data)
	{
	}

	public void handleRecordEnd(SubbasinMet data)
	{
	}

	public void handlePair(String left, String right)
	{
	}

	public void handleSeriesRef(PrecipMethodType value)
	{
	}

	public void handleEntry(EtType value)
	{
	}

	@Deprecated
	public void handleBasinRef(SnowMethod value)
	{
	}

	public void handleRadiationRef(ShortwaveType value)
	{
	}

	public void handleRadiationEvent(LongwaveMethod value)
	{
	}

	public void handleName(String text)
	{
	}

	public void handleDescription(String text)
	{
	}

	public void handleBounds(AirTemperatureType value)
	{
	}

	public void handleTime(WindSpeedMethod value)
	{
	}

	/**
	 * handleBounds is overloaded for three parameter types, and the compiler picks one from the
	 * static type of the argument, so a caller holding a more general type reaches none of these
	 * overloads.
	 */
	public void handleBounds(PressureMethod value)
	{
	}

	public void handleBounds(DewPointMethodType value)
	{
	}

}
