/*
 * Per-subbasin Hargreaves shortwave method that requires air temperature gage data.
 * HargreavesMethod.setupSeries gives it a coefficient and a meridian offset. simulate turns the
 * met component's per-step minimum and maximum temperatures into radiation values in the output
 * series, and getShortwaveAt reads them back. validate checks the basin's latitude and longitude.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.CoordinateValue;
import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HargreavesCell extends ShortwaveRadiationMethod
{
	private double adjustmentCoefficient;
	private double latitudeOffset;

	public HargreavesCell(MetComponent met, int refId)
	{
		super(met, refId);
	}

	public HargreavesCell(HargreavesCell source, MetComponent parent)
	{
		super(source, parent);
	}

	public ShortwaveType getType()
	{
		return ShortwaveType.HARGREAVES;
	}

	/**
	 * Builds a new one-element set on each call; getComponents returns the same result.
	 */
	public Set<MetGageType> getRequiredDataTypes()
	{
		Set<MetGageType> types = new HashSet<MetGageType>();
		types.add(MetGageType.AIR_TEMPERATURE);
		return types;
	}

	protected void setAdjustmentCoefficient(double coefficient)
	{
		this.adjustmentCoefficient = coefficient;
	}

	protected void setLatitudeOffset(double offset)
	{
		this.latitudeOffset = offset;
	}

	@Override
	public void readProperties(List<ParsedLine> lines)
	{
		// The cell is marked not loaded while scanning and loaded afterward. The scan marks only
		// the EndShortwaveRadiation line as used and stops there, so lines after it stay unused.
		this.setLoaded(false);
		for (ParsedLine pl : lines)
		{
			if (pl.used)
				continue;
			if (pl.key.equalsIgnoreCase("EndShortwaveRadiation"))
			{
				pl.used = true;
				break;
			}
		}

		this.setLoaded(true);
	}

	public synchronized int writeParameters(PrintWriter pw)
	{
		super.writeParameters(pw);
		pw.println("     End Shortwave Radiation: ");
		return 0;
	}

	/**
	 * Both coordinates are checked, and each report carries the basin name: unset latitude 23250,
	 * latitude outside [-90, 90] 23251, unset longitude 23252, longitude outside [-180, 180]
	 * 23253. Example: latitude 95 with longitude -200 returns 2.
	 */
	public int validate()
	{
		int errors = 0;
		Object[] args = new Object[] { this.getBasin().getName() };

		// validation of latitude N deg [-90..90]
		CoordinateValue cv = this.getBasin().getLatitude();
		if (!cv.isSet())
		{
			report(23250, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else
		{
			double degrees = cv.getDegrees();
			if (degrees < -90.0 || degrees > 90.0)
			{
				report(23251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}

		// validation of longitude deg [-180..180]
		cv = this.getBasin().getLongitude();
		if (!cv.isSet())
		{
			report(23252, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else
		{
			double degrees = cv.getDegrees();
			if (degrees < -180.0 || degrees > 180.0)
			{
				report(23253, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}

		return errors;
	}

	public void simulate(Project2 project)
	{
		// Uses the fields set by setupSeries; until that runs the coefficient is 0 and build
		// throws IllegalArgumentException. Longitude goes in as the slope parameter and the
		// meridian offset as the sun angle offset.
		AdjustedRadiation radiation = AdjustedRadiation.builder()
				.setLatitude(this.getLatitude())
				.setSlopeParameter(this.getLongitude())
				.setSunAngleOffset(this.latitudeOffset)
				.setAdjustmentCoefficient(this.adjustmentCoefficient)
				.build();
		TemperatureTimeSeriesMethod temperatureMethod = this.getMetComponent().getAirTemperature();

		LocalDateTime end = project.getEndTime().getLocalDateTime();
		TimeStep stepj = TimeStep.first(project);
		// The loop stops before the project end time, so that time gets no value.
		while (stepj.getTime().isBefore(end))
		{
			double rad = radiation.calculate(stepj, temperatureMethod.getMinimumTemperature(stepj), temperatureMethod.getMaximumTemperature(stepj));
			this.getOutputSeries().setValueAfter(stepj, rad);
			stepj = stepj.next();
		}
		this.getOutputSeries().flush();
	}

	public double getShortwaveAt(TimeStep timeStep)
	{
		return this.getOutputSeries().getValueAfter(timeStep);
	}

	@Override
	public Collection getComponents()
	{
		return this.getRequiredDataTypes();
	}
}
