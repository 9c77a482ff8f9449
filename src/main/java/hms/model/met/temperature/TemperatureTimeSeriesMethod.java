package hms.model.met.temperature;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DssRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetListener;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@code TemperatureTimeSeriesMethod} holds the air temperature and daily average, minimum and
 * maximum temperature series of a meteorologic component and applies a lapse rate to
 * temperatures.
 */
public abstract class TemperatureTimeSeriesMethod extends MetComponent2 {
	/**
	 * The lapse rate method.
	 */
	private TemperatureComponent lapseMethod;
	private SimulationTimeSeries airTemperatureSeries;
	private SimulationTimeSeries dailyAverageSeries;
	private SimulationTimeSeries dailyMinimumSeries;
	private SimulationTimeSeries dailyMaximumSeries;
	/**
	 * Accumulates basin-weighted temperatures.
	 */
	private WeightedTemperatureAccumulator accumulator;
	/**
	 * Whether the air temperature series was filled for the run by the met model's method.
	 */
	private boolean seriesFilled;

	/**
	 * Instantiate a new {@code TemperatureTimeSeriesMethod}.
	 *
	 * @param component	the parent {@code MetComponent}
	 * @param index		the index passed to the parent class
	 */
	public TemperatureTimeSeriesMethod(MetComponent component, int index)
	{
		super(component, index);
		// A new method starts with no lapse rate, so getLapseRateMethod is never null after this
		// constructor.
		lapseMethod = new NoLapseRateMethod(this);
	}

	/**
	 * Instantiate a new {@code TemperatureTimeSeriesMethod} from an existing TemperatureTimeSeriesMethod instance.
	 *
	 * @param copy      the {@code TemperatureTimeSeriesMethod} to copy
	 * @param component the parent {@code MetComponent}
	 */
	public TemperatureTimeSeriesMethod(TemperatureTimeSeriesMethod copy, MetComponent component){
		super(copy, component);
		// The copied lapse method is owned by this instance, not by the original.
		lapseMethod = copyLapseRateMethod(copy.getLapseRateMethod());
	}

	/**
	 * Returns the matching {@link AirTemperatureType} enum for the implementation.
	 *
	 * @return the {@code AirTemperature} type representing the implementation
	 */
	public abstract AirTemperatureType getType();

	/**
	 * Updates the values of the {@code TemperatureTimeSeriesMethod}.
	 */
	public abstract void update();

	public boolean isSpatial() {
		return false;
	}

	protected String getLapseRateName() {
		return getOwner().getName();
	}

	/**
	 * Get the time series for recording the observed temperature values.
	 *
	 * @return the time series for recording the observed temperature values
	 */
	public SimulationTimeSeries getAirTemperatureSeries() {
		// Series are created lazily on first access, in degrees C with conversion to degrees F.
		if (airTemperatureSeries == null) {
			airTemperatureSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
			airTemperatureSeries.setRecordType(SeriesKind.AIR_TEMPERATURE);
		}
		return airTemperatureSeries;
	}

	/**
	 * Whether the method holds a named air temperature series of its own, filled for the run; the
	 * gridded method reads such a series in place of the grid.
	 */
	public boolean hasTimeSeries() {
		return seriesFilled && getAirTemperatureSeries().getPathname() != null;
	}

	void setSeriesFilled(boolean filled) {
		seriesFilled = filled;
	}

	protected SimulationTimeSeries getDailyAverageSeries() {
		if (dailyAverageSeries == null) {
			dailyAverageSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
			dailyAverageSeries.setRecordType(SeriesKind.DAILY_AVERAGE_TEMPERATURE);
		}
		return dailyAverageSeries;
	}

	protected SimulationTimeSeries getDailyMinimumSeries() {
		if (dailyMinimumSeries == null) {
			dailyMinimumSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
			dailyMinimumSeries.setRecordType(SeriesKind.DAILY_MINIMUM_TEMPERATURE);
		}
		return dailyMinimumSeries;
	}

	protected SimulationTimeSeries getDailyMaximumSeries() {
		if (dailyMaximumSeries == null) {
			dailyMaximumSeries = new DssRecord(DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true));
			dailyMaximumSeries.setRecordType(SeriesKind.DAILY_MAXIMUM_TEMPERATURE);
		}
		return dailyMaximumSeries;
	}

	/**
	 * Gets the current temperature value for a given timestep.
	 *
	 * @param t	the relevant {@code TimeStep}
	 * @return the current temperature value for a given timestep.
	 */
	public abstract double getAirTemperature(TimeStep t);

	/**
	 * Gets the minimum temperature value for a given timestep.
	 *
	 * @param t	the relevant {@code TimeStep}
	 * @return the minimum temperature value for a given timestep.
	 */
	public abstract double getMinimumTemperature(TimeStep t);

	/**
	 * Gets the maximum temperature value for a given timestep.
	 *
	 * @param t	the relevant {@code TimeStep}
	 * @return the maximum temperature value for a given timestep.
	 */
	public abstract double getMaximumTemperature(TimeStep t);

	/**
	 * Gets the daily minimum temperature value for a given date.
	 *
	 * @param d	the relevant {@code Date}
	 * @return daily minimum temperature value for a given date.
	 */
	public double getDailyMinimum(LocalDate d) {
		return getDailyMinimumSeries().getValueOnDate(d);
	}

	/**
	 * Gets the daily average temperature value for a given date.
	 *
	 * @param d	the relevant {@code Date}
	 * @return daily average temperature value for a given date.
	 */
	public double getDailyAverage(LocalDate d) {
		return getDailyAverageSeries().getValueOnDate(d);
	}

	/**
	 * Gets the average temperature value for a given timestep.
	 *
	 * @param t	the relevant {@code TimeStep}
	 * @return the average temperature value for a given timestep.
	 */
	public abstract double getAverageTemperature(TimeStep t);

	/**
	 * Gets the daily maximum temperature value for a given date.
	 *
	 * @param d	the relevant {@code Date}
	 * @return daily maximum temperature value for a given date.
	 */
	public double getDailyMaximum(LocalDate d) {
		return getDailyMaximumSeries().getValueOnDate(d);
	}

	/**
	 * Get the elevation basis of the temperatures.
	 *
	 * @return the elevation basis
	 */
	abstract double getElevationBasis();

	/**
	 * Get the latest lapse rate from the current {@code TemperatureTimeSeriesMethod} instance.
	 *
	 * @return the latest lapse rate for the current configuration
	 */
	public abstract double getLapseRateValue();

	/**
	 * Creates the lapse rate method.
	 *
	 * @param mode	the mode to create
	 */
	private TemperatureComponent createLapseRateMethod(LapseRateMode mode)
	{
		TemperatureComponent m;
		switch (mode)
		{
			case FIXED:
				m = new FixedLapseRateMethod(this);
				break;
			case NO_LAPSE_RATE:
				m = new NoLapseRateMethod(this);
				break;
			case UNDEFINED_LAPSE_RATE:
				throw new IllegalArgumentException("Lapse rate is undefined");
			default:
				throw new IllegalArgumentException("Unknown lapse rate method : " + mode);
		}
		return m;
	}

	/**
	 * Copies the lapse rate method.
	 *
	 * @param original	the lapse rate method to be copied
	 */
	private TemperatureComponent copyLapseRateMethod(TemperatureComponent original)
	{
		// A null original gives a null lapse method, which the null checks in the getters and
		// printParameters allow for.
		if (original == null)
			return null;

		LapseRateMode mode = original.getTemperatureMethod();
		TemperatureComponent m;
		switch (mode)
		{
			case FIXED:
				m = new FixedLapseRateMethod((FixedLapseRateMethod) original, this);
				break;
			case NO_LAPSE_RATE:
				// No-lapse methods hold no state, so a new one is created instead of copying the
				// original.
				m = new NoLapseRateMethod(this);
				break;
			case UNDEFINED_LAPSE_RATE:
				throw new IllegalArgumentException("Lapse rate is undefined");
			default:
				throw new IllegalArgumentException("Unknown lapse rate method : " + mode);
		}
		return m;
	}

	/**
	 * Get the currently set lapse rate method.
	 *
	 * @return the currently set lapse rate method
	 */
	public TemperatureComponent getLapseRateMethod()
	{
		return lapseMethod;
	}

	/**
	 * Set the lapse rate type to the passed mode.
	 *
	 * @param mode	the new type
	 */
	public void setLapseRateType(LapseRateMode mode) {
		// Setting the same mode returns early, which keeps the existing entries and sends no
		// listener notification.
		if (lapseMethod != null) {
			// don't change anything if the method isn't being changed
			if (lapseMethod.getTemperatureMethod().equals(mode))
				return;

			// this is a change
			lapseMethod.clearEntries();
			lapseMethod = null;
		}
		lapseMethod = createLapseRateMethod(mode);
		// After a change the method is invalidated and every LapseRateListener receives the new
		// mode.
		propagateLapseRate(lapseMethod.getTemperatureMethod());
	}

	/**
	 * Get the lapse rate.
	 *
	 * @return the lapse rate, or {@code NaN} if no lapse rate method is set
	 */
	double getLapseValue(TimeStep t) {
		// With NoLapseRateMethod the value is 0.0, so applyLapse returns v unchanged.
		if (lapseMethod != null)
			return lapseMethod.getValue();
		return Double.NaN;
	}

	/**
	 * Apply the lapse rate to a given temperature value.
	 *
	 * @param t			the current time step
	 * @param v			the temperature value
	 * @param e_target	the target elevation
	 * @param e_ref		the reference elevation
	 * @return the lapsed temperature, or {@code v} if any input is invalid
	 */
	double applyLapse(TimeStep t, double v, double e_target, double e_ref) {
		double lapseValue;
		double result = v;

		lapseValue = getLapseValue(t);
		if ( FileUtil.isValid(lapseValue) && FileUtil.isValid(e_target) && FileUtil.isValid(e_ref)){
			// The lapse value is per 1000 elevation units; for example a rate of -6.5 with a
			// target 500 above the reference lowers v by 3.25.
			result = v + ((lapseValue * (e_target - e_ref)) / 1000.);
		}
		return result;
	}


	/**
	 * Builds a fresh list, so listeners are called outside this lock and may change the listener
	 * set.
	 */
	private synchronized List<LapseRateListener> findLapseRateListeners()
	{
		List<LapseRateListener> listeners = new ArrayList<>();
		for (MetListener listener : getListeners())
		{
			if (listener instanceof LapseRateListener)
			{
				listeners.add((LapseRateListener) listener);
			}
		}
		return listeners;
	}

	private void propagateLapseRate(LapseRateMode newMode)
	{
		invalidate();
		for (LapseRateListener listener : findLapseRateListeners())
		{
			listener.onLapseRateChanged(newMode);
		}
	}

	/**
	 * Apply commands to the current method based on the input parsed lines.
	 *
	 * <p>A {@code LapseRateMethod} line sets the lapse rate type, and the remaining lines are
	 * passed to the new lapse rate method. Reading stops at the {@code EndAirTemperature}
	 * line.</p>
	 *
	 * @param lines	the input lines to apply
	 */
	public void applyCommands(List<ParsedLine> lines)
	{
		// suppress notifications
		setNotify(false);
		for (ParsedLine line : lines)
		{
			if (line.used)
				continue;

			if (line.key.equalsIgnoreCase("LapseRateMethod"))
			{
				// The lapse method reads the same list and marks its own lines as used, so this
				// loop skips them afterwards.
				setLapseRateType(LapseRateMode.fromInternalName(line.value));
				line.used = true;
				getLapseRateMethod().readProperties(lines);
			}
			else if (line.key.equalsIgnoreCase("EndAirTemperature"))
			{
				line.used = true;
				break;
			}
		}
		// signal we want to be notified again
		setNotify(true);
	}

	/**
	 * Print the parameters for the {@code TemperatureTimeSeriesMethod} to the {@code out} stream.
	 *
	 * <p>This prints the type and the lapse rate method parameters.</p>
	 *
	 * @param out	the output stream to print the parameters
	 */
	@Override
	public int printParameters(PrintWriter out) {
		out.println();
		out.println("     Begin Air Temperature: " + getType().toString());

		TemperatureComponent temperatureComponent = getLapseRateMethod();
		if (temperatureComponent != null) {
			temperatureComponent.printParameters(out);
		}

		return 0;
	}

	/**
	 * Sets the string parts for the {@code SimulationTimeSeries}
	 *
	 * @param aPart	the a part
	 * @param bPart the b part
	 * @param fPart the f part
	 */
	public void setSeriesNames(String aPart, String bPart, String fPart) {
		if (!isSpatial()) {
			getAirTemperatureSeries().setLocation(aPart, bPart, DataUtil.getAirTemperatureCPart(), fPart);
			getDailyAverageSeries().setLocation(aPart, bPart, DataUtil.getDailyAverageTemperatureCPart(), fPart);
			getDailyMinimumSeries().setLocation(aPart, bPart, DataUtil.getDailyMinimumTemperatureCPart(), fPart);
			getDailyMaximumSeries().setLocation(aPart, bPart, DataUtil.getDailyMaximumTemperatureCPart(), fPart);
		}

	}

	/**
	 * Sets the time windows for the {@code SimulationTimeSeries}
	 *
	 * @param startTime the start time
	 * @param endTime the end time
	 * @param intervalMinutes the time interval in minutes
	 */
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalMinutes) {
		if (!isSpatial()) {
			getAirTemperatureSeries().setTimeWindow(startTime, endTime, intervalMinutes);
			LocalDateTime startOfDayStart = startTime.toLocalDate().atStartOfDay();
			LocalDateTime startOfDayEnd = endTime.toLocalDate().atStartOfDay();
			// The daily window is widened to the next midnight when the end is past midnight; an
			// end of 10 Jan 06:00 gives a daily end of 11 Jan 00:00.
			if (endTime.isAfter(startOfDayEnd)) {
				startOfDayEnd = startOfDayEnd.plusDays(1);
			}
			getDailyAverageSeries().setTimeWindow(startOfDayStart, startOfDayEnd, 24 * 60);
			getDailyMinimumSeries().setTimeWindow(startOfDayStart, startOfDayEnd, 24 * 60);
			getDailyMaximumSeries().setTimeWindow(startOfDayStart, startOfDayEnd, 24 * 60);
			// The series are written in the unit system the method was built with (its order).
			getAirTemperatureSeries().setOutputUnitSystem(getOrder());
			getDailyAverageSeries().setOutputUnitSystem(getOrder());
			getDailyMinimumSeries().setOutputUnitSystem(getOrder());
			getDailyMaximumSeries().setOutputUnitSystem(getOrder());
		}
	}

	/**
	 * Get the time series associated with this implementation.
	 *
	 * @param recordBase the base pathname
	 * @return the {@code List} of the used time series
	 *
	 */
	public List<HmsTimeSeries> getTimeSeries(String recordBase) {
		List<HmsTimeSeries> result = new ArrayList<>();
		HmsTimeSeries airTemperatureSeries = getAirTemperatureSeries().getSeries();
		if (airTemperatureSeries != null) {
			result.add(airTemperatureSeries);
		}
		HmsTimeSeries dAverageSeries = getDailyAverageSeries().getSeries();
		if (dAverageSeries != null) {
			result.add(dAverageSeries);
		}
		HmsTimeSeries minimumSeries = getDailyMinimumSeries().getSeries();
		if (minimumSeries != null) {
			result.add(minimumSeries);
		}
		HmsTimeSeries maximumSeries = getDailyMaximumSeries().getSeries();
		if (maximumSeries != null) {
			result.add(maximumSeries);
		}
		return result;
	}

	public List<SeriesType> getTimeSeriesTypes() {
		List<SeriesType> result = new ArrayList<>();
		result.add(SeriesType.fromKind(SeriesKind.AIR_TEMPERATURE));
		result.add(SeriesType.fromKind(SeriesKind.DAILY_AVERAGE_TEMPERATURE));
		result.add(SeriesType.fromKind(SeriesKind.DAILY_MINIMUM_TEMPERATURE));
		result.add(SeriesType.fromKind(SeriesKind.DAILY_MAXIMUM_TEMPERATURE));
		return result;
	}

	/**
	 * Returns a string representation of the parameters.
	 *
	 * @return no parameters are returned for an {@code TemperatureTimeSeriesMethod}
	 */
	public String getParameterString() {
		return "";
	}

	/**
	 * Set the parameters for this {@code TemperatureTimeSeriesMethod}.
	 *
	 * @param params the parameters as a {@code String}
	 */
	@SuppressWarnings("UnusedParameters")
	public void setParameterString(String params) {

	}

	/** Sets the time that getStartTime reads back (the component's last-modified time). */
	public void setStartTime(HecTime time) {
		setLastModified(time);
	}

	public void setIndex(int index){
		getAirTemperatureSeries().applyOutputUnitSystem(index);
		getDailyAverageSeries().applyOutputUnitSystem(index);
		getDailyMinimumSeries().applyOutputUnitSystem(index);
		getDailyMaximumSeries().applyOutputUnitSystem(index);
	}

	// basin-weighted accumulation

	public void createBasinAccumulator() {
		accumulator  = new WeightedTemperatureAccumulator(this);
	}

	public void applyBasinAccumulator() {
		// Must be called before each round of addWeighted, because sums otherwise carry over
		// between time steps.
		accumulator.reset();
	}

	public void addBasin(BasinQuantities bQuantities) {
		// Calls to the accumulator need createBasinAccumulator first; otherwise the field is null
		// and throws.
		accumulator.addBasin(bQuantities);
	}

	public void noOp(TimeStep t) {
		accumulator.noOp(t);
	}

	public void addWeighted(BasinQuantities bQuantities) {
		accumulator.addWeighted(bQuantities);
	}

	public void applyWeights(TimeStep t) {
		accumulator.applyWeights(t);
	}
}
