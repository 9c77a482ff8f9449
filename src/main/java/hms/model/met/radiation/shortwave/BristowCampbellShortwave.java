/*
 * Holds the parameters of a shortwave radiation method for one meteorologic component and computes
 * a shortwave series from air temperature. Each instance holds a clear-sky transmittance, a
 * temperature-range exponent and twelve monthly temperature ranges. It validates them against the
 * project's run months and reads and writes them as text properties. It pushes changes to
 * listening sub-models. The run order is setupSeries, then simulate. setupSeries loads
 * transmittance, exponent, latitude and longitude into a lazily created calculator. simulate
 * reuses that calculator, feeding it a monthly range and daily temperatures for each time step,
 * and stores the results in the shortwave series.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetListener;
import hms.model.met.MetGageType;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BristowCampbellShortwave extends ShortwaveRadiationMethod
{

	/**
	 * Shared parameter definitions; each instance builds its own ModelParameter copies from these,
	 * tagged with its owner index.
	 */
	private static final ModelParameter transmittanceParam = new ModelParameter(BristowCampbellParameter.TRANSMITTANCE, new ParameterValue(0.0d,1.0d,4, UnitDimension.NON_DIMENSIONAL,"",""));
	private static final ModelParameter exponentParam = new ModelParameter(BristowCampbellParameter.TEMP_EXPONENT, new ParameterValue(1.0d,4.0d,3, UnitDimension.NON_DIMENSIONAL,"",""));
	private static final ModelParameter rangeParam = new ModelParameter(BristowCampbellParameter.TEMP_RANGE, new ParameterValue(0.0d,60.0d,3,UnitDimension.TEMPERATURE_RANGE,"DEG C","DEG F"));
	private final ModelParameter transmittance;
	private final ModelParameter temperatureExponent;
	private final ModelParameter[] temperatureRanges;
	/**
	 * Created on first use by getCalculator and then reused by both setupSeries and simulate.
	 */
	private ShortwaveCalculator calculator;
	private ShortwaveTracker tracker;

	/**
	 * Filled once by the static block, in the order transmittance, exponent, range.
	 */
	private static final List<Parameter<?>> parameterDefinitions = new ArrayList<>();
	static
	{
		parameterDefinitions.add(transmittanceParam);
		parameterDefinitions.add(exponentParam);
		parameterDefinitions.add(rangeParam);
	}

	public BristowCampbellShortwave(final MetComponent owner, final int index)
	{
		super(owner,index);
		// Defaults are transmittance 0.7 and exponent 2.4; the twelve monthly ranges start from
		// the range definition's value.
		tracker = new ShortwaveTracker(owner,this);
		transmittance = new ModelParameter(transmittanceParam, index);
		transmittance.getParameterValue().set(0.7d, 2);
		temperatureExponent = new ModelParameter(exponentParam, index);
		temperatureExponent.getParameterValue().set(2.4d, 1);
		temperatureRanges = new ModelParameter[12];

		for(int i = 0; i < 12; i++)
		{
			//noinspection ObjectAllocationInLoop
			temperatureRanges[i] = new ModelParameter(rangeParam, index);
			// Each range gets index i + 1, so months are numbered 1 to 12; setParameter later
			// passes this index back as the month.
			temperatureRanges[i].setIndex(i + 1);
		}
	}

	/**
	 * Copies each parameter into a new ModelParameter, so edits to the copy leave the source's
	 * parameters as they were. A new tracker is bound to the new owner.
	 */
	public BristowCampbellShortwave(final BristowCampbellShortwave toBeCopied, final MetComponent owner)
	{
		super(toBeCopied, owner);
		tracker = new ShortwaveTracker(owner,this);
		transmittance = new ModelParameter(toBeCopied.getTransmittanceParam());
		temperatureExponent = new ModelParameter(toBeCopied.getExponentParam());
		temperatureRanges = new ModelParameter[12];

		for(int i = 0; i < 12; i++)
			temperatureRanges[i] = new ModelParameter(toBeCopied.temperatureRanges[i]);

	}

	@Override
	public ShortwaveType getType()
	{
		return ShortwaveType.BRISTOW_CAMPBELL;
	}

	public Set<MetGageType> getRequiredVariables()
	{

		final Set<MetGageType> vars = new HashSet<>();
		vars.add(MetGageType.AIR_TEMPERATURE);
		return vars;
	}

	@Override
	public void collectData(final DataSource2 source)
	{
		super.collectData(source);
		final String gage = getGageName();

		// A null or empty name adds no gage reference, so the data source only gets a temperature
		// gage when a name is set.
		if(gage != null && gage.length() > 0)
			source.add(new GageReference(source,gage, GageType.TEMPERATURE_GAGE));

	}

	@Override
	public void dispose()
	{
		// Nulling the tracker makes a second dispose call skip it.
		if(tracker != null)
		{
			tracker.dispose();
			tracker = null;
		}

		super.dispose();
	}

	@Override
	public void setIndex(final int index)
	{
		// Every owned parameter must follow the new owner index, including all twelve monthly
		// ranges.
		super.setIndex(index);
		transmittance.setOwnerIndex(index);
		temperatureExponent.setOwnerIndex(index);

		for(final ModelParameter parameter : temperatureRanges)
		{
			parameter.setOwnerIndex(index);
		}
	}

	@Override
	@SuppressWarnings("TooBroad")
	public int validate()
	{
		// Counts every problem found; the caller gets zero when all checks pass.
		int itemCount = 0;

		if(getType().equals(ShortwaveType.BRISTOW_CAMPBELL))
		{

			//Find the months we are interested in
			final int[] runmonth = new int[12];
			for(int currMonth = 0; currMonth < 12; currMonth++)
				runmonth[currMonth] = 0;

			final Project2 project = getOwner().getProject();
			final HecTime runT = new HecTime(project.getStartTime());
			final int timeInterval = project.getIntervalMinutes();
			runT.add(timeInterval); // get end of first interval
			final int nIntervals = project.getNumberOfSteps();
			runT.addMinutes(0);

			for(int currInterval = 0; currInterval < nIntervals; currInterval++)
			{
				// HecTime months are 1-based, so January maps to slot 0.
				runmonth[runT.month() - 1] = 1;
				runT.addMinutes(timeInterval);
			}

			final String[] monthName =
					{
							"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
					};

			for(int currMonth = 0; currMonth < 12; currMonth++)
			{
				if(runmonth[currMonth] == 1)
				{
					final ParameterValue monthValue = getTemperatureRange(currMonth + 1);

					if(!monthValue.isValid())
					{
						// noinspection ObjectAllocationInLoop
						notifyError(22350, new Object[]{monthName[currMonth], this.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						itemCount++;
					}
				}
			}

			// only bother to check if no invalid month values were detected
			if(itemCount == 0)
			{
				final StringBuilder cumulativeMonth = new StringBuilder();
				int cumTemps = 0;

				for(int currMonth = 0; currMonth < 12; currMonth++)
				{
					if(runmonth[currMonth] == 1)
					{
						final ParameterValue monthValue = getTemperatureRange(currMonth + 1);

						if(monthValue.getStatus() != 0)
						{
							if(itemCount > 0)
								cumulativeMonth.append(", ");

							cumulativeMonth.append(monthName[currMonth]);
							cumTemps++;
							itemCount++;
						}
					}
				}

				if(0 < cumTemps)
					notifyError(22351, new Object[]{this.getName(), Integer.toString(cumTemps), cumulativeMonth.toString()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}

		final double latitude = getLatitude();

		// -Float.MAX_VALUE marks an undefined value
		if(latitude == -Float.MAX_VALUE)
		{
			itemCount++;
			notifyError(22355, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if((latitude < -90.0d) || (latitude > 90.0d))
		{
			itemCount++;
			notifyError(22356, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		final double longitude = getLongitude();

		if(longitude == -Float.MAX_VALUE)
		{
			itemCount++;
			notifyError(22357, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if((longitude < -180.0d) || (longitude > 180.0d))
		{
			itemCount++;
			notifyError(22358, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		final ParameterValue transmittance = getTransmittance();

		if(!transmittance.isValid())
		{
			itemCount++;
			notifyError(22359, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if(transmittance.getStatus() != 0)
		{
			itemCount++;
			notifyError(22360, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		final ParameterValue tempExp = getTemperatureExponent();

		if(!tempExp.isValid())
		{
			itemCount++;
			notifyError(22361, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		else if(tempExp.getStatus() != 0)
		{
			itemCount++;
			notifyError(22362, new Object[]{this.getElementName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}

		return itemCount;
	}

	/**
	 * Lazily creates the calculator so setupSeries and simulate share one instance and its
	 * settings.
	 */
	protected ShortwaveCalculator getCalculator()
	{
		if(calculator == null)
			calculator = new ShortwaveCalculator();

		return calculator;
	}

	@Override
	public void setupSeries()
	{
		super.setupSeries();
		final ShortwaveCalculator calculator = getCalculator();

		// These four settings stay on the calculator for the whole run; simulate changes only the
		// per-step elevation value.
		calculator.setScale(getTransmittance().getValue().value());
		calculator.setExponent(getTemperatureExponent().getValue().value());
		calculator.setLatitude(getLatitude());
		calculator.setLongitude(getLongitude());
	}

	@Override
	public void simulate(final Project2 project)
	{
		// Walks every time step that starts before the project end. The minimum and maximum come
		// from the owner's temperature method, and the daily average is fetched once per date and
		// then cached.
		final TemperatureTimeSeriesMethod tempMethod = getOwner().getTemperatureMethod();

		LocalDate oldDate = null;
		double dailyTemperature = -Float.MAX_VALUE;
		final LocalDateTime pEnd = project.getEndTime().getLocalDateTime();

		for(TimeStep z = TimeStep.first(project); z.getStart().isBefore(pEnd); z = z.next())
		{
			final double temperature = tempMethod.getMinimumTemperature(z);
			final double maxT = tempMethod.getMaximumTemperature(z);
			// The date used for the daily average is the day after the step's day.
			final LocalDate date = z.getDay().plusDays(1);
			final double averageT;

			// The cache only works because steps arrive in time order, so all steps sharing a date
			// are consecutive.
			if(date.equals(oldDate))
			{
				averageT = dailyTemperature;
			}
			else
			{
				averageT = tempMethod.getDailyAverage(date);
				dailyTemperature = averageT;
				oldDate = date;
			}

			final double computedMaxT;

			// Either temperature may be the -Float.MAX_VALUE marker; the other is used alone. When
			// both are set they are averaged, e.g. max 20 and daily average 14 give 17.
			if(maxT == -Float.MAX_VALUE)
				computedMaxT = averageT;
			else if(averageT == -Float.MAX_VALUE)
				computedMaxT = maxT;
			else
				computedMaxT = 0.5d * (maxT + averageT);

			// The range is looked up by the step's calendar month, 1 to 12, so it can change
			// mid-run when the steps cross a month boundary.
			final double tempRange = getTemperatureRange(z.getDate().getMonthValue()).getHecDouble().value();

			//noinspection ObjectAllocationInLoop
			final ShortwaveCalculator calculator = getCalculator();

			calculator.setElevation(tempRange);

			final double shortwave = calculator.attenuateOverInterval(z, temperature, computedMaxT);
			// Each step overwrites the clear-sky transmittance, so after the loop it holds the
			// value from the last step.
			setClearSkyTransmittance(shortwave);
			getShortwaveSeries().setValueAfter(z, shortwave);
		}

		// Called once after all steps are stored.
		getShortwaveSeries().finish();
	}

	@Override
	public double getShortwaveAt(final TimeStep timeStep)
	{
		return getShortwaveSeries().getValueAfter(timeStep);
	}

	private ModelParameter getTransmittanceParam()
	{
		return transmittance;
	}

	/**
	 * Returns a copy made under the lock, so callers can read or change it without touching the
	 * stored parameter.
	 */
	public ParameterValue getTransmittance()
	{
		lock.lock();

		try
		{
			return new ParameterValue(getTransmittanceParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter getExponentParam()
	{
		return temperatureExponent;
	}

	public ParameterValue getTemperatureExponent()
	{
		lock.lock();

		try
		{
			return new ParameterValue(getExponentParam().getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	private ModelParameter[] getRangeParams()
	{
		return temperatureRanges;
	}

	/**
	 * month is 1-based; 0 or a value above 12 indexes outside the array and throws.
	 */
	public ParameterValue getTemperatureRange(final int month)
	{
		lock.lock();

		try
		{
			return new ParameterValue(getRangeParams()[month - 1].getParameterValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Reads the owner's air temperature units value under the gage-name label; collectData uses it
	 * as the gage name.
	 */
	@Deprecated
	private String getGageName()
	{
		return getOwner().getAirTemperatureUnits();
	}

	@Deprecated
	private void setGageName(final String name)
	{
		getOwner().setAirTemperatureUnits(name);
	}

	public int setTransmittance(final String s)
	{
		return setParameterValue(getTransmittanceParam(),new HecDouble(s));
	}

	public int setTransmittance(final HecDouble value)
	{
		return setParameterValue(getTransmittanceParam(),value);
	}

	/**
	 * Set the monthly temperature range.
	 * @param value The monthly temperature range.
	 * @param month The month
	 *
	 * @return zero on success or error code
	 */
	public int setTemperatureRange(final HecDouble value, final int month)
	{
		// Writes the new month value under the lock. An equal value returns 0 at once and resets
		// no children. Children are reset after the lock is released, only when a change was
		// attempted.
		boolean changed = false;
		int rc = 0;

		lock.lock();

		try
		{
			final int interval = month - 1;

			if(temperatureRanges[interval].getParameterValue().toHecDouble().equals(value))
				return 0;

			changed = true;
			rc = temperatureRanges[interval].getParameterValue().setValue(value);
		}
		finally
		{
			lock.unlock();

			if(changed)
				clearChildren();
		}

		return rc;
	}


	public int setTemperatureRanges(final String[] srcRanges)
	{
		boolean changed = false;
		int rc = 0;

		lock.lock();

		try
		{
			int itemCount = 0;
			// First counts how many incoming strings already match the current text
			// case-insensitively. Zero is returned only when every given string matched, with at
			// most 12 compared.
			for(int index = 0; index < srcRanges.length && index < 12; index++)
			{
				if(temperatureRanges[index].getParameterValue().toString().equalsIgnoreCase(srcRanges[index]))
					itemCount++;
			}

			if(itemCount == srcRanges.length)
				return 0;

			final int decimals = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

			for(int index = 0; index < srcRanges.length && index < 12; index++)
			{
				// Parsing stops at the first negative status, which becomes the return code.
				// Earlier months keep their new values, and children are still reset.
				final int status = temperatureRanges[index].getParameterValue().parseValue(srcRanges[index],decimals);
				if(status < 0)
				{
					rc = status;
					break;
				}
			}

			changed = true;
		}
		finally
		{
			lock.unlock();

			if(changed)
				clearChildren();

		}

		return rc;
	}

	/**
	 * @return zero on success or error code
	 */
	public int setTemperatureRanges(final HecDouble[] values, final int count)
	{
		boolean changed = false;
		int rc = 0;

		lock.lock();

		try
		{
			int itemCount = 0;
			// Same early-exit and stop-at-first-error rules as the string version, comparing by
			// value. Only the first count entries of values are read.
			for(int index = 0; index < count && index < 12; index++)
			{
				if(temperatureRanges[index].getParameterValue().toHecDouble().equals(values[index]))
					itemCount++;
			}

			if(itemCount == count)
				return 0;

			for(int index = 0; index < count && index < 12; index++)
			{
				final int status = temperatureRanges[index].getParameterValue().setValue(values[index]);

				if(status < 0)
				{
					rc = status;
					break;
				}
			}

			changed = true;
		}
		finally
		{
			lock.unlock();

			if(changed)
				clearChildren();

		}

		return rc;
	}

	public int setTemperatureExponent(final String s)
	{
		return setParameterValue(getExponentParam(), new HecDouble(s));
	}

	public int setTemperatureExponent(final HecDouble value)
	{
		return setParameterValue(getExponentParam(), value);
	}

	@Override
	public void readProperties(final List<ParsedLine> lines)
	{
		// Notifications are switched off while lines are applied and switched back on at the end.
		setNotificationsEnabled(false);
		int monthIndex = 0;
		final HecDouble[] monthTemperatures = new HecDouble[12];
		final ParameterValue pValue = new ParameterValue();

		for(final ParsedLine line : lines)
		{
			// Lines consumed by an earlier reader are skipped, and every line handled here is
			// marked used. The shared list can then be parsed by several readers in turn.
			if(line.used)
				continue;

			if(line.key.equalsIgnoreCase("AirTemperatureGageName"))
			{
				setGageName(line.value);
				line.used = true;
			}
			else if(line.key.equalsIgnoreCase("ClearSkyTransmittance"))
			{
				pValue.parseValue(line.value,2);
				setTransmittance(pValue.toHecDouble());
				line.used = true;
			}
			else if(line.key.equalsIgnoreCase("Temperature-RangeExponent"))
			{
				pValue.parseValue(line.value,2);
				setTemperatureExponent(pValue.toHecDouble());
				line.used = true;
			}
			else if(line.key.equalsIgnoreCase("AverageDailyTemperatureRange"))
			{
				// At most twelve range lines are taken, in file order, as months 1 to 12. Extra
				// lines only raise a warning.
				if(monthIndex < 12)
				{
					pValue.parseValue(line.value,2);
					monthTemperatures[monthIndex] = new HecDouble(pValue.toHecDouble());
					monthIndex++;
				}
				else
					ErrorProcessor.notifyError(22363,new Object[]{getName()}, ErrorLevel.WARNING,ErrorDestination.DISPLAYLIST);

				line.used = true;
			}
			else if(line.key.equalsIgnoreCase("EndShortwaveRadiation"))
			{
				line.used = true;
				break;
			}

			// After every line, the months gathered so far are applied through
			// setTemperatureRanges. With a single range line, for example, only January is set.
			if(monthIndex > 0)
				setTemperatureRanges(monthTemperatures,monthIndex);
		}

		setNotificationsEnabled(true);
	}

	@Override
	public synchronized int writeParameters(final PrintWriter pw)
	{
		super.writeParameters(pw);
		getTransmittanceParam().write(pw);
		getExponentParam().write(pw);

		// Range lines are written only for the Bristow-Campbell type, followed by the end marker
		// that readProperties stops at.
		if(getType().equals(ShortwaveType.BRISTOW_CAMPBELL))
		{
			final ModelParameter[] params = getRangeParams();

			for(int index = 0; index < 12; index++)
				params[index].write(pw,true);
		}

		pw.println("     End Shortwave Radiation: ");
		return 0;
	}

	@Override
	public int setParameter(final Parameter<?> parameter, final HecDouble value)
	{
		// Starts from the parent's change count. Transmittance and exponent each add one; a
		// monthly range adds none and takes its month from the parameter's index.
		int changeCount = super.setParameter(parameter,value);

		if(parameter.getKind() instanceof BristowCampbellParameter parameterKind)
		{
			switch(parameterKind)
			{
				case TRANSMITTANCE:
					setTransmittance(value);
					changeCount++;
					break;

				case TEMP_EXPONENT:
					setTemperatureExponent(value);
					changeCount++;
					break;

				case TEMP_RANGE:
					setTemperatureRange(value, parameter.getIndex());
					break;

				default:
					throw new IllegalArgumentException("parameter type = " + parameterKind);
			}
		}

		return changeCount;
	}

	/**
	 * Picks out the listeners that are ShortwaveSubModel instances; other listeners are ignored.
	 */
	private List<ShortwaveSubModel> getShortwaveChildren()
	{
		final List<ShortwaveSubModel> children = new ArrayList<>();

		for(final MetListener listener : getListeners())
		{
			if(listener instanceof ShortwaveSubModel)
			{
				children.add((ShortwaveSubModel)listener);
			}
		}

		return children;
	}

	@Override
	protected void valueChanged(final Parameter<?> parameter)
	{
		// The parameter's kind is cast to BristowCampbellParameter. Only transmittance and
		// exponent changes are pushed to each child, as copies; other kinds just notify.
		notifyChanged();
		final ParameterValue value = new ParameterValue((ParameterValue)parameter.getValue());
		final BristowCampbellParameter parameterKind = (BristowCampbellParameter)parameter.getKind();

		for(final ShortwaveSubModel children : getShortwaveChildren())
		{
			switch(parameterKind)
			{
				case TRANSMITTANCE:
					children.applyTransmittance(value);
					break;

				case TEMP_EXPONENT:
					children.applyTemperatureExponent(value);
					break;

			}
		}
	}

	private void propagateGageName(final String name)
	{
		notifyChanged();

		for(final ShortwaveSubModel children : getShortwaveChildren())
			children.setGageName(name);
	}

	/**
	 * Used by the range setters after a change so each sub-model resets.
	 */
	private void clearChildren()
	{
		notifyChanged();

		for(final ShortwaveSubModel children : getShortwaveChildren())
			children.reset();
	}

	@Override
	public Collection getComponents()
	{
		return getRequiredVariables();
	}

}
