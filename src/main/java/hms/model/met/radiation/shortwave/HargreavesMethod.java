/*
 * Hargreaves shortwave method at the meteorologic-model level; it owns the adjustment coefficient
 * and time-zone meridian shared by all subbasins and requires air temperature. It reads, writes
 * and validates those two values. setupSeries copies them into every HargreavesCell, and
 * computeAll runs each cell's simulate. Parameter edits and meridian changes go to
 * NullShortwaveController children, and computeValue answers for an element by reading its basin
 * cell's stored series.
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
import hms.cache.DataSet;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HargreavesMethod extends ShortwaveComponent implements DataSource2
{
	/**
	 * The unit, per square root of a degree, is what drives the √(9/5) conversion in
	 * HargreavesParameter.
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
	 * Starts with a coefficient of 0.17, whose decimals come from the model's unit system.
	 */
	HargreavesMethod(MetModel model)
	{
		super(model);
		this.coefficient = new ModelParameter(HargreavesMethod.COEFFICIENT_DEFINITION, 2);
		this.coefficient.getParams().setValue(new HecDouble(0.17, 4));
		this.coefficient.setDecimals(model.getUnitSystem());
		this.timeZone = new CoordinateValue(this);
	}

	HargreavesMethod(HargreavesMethod source, MetModel parent)
	{
		super(source, parent);
		this.coefficient = new ModelParameter(source.getCoefficientParameter());
		this.timeZone = new CoordinateValue(this, source.getTimeZoneMeridian());
	}

	@Override
	public ShortwaveType getType()
	{
		return ShortwaveType.HARGREAVES;
	}

	@Override
	public boolean isIncomplete()
	{
		return false;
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
	 * String input and HecDouble input both go through setParameter on the single coefficient;
	 * setCoefficientFromString forwards here.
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
	 * Hands the meridian to each NullShortwaveController through handleDataset. Unlike
	 * applyParameter, this path does not call invalidateData.
	 */
	public void execute()
	{
		this.updateTimeZone(this.getTimeZoneMeridian());
	}

	/**
	 * The coefficient checks are exclusive: an invalid value reports 23200, otherwise a non-zero
	 * mode reports 23201. The meridian is either unset (23202) or outside [-180, 180] (23203).
	 * Example: a valid coefficient with a meridian of 190 returns 1 plus the base class's count.
	 */
	public int validate(List<? extends MetComponent> list)
	{
		int errors = 0;

		ModelParameter mp = this.getCoefficientParameter();
		ParameterValue pv = mp.getParams();
		if (!pv.isValid())
		{
			report(23200,
					new Object[0], ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (pv.getMode() != 0)
		{
			report(23201,
					new Object[0], ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++errors;
		}

		// validate time zone
		CoordinateValue tz = this.getTimeZoneMeridian();
		if (!tz.isSet())
		{
			report(23202, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else
		{
			double degrees = tz.getDegrees();
			if (degrees < -180.0 || degrees > 180.0)
			{
				report(23203, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}
		return errors + super.validate(list);
	}

	/**
	 * This has to run before computeAll simulates the cells, because their coefficient field
	 * starts at 0 and AdjustedRadiation's build rejects that. Each HargreavesCell gets the same
	 * values, read once here; other method types are left alone.
	 */
	public void setupSeries(List<? extends MetComponent> instances)
	{
		super.setupSeries(instances);
		double coefficient = this.getCoefficientValue().getStoredValue().value();
		double offset = this.getTimeZoneMeridian().getDegrees();
		for (MetComponent met : instances)
		{
			ShortwaveRadiationMethod method = met.getShortwaveRadiation();
			if (method instanceof HargreavesCell)
			{
				HargreavesCell cell = (HargreavesCell) method;
				cell.setAdjustmentCoefficient(coefficient);
				cell.setLatitudeOffset(offset);
			}
		}
	}

	public void setCount(int units)
	{
		this.getCoefficientParameter().setDecimals(units);
	}

	public ShortwaveRadiationMethod createComponent(MetComponent met)
	{
		HargreavesCell cell = new HargreavesCell(met, this.getUnitSystem());
		cell.setName(met.getName());
		return cell;
	}

	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod source, MetComponent parent)
	{
		HargreavesCell cell = new HargreavesCell((HargreavesCell) source, parent);
		cell.setName(parent.getName());
		return cell;
	}

	/**
	 * Lines already marked used are skipped. A coefficient line matched by its no-blanks name is
	 * parsed and applied while notifications are off.
	 */
	@Override
	public void readParametersSection(List<ParsedLine> lines)
	{
		HecDouble hec;
		this.setNotificationsEnabled(false);
		this.readBaseProperties(lines);
		for (ParsedLine pl : lines)
		{
			if (pl.used)
				continue;
			if (HargreavesParameter.fromNoBlanksName(pl.key) == HargreavesParameter.COEFFICIENT)
			{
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
			else if (pl.key.equalsIgnoreCase("End"))
			{
				// An End line stops the read, so any lines after it are left unused.
				pl.used = true;
				break;
			}
		}

		this.setNotificationsEnabled(true);
	}

	public int writeProperties(PrintWriter writer)
	{
		super.writeProperties(writer); // print base class properties first
		getCoefficientParameter().writeSummary(writer);
		writer.println("     Time Zone Meridian: " + this.getTimeZoneMeridian().getDegrees());
		writer.println("End:");
		return 0;
	}

	public void validateData(DataSet set)
	{
	}

	/**
	 * The base class handles the value first. A COEFFICIENT owner adds one to the count, UNDEFINED
	 * throws IllegalArgumentException, and owners that are not a HargreavesParameter return the
	 * base count.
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

	private List<NullShortwaveController> getCells()
	{
		List<NullShortwaveController> cells = new ArrayList<NullShortwaveController>();
		for (MetMethod method : this.getMethods())
			if (method instanceof NullShortwaveController)
				cells.add((NullShortwaveController) method);
		return cells;
	}

	/**
	 * Invalidates data, copies the parameter's value and gives it to each NullShortwaveController
	 * through handleEvent. An UNDEFINED owner does nothing, and an owner of another type fails the
	 * cast.
	 */
	protected void applyParameter(Parameter<?> param)
	{
		this.invalidateData();
		ParameterValue pv = new ParameterValue((ParameterValue) param.getValue());
		HargreavesParameter ptype = (HargreavesParameter) param.getOwner();
		for (NullShortwaveController kid : getCells())
			switch (ptype)
			{
				case COEFFICIENT:
					kid.handleEvent(pv);
					break;
			}
	}

	private void updateTimeZone(CoordinateValue value)
	{
		for (NullShortwaveController kid : this.getCells())
			kid.handleDataset(value);
	}

	public boolean hasAdjustableParameters()
	{
		return true;
	}

	public final Set<MetComponentType2> getMetTypes()
	{
		Set<MetComponentType2> types = new HashSet<MetComponentType2>();
		types.add(MetComponentType2.AIR_TEMPERATURE);
		return types;
	}

	/**
	 * No component-type check is made here. An execution time after the latest time of the whole
	 * list ends the call. Otherwise each component is checked alone through the reused one-element
	 * list, and its shortwave method is cast to HargreavesCell, which throws ClassCastException
	 * for other types. The cell is then simulated, followed by Thread.yield.
	 */
	public void computeAll(List<? extends MetComponent> list, String basinName, Set<MetComponentType2> gageTypes)
	{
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
			singleton.clear();
			singleton.add(met);
			if (endTime.isDefined())
			{
				HecTime lastTime = this.getLatestTime(singleton);
				if (endTime.greaterThan(lastTime))
					continue;
			}
			HargreavesCell cell = (HargreavesCell) met.getShortwaveRadiation();
			cell.simulate(manager);
			Thread.yield();
		}
	}

	@Override
	public double getValueFor(Element2 element, TimeStep step) {
		return computeValue(element, step);
	}

	public double computeValue(Element2 element, TimeStep step)
	{
		// No direct calculation happens here: the element's basin name finds the cell, and that
		// cell's stored series value for the step is returned, or NaN when no cell matches.
		ShortwaveRadiationMethod swMethod = this.lookupComponent(element.getBasin().getName());
		if (swMethod != null)
			return swMethod.getShortwaveAt(step);
		return Double.NaN;
	}
}
