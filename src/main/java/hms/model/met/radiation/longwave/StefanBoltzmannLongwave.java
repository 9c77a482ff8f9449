package hms.model.met.radiation.longwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.radiation.AtmosphericEmissivity;
import hms.model.met.radiation.AtmosphericEmissivityType;
import hms.model.met.radiation.SaturationVaporPressure;
import hms.model.met.radiation.SaturationVaporPressureType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class StefanBoltzmannLongwave extends AbstractLongwaveMethod
{
	/**
	 * The emissivity method that the {@link #emissivityCalculator} uses.
	 */
	private AtmosphericEmissivityType emissivityMethod;
	/**
	 * The saturation vapor pressure method that the
	 * {@link #emissivityCalculator} uses.
	 */
	private SaturationVaporPressureType vaporPressureMethod;
	/**
	 * Built in initialize(); prepareRun() uses it unchecked, so initialize() must run first.
	 */
	private LongwaveEmissivity emissivityCalculator;

	/**
	 * Creates a new StefanBoltzmannLongwave model.
	 *
	 * @param parent The met component to use as the parent.
	 * @param size The depth passed to the base class.
	 */
	public StefanBoltzmannLongwave(MetComponent parent, int size)
	{
		super(parent, size);
		// Defaults used until the method object pushes its own choices through the setters.
		emissivityMethod = AtmosphericEmissivityType.BRAS_1990;
		vaporPressureMethod = SaturationVaporPressureType.SMITH_1993;
	}

	/**
	 * Copy Constructor.
	 *
	 * @param src The model to get the properties from.
	 * @param newParent The new parent.
	 */
	public StefanBoltzmannLongwave(StefanBoltzmannLongwave src, MetComponent newParent)
	{
		super(src, newParent);
		// The copy keeps the source's methods rather than resetting to the defaults.
		emissivityMethod = src.getEmissivityMethod();
		vaporPressureMethod = src.getVaporPressureMethod();
	}

	@Override
	public LongwaveMethod getType()
	{
		return LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE;
	}

	/**
	 * Returns the gage types this method reads.
	 *
	 * @return An empty set.
	 */
	public Set<MetGageType> getRequiredVariables()
	{
		return Collections.emptySet();
	}

	/**
	 * Initializes this method.
	 */
	@Override
	public void initialize()
	{
		super.initialize();

		AtmosphericEmissivity emissivity = AtmosphericEmissivity.forType(getEmissivityMethod());
		SaturationVaporPressure vaporPressure = SaturationVaporPressure.forType(getVaporPressureMethod());
		// build() throws IllegalArgumentException if either method object is null.
		emissivityCalculator = LongwaveEmissivity.builder()
				.setEmissivityMethod(emissivity)
				.setVaporPressureMethod(vaporPressure)
				.build();
	}

	@Override
	public void readProperties(List<ParsedLine> list)
	{
		// This method has no properties.
	}

	@Override
	public int writeSummary(PrintWriter out)
	{
		// Nothing to write.
		return 0;
	}

	@Override
	public int countErrors()
	{
		int errorCount = 0;
		// Both checks run, so a missing temperature and a missing dew point are each reported.
		if (getOwner().getAirTemperature().getType().equals(AirTemperatureType.NO_TEMPERATURE))
		{
			this.report(25685, new Object[] { getBasinData().getBasinInfo() }, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		if (getOwner().getDewPoint().getGageType().equals(DewPointMethodType.NO_DEW_POINT))
		{
			this.report(25686, new Object[] { getBasinData().getBasinInfo() }, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		return errorCount;
	}

	@Override
	public void prepareRun(Project2 project)
	{
		LocalDateTime end_time = project.getEndTime().getLocalDateTime();
		TimeStep ts = TimeStep.first(project);
		// As in the Shapiro method, a step falling exactly on the end time is not filled.
		while (ts.getDateTime().isBefore(end_time))
		{
			double temp = getOwner().getAirTemperatureValue(ts);
			// The humidity value is passed on as the dew point humidity expected by
			// computeLongwave().
			double humidity = getOwner().getHumidityValue(ts);

			double longwave = emissivityCalculator.computeLongwave(temp, humidity);

			getDataSeries().setValueAfter(ts, longwave);

			ts = ts.next();
		}
		getDataSeries().finish();
	}

	@Override
	public double getRadiation(TimeStep timeStep)
	{
		return getDataSeries().getValueAfter(timeStep);
	}

	/**
	 * Returns the {@link AtmosphericEmissivityType method} that this instance
	 * should use when calculating long-wave radiation.
	 *
	 * @return The {@link AtmosphericEmissivityType emissivity method} the
	 * {@link #emissivityCalculator} uses.
	 */
	private AtmosphericEmissivityType getEmissivityMethod()
	{
		return emissivityMethod;
	}

	/**
	 * Returns the {@link SaturationVaporPressureType method} that this instance
	 * should use when calculating long-wave radiation.
	 *
	 * @return The {@link SaturationVaporPressureType vapor pressure method} the
	 * {@link #emissivityCalculator} uses.
	 */
	private SaturationVaporPressureType getVaporPressureMethod()
	{
		return vaporPressureMethod;
	}

	/**
	 * Sets the {@link AtmosphericEmissivityType method} that the
	 * {@link #emissivityCalculator} uses. An UNDEFINED method is ignored.
	 *
	 * @param newMethod The new method that this radiation calculator should use
	 *            to calculate the long-wave radiation.
	 */
	void setEmissivityMethod(AtmosphericEmissivityType newMethod)
	{
		// UNDEFINED leaves the current method in place, so a missing choice falls back to the
		// previous or default method.
		if (!AtmosphericEmissivityType.UNDEFINED.equals(newMethod))
		{
			emissivityMethod = newMethod;
		}
	}

	/**
	 * Sets the {@link SaturationVaporPressureType method} that the
	 * {@link #emissivityCalculator} uses. An UNDEFINED method is ignored.
	 *
	 * @param newMethod The new method that this radiation calculator should use
	 *            to calculate the long-wave radiation.
	 */
	void setVaporPressureMethod(SaturationVaporPressureType newMethod)
	{
		if (!SaturationVaporPressureType.UNDEFINED.equals(newMethod))
		{
			vaporPressureMethod = newMethod;
		}
	}

	@Override
	public Collection getDependencies()
	{
		return getRequiredVariables();
	}
}
