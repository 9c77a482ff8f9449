package hms.model.met.evap;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.met.MetParameters;

/**
 * Hamon computation for one basin element. Location comes from the element, or from the subbasin
 * given to setParams.
 */
public class HamonBasinData extends EvapComponent
{
	MetParameters model = new MetParameters();

	private double elevation;

	private Subbasin params;

	public HamonBasinData(BasinBase basin)
	{
		super(basin);
	}

	/**
	 * Computes hourly Hamon evapotranspiration for the given time step from the latitude and longitude.
	 * 
	 * @param ts
	 *            The time step to compute evaporation for.
	 * @return 0 for success.
	 */
	public int computeEvap(TimeStep ts)
	{
		double evap = 0.0;

		model.setModel(ts);

		double latSg, lonSg;

		// Element coordinates take precedence. The subbasin parameters are read only when the
		// element has none, so setParams must have been called in that case.
		Element2 element = super.getBasin().getElement();
		
		if (element.isPositionValid())
		{
			latSg = element.getLatitude();

			lonSg = element.getLongitude();
		}
		else
		{
			latSg = params.getLatitude().getDegrees();

			lonSg = params.getLongitude().getDegrees();
		}

		// Validate location
		validateCoordinates(latSg, lonSg);

		// Reached only if both coordinates pass validation. Otherwise ModelException2 is thrown
		// and the stored value keeps its previous setting.
		evap = HamonEquation.hourlyEt(model, elevation, latSg, lonSg);

		setValue(evap);

		return 0;
	}

	public EtType getMethod()
	{
		return EtType.GRIDDED_HAMON;
	}

	public void update(EtMethod et)
	{
	}

	protected void setTemperature(double measure)
	{
		model.setMeanTemperature(measure);
	}

	protected void setHumidity(double measure)
	{
		model.setPrecipitationMin(measure);
	}

	protected void setElevation(double elevation)
	{
		this.elevation = elevation;
	}

	/** The method coefficient; it is held in the elevation field, which computeEvap passes as the coefficient. */
	public void setCoefficient(double coefficient)
	{
		setElevation(coefficient);
	}

	protected void setParams(Subbasin params)
	{
		this.params = params;
	}

	/**
	 * Verifies that the given values are a valid latitude and longitude. Latitude must be within 90.0 degrees on either side of the equator and longitude within 180.0 degress on either side of Greenwich meridian.
	 * 
	 * @param latSg
	 *            The latitude value.
	 * @param lonSg
	 *            The longitude value.
	 */
	private void validateCoordinates(double latSg, double lonSg)
	{
		int errCt = 0;
		Object[] args;
				
		//Check Longitude
		if(lonSg == -3.4028234663852886E38D)
		{
			errCt++;
			args = new Object[1]; 
			args[0] = params.getName();
			params.addMessage(24200, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		}
		else if((lonSg < -180.0D) || (lonSg > 180.0D))
		{
			errCt++;
			args = new Object[1]; 
			args[0] = params.getName();
			params.addMessage(24201, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		}

		//Check Latitude
		if(latSg == -3.4028234663852886E38D)
		{
			errCt++;
			args = new Object[1]; 
			args[0] = params.getName();
			params.addMessage(24202, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		}
		else if((latSg < -90.0D) || (latSg > 90.0D))
		{
			errCt++;
			args = new Object[1]; 
			args[0] = params.getName();
			params.addMessage(24203, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
		}

		
		// Both coordinates are checked before throwing, so a subbasin with two bad values reports
		// both messages at once. Every message is added to params, so it must be set.
		if(errCt > 0)
			throw new ModelException2();
		
	}

	/** The step's daily minimum air temperature (the MetParameters slot of that meaning). */
	public void setMinTemperature(double value)
	{
		model.setPressure(value);
		updateMeanTemperature();
	}

	/** The step's daily maximum air temperature (the MetParameters slot of that meaning). */
	public void setMaxTemperature(double value)
	{
		model.setCloudCover(value);
		updateMeanTemperature();
	}

	/** The mean air temperature the equation reads: the middle of the daily minimum and maximum. */
	private void updateMeanTemperature()
	{
		model.setMeanTemperature(0.5 * (model.getPressure() + model.getCloudCover()));
	}
}
