/*
 * Gridded Hargreaves shortwave method at the meteorologic-model level; it owns one adjustment
 * coefficient and one time-zone meridian and reads, writes and validates them in the parameter
 * section. setupSeries copies both values into every GriddedHargreavesCell, computeAll then runs
 * each subbasin cell's simulate, and computeCells cleans the per-step grid temperatures.
 * computeValue serves visible elements by computing radiation directly and other elements by
 * reading the matching cell's stored series.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geo.CoordinateValue;
import hms.geo.DataSource2;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.cache.DataSet;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesMethod extends ShortwaveComponent implements DataSource2
{
	/**
	 * Shared template from which each instance's coefficient is built. Its unit is one over the
	 * square root of a degree, which is why HargreavesParameter converts with √(9/5) rather than
	 * 9/5.
	 */
	private static final ModelParameter COEFFICIENT_DEFINITION = new ModelParameter(
			HargreavesParameter.COEFFICIENT, new ParameterValue(
			0.01,
			0.5,
			4,
			UnitDimension.OTHER_DIMENSION,
			"1/\u221A(DEG C)", // sqrt of
			"1/\u221A(DEG F)"));
	private static final List<Parameter<?>> parameterDefinitions = new ArrayList<Parameter<?>>();
	static
	{
		parameterDefinitions.add(COEFFICIENT_DEFINITION);
	}
	private final ModelParameter coefficient;
	private final CoordinateValue timeZone;

	/**
	 * New methods start with a coefficient of 0.17, with its decimals set from the unit system.
	 */
	GriddedHargreavesMethod(MetModel model)
	{
		super(model);
		this.coefficient = new ModelParameter(COEFFICIENT_DEFINITION, 2);
		this.coefficient.getParams().setValue(new HecDouble(0.17, 4));
		this.coefficient.setDecimals(this.getUnitSystem());
		this.timeZone = new CoordinateValue(this);
	}

	GriddedHargreavesMethod(GriddedHargreavesMethod source, MetModel parent)
	{
		super(source, parent);
		this.coefficient = new ModelParameter(source.getCoefficientParameter());
		this.timeZone = new CoordinateValue(this, source.getTimeZoneMeridian());
	}

	@Override
	public ShortwaveType getType()
	{
		return ShortwaveType.GRIDDED_HARGREAVES;
	}

	@Override
	public boolean isIncomplete()
	{
		return false;
	}

	@Override
	public final Set<MetComponentType2> getMetTypes()
	{
		return Collections.emptySet();
	}

	private ModelParameter getCoefficientParameter()
	{
		return this.coefficient;
	}

	public synchronized ParameterValue getCoefficientValue()
	{
		return this.getCoefficientParameter().getParams();
	}

	public int setCoefficientFromString(String val)
	{
		return assignValue(val);
	}

	/**
	 * String input and HecDouble input both go through setParameter on the one coefficient
	 * parameter; setCoefficientFromString just forwards here.
	 */
	public synchronized int assignValue(String val)
	{
		return this.setParameter(this.getCoefficientParameter(), val);
	}

	public synchronized int setCoefficient(HecDouble val)
	{
		return this.setParameter(this.getCoefficientParameter(), val);
	}

	public synchronized CoordinateValue getTimeZoneMeridian()
	{
		return timeZone;
	}

	/**
	 * Invalidates data and then passes the meridian to each GriddedHargreavesChild, whose
	 * setTimeZone stores nothing.
	 */
	public void execute()
	{
		this.updateTimeZone(this.getTimeZoneMeridian());
	}

	public synchronized String getAirTemperatureGridName()
	{
		return getModel().getTemperatureMethod().getParameterString();
	}

	public void setCount(int units)
	{
		this.getCoefficientParameter().setDecimals(units);
	}

	/**
	 * Names the new cell after its met component; the unit system is passed as the cell's second
	 * constructor argument.
	 */
	public ShortwaveRadiationMethod createComponent(MetComponent met)
	{
		GriddedHargreavesCell cell = new GriddedHargreavesCell(met, this.getUnitSystem());
		cell.setName(met.getName());
		return cell;
	}

	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod source, MetComponent parent)
	{
		GriddedHargreavesCell cell = new GriddedHargreavesCell((GriddedHargreavesCell) source, parent);
		cell.setName(parent.getName());
		return cell;
	}

	@Override
	public void readParametersSection(List<ParsedLine> lines)
	{
		HecDouble hec;
		this.setNotificationsEnabled(false);
		this.readBaseProperties(lines);
		// Notifications stay off for the whole read, and lines already marked used are skipped. An
		// End line is only marked used and does not stop the loop, so every later line is still
		// examined.
		for (ParsedLine pl : lines)
		{
			if (pl.used)
				continue;
			if (HargreavesParameter.fromNoBlanksName(pl.key) == HargreavesParameter.COEFFICIENT)
			{
				// A coefficient line is matched without regard to case through the no-blanks name.
				// Once a line matches, it is marked used, and the second used check skips the
				// other keys.
				hec = ModelParameter.parseHecDouble(pl.value);
				this.setCoefficient(hec);
				pl.used = true;
			}
			if (pl.used)
				continue;
			if (pl.key.equalsIgnoreCase("TimeZoneMeridian"))
			{
				// A value that is not a number makes Double.parseDouble throw
				// NumberFormatException, which leaves the method before notifications are turned
				// back on.
				double d = Double.parseDouble(pl.value);
				this.getTimeZoneMeridian().setDegrees(d);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("AirTemperatureGridName"))
			{
				// The grid name is stored on the model's temperature method through setLapseName,
				// not in this class.
				this.getMetModel().getTemperatureMethod().setLapseName(pl.value);
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("End"))
				pl.used = true;
		}

		this.setNotificationsEnabled(true);
	}

	public int writeProperties(PrintWriter writer)
	{
		super.writeProperties(writer);
		getCoefficientParameter().writeSummary(writer);
		writer.println("     Time Zone Meridian: " + this.getTimeZoneMeridian().getDegrees());
		// The grid name line is written only when the name is non-null and non-empty; End: always
		// closes the section.
		String temperatureFile = getAirTemperatureGridName();
		if (temperatureFile != null && temperatureFile.length() > 0)
			writer.println("     Air Temperature Grid Name: " + temperatureFile);
		writer.println("End:");
		return 0;
	}

	/**
	 * Only gridded subbasins are handled, and each one's shortwave method is cast to
	 * GriddedHargreavesCell, so any other type there throws ClassCastException. errors is never
	 * changed, so the result is always 0; bad grid values surface instead as the ModelException2
	 * from applyGridValues.
	 */
	public int computeCells(List<Subbasin> list, TimeStep timeStep)
	{
		int errors = 0;
		AirTemperatureMethod temperature = this.getMetModel().getTemperatureMethod();
		for (Subbasin subbasin : list)
		{
			if (!subbasin.isGridded())
				continue;
			((GriddedHargreavesCell) subbasin.getMetComponent().getShortwaveRadiation()).applyGridValues(timeStep, temperature);
		}
		return errors;
	}

	/**
	 * The coefficient checks are exclusive: an invalid value reports only 23302, and a valid value
	 * with a non-zero mode reports 23303. The meridian is either unset (23304) or checked against
	 * [-180, 180] (23305); example: 200 degrees adds one error. The base class's count is added at
	 * the end.
	 */
	public int validate(List<? extends MetComponent> list)
	{
		int errors = 0;

		ModelParameter mp = this.getCoefficientParameter();
		ParameterValue pv = mp.getParams();
		if (!pv.isValid())
		{
			report(23302, new Object[0], ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (pv.getMode() != 0)
		{
			report(23303, new Object[0], ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		}

		// validate time zone
		CoordinateValue tz = this.getTimeZoneMeridian();
		if (!tz.isSet())
		{
			report(23304, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else
		{
			double degrees = tz.getDegrees();
			if (degrees < -180.0 || degrees > 180.0)
			{
				report(23305, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}
		return errors + super.validate(list);
	}

	public void validateData(DataSet set)
	{
	}

	/**
	 * The base class handles the value first. A COEFFICIENT owner adds one to the count, UNDEFINED
	 * throws IllegalArgumentException, and owners of any other type return the base count
	 * unchanged.
	 */
	public int setParameterValue(Parameter<?> parameter, HecDouble value)
	{
		int count = super.setParameterValue(parameter, value);
		Object obj = parameter.getOwner();
		if (obj instanceof HargreavesParameter)
		{
			HargreavesParameter mpt = (HargreavesParameter) obj;
			switch (mpt)
			{
				case COEFFICIENT:
					setCoefficient(value);
					count += 1;
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + obj);
			}
		}
		return count;
	}

	public ParameterValue getParameterValue(Parameter<?> parameter)
	{
		// Owners that are not a HargreavesParameter get a new empty ParameterValue.
		ParameterValue pv = new ParameterValue();
		Object obj = parameter.getOwner();
		if (obj instanceof HargreavesParameter)
		{
			HargreavesParameter mpt = (HargreavesParameter) obj;
			switch (mpt)
			{
				case COEFFICIENT:
					pv = this.getCoefficientValue();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + obj);
			}
		}
		return pv;
	}

	private List<GriddedHargreavesChild> getCells()
	{
		List<GriddedHargreavesChild> cells = new ArrayList<GriddedHargreavesChild>();
		for (MetMethod method : this.getMethods())
			if (method instanceof GriddedHargreavesChild)
				cells.add((GriddedHargreavesChild) method);
		return cells;
	}

	/**
	 * Invalidates data and then hands the copied value to each GriddedHargreavesChild. An
	 * UNDEFINED owner matches no case and does nothing, and an owner of another type makes the
	 * cast throw ClassCastException.
	 */
	protected void applyParameter(Parameter<?> param)
	{
		this.invalidateData();
		ParameterValue pv = new ParameterValue((ParameterValue) param.getValue());
		HargreavesParameter ptype = (HargreavesParameter) param.getOwner();
		for (GriddedHargreavesChild kid : getCells())
			switch (ptype)
			{
				case COEFFICIENT:
					kid.setCoefficient(pv);
					break;
			}
	}

	private void updateTimeZone(CoordinateValue value)
	{
		this.invalidateData();
		for (GriddedHargreavesChild kid : this.getCells())
			kid.setTimeZone(value);
	}

	public boolean hasAdjustableParameters()
	{
		return true;
	}

	/**
	 * This must run before simulate, because the cell fields start at 0 and AdjustedRadiation's
	 * build throws unless the coefficient is above 0. The coefficient and the meridian in degrees
	 * are read once and given to every GriddedHargreavesCell; other method types are skipped.
	 */
	public void setupSeries(List<? extends MetComponent> instances)
	{
		super.setupSeries(instances);
		double coefficient = this.getCoefficientValue().getStoredValue().value();
		double offset = this.getTimeZoneMeridian().getDegrees();
		for (MetComponent met : instances)
		{
			ShortwaveRadiationMethod method = met.getShortwaveRadiation();
			if (method instanceof GriddedHargreavesCell)
			{
				GriddedHargreavesCell cell = (GriddedHargreavesCell) method;
				cell.setAdjustmentCoefficient(coefficient);
				cell.setLatitudeOffset(offset);
			}
		}
	}

	public void computeAll(List<? extends MetComponent> list, String basinName, Set<MetComponentType2> gageTypes)
	{
		// Nothing runs unless the caller's set includes this component's type. If an execution
		// time is defined and is after the latest time of the whole list, the call ends. Otherwise
		// each SubbasinMet is tested alone through the reused one-element list, and entries that
		// are not a SubbasinMet are skipped.
		if (!gageTypes.contains(this.getComponentType()))
			return;
		Project2 manager = getProject();
		HecTime endTime = manager.getExecutionTime();
		if (endTime.isDefined())
		{
			HecTime lastTime = this.getLatestTime(list);
			if (endTime.greaterThan(lastTime))
				return;
		}
		List<MetComponent> singleton = new ArrayList<MetComponent>();
		for (MetComponent met : list)
		{
			if (!(met instanceof SubbasinMet))
				continue;
			SubbasinMet subbasinMet = (SubbasinMet) met;
			singleton.clear();
			singleton.add(met);
			if (endTime.isDefined())
			{
				HecTime lastTime = this.getLatestTime(singleton);
				if (endTime.greaterThan(lastTime))
					continue;
			}
			ShortwaveRadiationMethod swrm = subbasinMet.getShortwaveRadiation();
			swrm.simulate(manager);
		}

		// Runs once after all cells, not once per cell.
		Thread.yield();

	}

	@Override
	public double getValueFor(Element2 element, TimeStep step) {
		return computeValue(element, step);
	}

	public double computeValue(Element2 element, TimeStep step)
	{
		// Visible elements are computed on the spot with a fresh AdjustedRadiation: latitude from
		// getLabelY, slope parameter from getFromCanvasY, upper temperature from temperatureExtra
		// and lower from temperatureAlt. Other elements read the value their basin's cell stored
		// during simulate, and NaN comes back when no cell is found.
		if (element.isVisible())
		{
			double latitude = element.getLabelY();
			double longitude = element.getFromCanvasY();
			double offset = this.getTimeZoneMeridian().getDegrees();
			double coefficient = this.getCoefficientValue().getStoredValue().value();
			MetModel met = this.getMetModel();
			double upper = met.temperatureExtra(element, step);
			double lower = met.temperatureAlt(element, step);
			AdjustedRadiation rad = AdjustedRadiation.builder()
					.setLatitude(latitude)
					.setSlopeParameter(longitude)
					.setSunAngleOffset(offset)
					.setAdjustmentCoefficient(coefficient)
					.setUpperTemperature(upper)
					.setLowerTemperature(lower)
					.build();
			return rad.calculate(step);
			}
		else
		{
			ShortwaveRadiationMethod swMethod = this.lookupComponent(element.getBasin().getName());
			if (swMethod != null)
				return swMethod.getShortwaveAt(step);
		}
		return Double.NaN;
	}
}
