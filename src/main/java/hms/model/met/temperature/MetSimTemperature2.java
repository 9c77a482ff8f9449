/*
 * Produces air temperature for a met model from two temperature grids, one of daily minimums and
 * one of daily maximums, by fitting an Akima spline through a day's extremes and reading it at
 * each time step. Grid days are read as one-day TimeWindow objects whose start is midnight plus
 * dayStartOffset, which resetCounts takes from the disaggregation settings. Each window is reused
 * while later calls ask for the same start and end, and loading a new window empties the
 * per-element cache tied to it. applyValues steps through the run to the project end, filling each
 * component's series and daily accumulators, while the getValue, getAverages, getMinimums and
 * getMaximums family serve single steps and prefer a component's filled series over the grids.
 * Setters for grid names, time-of-max method, pattern and disaggregation pass each change to
 * listening TemperatureSettings, and applyCommands reads these settings from parsed project lines.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.ChoiceParameter;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.PairedDataView;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeWindow;
import hms.model.data.TimestampTracker;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelListener;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.gridded.TimeOfMaxTempMethod;
import hms.model.met.radiation.Sol;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class MetSimTemperature2 extends AirTemperatureMethod {
    /**
     * Template for the disaggregation choice; both constructors build their own ChoiceParameter
     * from a template or a source instead of editing this shared instance.
     */
    private static final ChoiceParameter defaultDisaggregation =
            new ChoiceParameter(MetSimTemperatureParameter.TEMPORAL_DISAGGREGATION_METHOD, DisaggregationMethod.BOHN_2013);
    private static final ChoiceParameter defaultTimeOfMaxMethod =
            new ChoiceParameter(MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE_METHOD, TimeOfMaxTempMethod.FIXED_VALUE);
    /**
     * Template for the fixed time of maximum in minutes, built with the numbers 0 and 24 * 60
     * (1440, the minutes in a day); it is the only entry of PARAMETERS, so findParameter and
     * fromName can only return copies of this parameter.
     */
    private static final ModelParameter timeOfMaxParamDefault =
            new ModelParameter(MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE, new ParameterValue(0, 24 * 60, 1, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));
    /**
     * Template for the pattern name used by the annual-pattern time-of-max method; the first
     * constructor copies it into patternParam.
     */
    private static final TextParameter timeOfMaxPatternDefault =
            new TextParameter(MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN);
    private static final List<Parameter<?>> PARAMETERS = List.of(timeOfMaxParamDefault);
    /**
     * Time shift applied to the grids; its computeMinutes result becomes dayStartOffset. It starts
     * as a no-shift setting and is replaced whole by setDisaggregationSettings or applyCommands.
     */
    private TimeShiftMethod disaggregationSettings;
    /**
     * Minutes added to midnight to start each grid day window, assigned only in resetCounts, so a
     * new instance uses 0 until a compute is set up. Example: 360 makes a day run from 06:00 to
     * 06:00 the next day.
     */
    private int dayStartOffset;

    private DisaggregationMethod disaggregationMethod;
    private final ChoiceParameter disaggregationParam;

    private String minTemperatureGridName;
    private String maxTemperatureGridName;

    /**
     * Listeners over the named grids, created only when the registry finds a temperature grid of
     * that name; reset and the name setters release them.
     */
    private GridModelListener minTemperatureGrid;
    private GridModelListener maxTemperatureGrid;
    /**
     * Taken only by the two grid-name getters, inside their synchronized bodies.
     */
    private final ReentrantLock lock;

    /**
     * Cell index lookups for the minimum and maximum grids, built lazily from each grid's indexer;
     * volatile so the unsynchronized first read in getCellIndexCache and getMaxCellIndexCache sees
     * a cache assigned by another thread.
     */
    private volatile CellIndexCache minGridCache;
    private volatile CellIndexCache maxGridCache;

    /**
     * The current one-day windows, each reused until a call asks for a different start or end
     * time: minWindow and maxWindow for the step's own day, shiftedMinWindow for the following day
     * and previousDayWindow for the day before.
     */
    private TimeWindow minWindow;
    private TimeWindow maxWindow;
    private TimeWindow shiftedMinWindow;
    private TimeWindow previousDayWindow;
    /**
     * Daily means keyed by day of year, then by element; getAverages clears the map whenever a new
     * day appears, so it holds at most one day at a time.
     */
    private final Map<Integer, Map<Element2, Double>> dailyMeanCache = new HashMap<>();
    /**
     * Per-element values for the window currently loaded; each map is cleared when its matching
     * window is rebuilt, so an entry is valid only for that window's day.
     */
    private final Map<Element2, Double> minCache = new HashMap<>();
    private final Map<Element2, Double> nextDayMinCache = new HashMap<>();
    private final Map<Element2, Double> maxCache = new HashMap<>();
    private final Map<Element2, Double> previousDayMaxCache = new HashMap<>();

    /**
     * Mirrors the choice held in timeOfMaxParam; setTimeOfMaxMethod changes the two together.
     */
    private TimeOfMaxTempMethod timeOfMaxMethod;
    private final ChoiceParameter timeOfMaxParam;
    private final ModelParameter timeOfMaxValueParam;

    /**
     * Pattern resolved by getPatternData and kept until reset sets it back to null; patternHolder
     * is the listener attached to the pattern's data.
     */
    private AnnualPatternData annualPatternData;
    private TextParameter patternParam;
    private PairedDataView patternHolder;

    /**
     * Starts with no grids, a no-shift disaggregation, the BOHN_2013 method and a fixed time of
     * maximum; each parameter is built from its static template.
     */
    MetSimTemperature2(MetModel metModel) {
        super(metModel);
        lock = new ReentrantLock();
        disaggregationSettings = TimeShiftMethod.create(TimeShiftType.NONE);
        disaggregationMethod = DisaggregationMethod.BOHN_2013;
        disaggregationParam = new ChoiceParameter(defaultDisaggregation);
        minTemperatureGrid = null;
        maxTemperatureGrid = null;
        timeOfMaxMethod = TimeOfMaxTempMethod.FIXED_VALUE;
        timeOfMaxParam = new ChoiceParameter(defaultTimeOfMaxMethod);
        timeOfMaxValueParam = new ModelParameter(timeOfMaxParamDefault);
        patternParam = new TextParameter(timeOfMaxPatternDefault);
    }

    /**
     * Copies settings from source but builds its own grid listeners by looking the names up again,
     * so a grid missing from the registry leaves that listener null. disaggregationSettings is
     * shared by reference; caches, windows, pattern data and dayStartOffset are not taken from
     * source and start empty or zero.
     */
    MetSimTemperature2(MetSimTemperature2 source, MetModel comp){
        super(source,comp);
        lock = new ReentrantLock();
        disaggregationSettings = source.disaggregationSettings;
        disaggregationMethod = source.disaggregationMethod;
        disaggregationParam = new ChoiceParameter(source.disaggregationParam);
        minTemperatureGridName = source.minTemperatureGridName;
        maxTemperatureGridName = source.maxTemperatureGridName;
        if(minTemperatureGridName != null && !minTemperatureGridName.isEmpty()){
            CropGrid minGrid = ProjectDataRegistry.getGridData().getElementFor(minTemperatureGridName, DataType.TEMPERATURE);
            if ( minGrid != null ) {
                minTemperatureGrid = createGridSeries(minGrid);
            }
        }
        if(maxTemperatureGridName != null && !maxTemperatureGridName.isEmpty()){
            CropGrid maxGrid = ProjectDataRegistry.getGridData().getElementFor(maxTemperatureGridName, DataType.TEMPERATURE);
            if ( maxGrid != null ) {
                maxTemperatureGrid = createGridSeries(maxGrid);
            }
        }
        timeOfMaxMethod = source.timeOfMaxMethod;
        timeOfMaxParam = new ChoiceParameter(source.timeOfMaxParam);
        timeOfMaxValueParam = new ModelParameter(source.timeOfMaxValueParam);
        patternParam = new TextParameter(source.patternParam);
    }

    /**
     * Reset method for the AirTemperatureMethod. Clears the cached values and
     * releases the grid and pattern listeners.
     */
    @Override
    public void reset() {
        // Empties every per-element and per-day cache and both cell index caches, then releases
        // both grid listeners and detaches the pattern listener; annualPatternData is set to null
        // so the next getPatternData call resolves the pattern again. The window fields are left
        // as they are.
        super.reset();
        if (minGridCache != null)
            minGridCache.clearCache();
        if (maxGridCache != null)
            maxGridCache.clearCache();
        dailyMeanCache.clear();
        minCache.clear();
        previousDayMaxCache.clear();
        maxCache.clear();
        nextDayMinCache.clear();

        if (minTemperatureGrid != null)
            minTemperatureGrid.release();
        if (maxTemperatureGrid != null)
            maxTemperatureGrid.release();
        if (patternHolder != null)
            patternHolder.detach();
        annualPatternData = null;
    }

    private GridModelListener createGridSeries(CropGrid grid) {
        // Each grid gets its own TemperatureDataListener tied to this method.
        return new TemperatureDataListener(this, grid);
    }
    private void replacePattern(PairedData data) {
        // Detaches any earlier pattern listener before attaching a new one, so at most one is
        // held; data must be a TimestampTracker or the cast throws ClassCastException.
        Optional.ofNullable(patternHolder)
                .ifPresent(PairedDataView::detach);
        patternHolder = new TemperatureStoreListener(this, (TimestampTracker) data);
    }

    @Override
    public AirTemperatureType getTemperatureType() {
        return AirTemperatureType.METSIM_TEMPERATURE;
    }

    @Override
    public boolean isInterpolated() {
        return false;
    }

    @Override
    public boolean isDefined2() {
        return true;
    }

    /**
     * Creates a new temperature component for the given met component.
     *
     * @return the new component
     */
    @Override
    public synchronized TemperatureTimeSeriesMethod createMet(MetComponent comp) {
        // The component created is of the related MetSimTemperature type and takes the model's
        // data sources.
        TemperatureTimeSeriesMethod component = new MetSimTemperature(comp,getUnitSystem());
        component.setDataSource(getModel().getDataSources());
        return component;
    }

    @Override
    public synchronized TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod source, MetComponent comp) {
        // source must be a MetSimTemperature or the cast throws; the copy is renamed after comp.
        TemperatureTimeSeriesMethod compCopy = new MetSimTemperature((MetSimTemperature)source, comp);
        compCopy.setName(comp.getName());
        return compCopy;
    }

    /**
     * Checks the temperature grids and the time of maximum temperature
     * settings before a compute. The returned value is added to the
     * count of errors found by the superclass.
     *
     * @param comps Components to perform any count validations.
     * @return a count of the errors related to this initialization.
     */
    @Override
    public int sumCounts(List<? extends MetComponent> comps) {
        // Each missing or unusable setting adds one to count and reports its own message; the
        // superclass count is added last, after all checks here.
        int count = 0;
        String minGridName = getMinTemperatureGridName();
        // A null or empty name is one error, and no grid lookup is tried for it.
        if ( (minGridName == null) || (minGridName.length() == 0) ) {
            ++count;
            report(24375, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else {
            TimeStamp minGrid = getMinGrid();
            if ( minGrid == null ) {
                ++count;
                report(24376, new Object[]{minGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            else if ( !minGrid.isStoredLocally() ) {
                ++count;
                report(24377, new Object[]{minGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        String maxGridName = getMaxTemperatureGridName();
        if ( (maxGridName == null) || (maxGridName.length() == 0) ) {
            ++count;
            report(24378, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else {
            TimeStamp maxGrid = getMaxGrid();
            if ( maxGrid == null ) {
                ++count;
                report(24379, new Object[]{maxGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            else if ( !maxGrid.isStoredLocally() ) {
                ++count;
                report(24377, new Object[]{maxGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        // Only the active time-of-max method is checked: a fixed value must be defined and have a
        // zero count, while a pattern must resolve and hold data.
        if ( timeOfMaxMethod == TimeOfMaxTempMethod.FIXED_VALUE ) {
            // check TimeOfMaxDailyTemperature
            Object[] args = {getModel().getName()};
            ParameterValue timeOfMaxValue = getTimeOfMaxParamValue();
            if (!timeOfMaxValue.isDefined()) {
                report(24380, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            }
            else if (timeOfMaxValue.getCount() != 0) {
                report(24381, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            }
        }
        else if ( timeOfMaxMethod == TimeOfMaxTempMethod.ANNUAL_PATTERN ) {
            // check TimeOfMaxDailyTemperaturePattern
            String patternName = getTimeOfMaxPattern();
            AnnualPatternData patternData = getPatternData();
            if (patternData == null) {
                report(24382, new Object[] { patternName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            }
            else {
                // The pattern's own error count is added, then its pairs are read; a lastDefined
                // result below 1 is reported as one more error.
                count += patternData.countErrors();
                HecTimeArray pairDateTimes = new HecTimeArray();
                HecDoubleArray pairValues = new HecDoubleArray();
                patternData.readData(pairDateTimes, pairValues);
                int numberValid = pairValues.lastDefined();
                if (numberValid < 1) {
                    report(24383, new Object[] { patternName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++count;
                }
            }
        }
        count += super.sumCounts(comps);
        return count;
    }

    @Override
    public void resetCounts(List<? extends MetComponent> comps) {
        // The offset is fixed here, before any window is built for the run, from the
        // disaggregation settings and the max grid; resetDisaggregation then only reports the
        // shift as a note.
        super.resetCounts(comps);
        dayStartOffset = getTemperatureDisaggregation();
        resetDisaggregation();
    }

    /**
     * Calculates the temperature time series of the components from the
     * minimum and maximum temperature grids.
     * <p>
     * Updates the component's values of minimum, average, maximum
     * temperatures.
     * @param comps the components to compute
     * @param methodName the name of the method
     * @param componentTypes component types that are computed without checking for data
     */
    @Override
    public void applyValues(List<? extends MetComponent> comps, String methodName, Set<MetComponentType2> componentTypes) {
        List<? extends MetComponent> compList;
        // Components whose type is in componentTypes are all computed; for other types only those
        // that selectUnflagged returns.
        if (componentTypes.contains(getComponentType())) {
            compList = new ArrayList<>(comps);
        } else {
            compList = selectUnflagged(comps);
        }
        if (compList.isEmpty()) {
            return;
        }

        // Exit without computing method if we are partway into simulation
        Project2 project = getProject();
        // When the project already has an execution time later than the latest time of the list,
        // the run is partway through and nothing is recomputed; the same test is repeated per
        // component below so each one already past is skipped.
        HecTime currentRun = project.getExecutionTime();
        if (currentRun.isDefined()) {
            HecTime startTime = getLatestTime(compList);
            if (currentRun.greaterThan(startTime)) {
                return;
            }
        }

        // Daily accumulators keyed by each component's temperature method.
        Map<TemperatureTimeSeriesMethod, DailyTemperatureAccumulator> dailyAccumulatorMap = new HashMap<>();
        // Each state's index counts missing steps for one component; the accumulator map uses the
        // same method object as key, so lookups by state.element find it.
        List<TemperatureState> methodList = new ArrayList<>();
        List<MetComponent> comp1List = new ArrayList<>();
        for (MetComponent comp : compList) {
            comp1List.clear();
            comp1List.add(comp);
            if (currentRun.isDefined()) {
                HecTime startTime = getLatestTime(comp1List);
                if (currentRun.greaterThan(startTime)) {
                    continue;
                }
            }
            TemperatureTimeSeriesMethod tempComp = comp.getTemperatureMethod();
            methodList.add(new TemperatureState(tempComp));
            dailyAccumulatorMap.put(tempComp, new DailyTemperatureAccumulator(tempComp));
        }

        // Steps run from TimeStep.from(project) up to, but not including, the project end time;
        // currentDay tracks the date so daily accumulators are flushed when it changes.
        LocalDateTime endDateTime = project.getEndTime().getLocalDateTime();
        TimeStep timeStep = TimeStep.from(project);
        LocalDate currentDay = timeStep.getDate();
        while (timeStep.getDateTime().isBefore(endDateTime)) {
            TimeWindow currentMinWindow = getMinWindowFor(timeStep);
            TimeWindow currentMaxWindow = getMaxWindowFor(timeStep);
            // When either window is null, every component gets -Float.MAX_VALUE at the step
            // shifted by dayStartOffset and the step adds one to its missing count.
            if (currentMinWindow == null || currentMaxWindow == null) {
                TimeStep newTimeStep = timeStep.atOffset(dayStartOffset);
                for (TemperatureState temperatureState : methodList) {
                    ++temperatureState.index;
                    temperatureState.element.getAirTemperatureSeries().setValueAfter(newTimeStep, -Float.MAX_VALUE);
                }
            } else {
                int count = 0;
                for (TemperatureState methodState : methodList) {
                    DailyTemperatureAccumulator accumulator = dailyAccumulatorMap.get(methodState.element);
                    Element2 elem = methodState.element.getMet().getHydrologicModel();
                    // Only named elements are looked up in the cell caches; unnamed ones are
                    // counted, and once all components of the step are tried the count is reported
                    // and the compute stops with an exception.
                    if (elem.hasName()) {
                        int[] minIndices = getCellIndexCache().getIndices(elem);
                        int[] maxIndices = getMaxCellIndexCache().getIndices(elem);
                        // These read the fields minWindow and maxWindow, which the getMinWindowFor
                        // and getMaxWindowFor calls above loaded for this step's day.
                        double min = minWindow.averageValues(minIndices);
                        double max = maxWindow.averageValues(maxIndices);
                        double value = interpolateValue(min, max, timeStep, elem);
                        // An undefined value is still stored and accumulated, but adds one to the
                        // component's missing count.
                        if (!FileUtil.isDefinedValue(value)) {
                            ++methodState.index;
                        }
                        methodState.element.getAirTemperatureSeries().setValueAfter(timeStep, value);
                        accumulator.addValue(value);
                    } else {
                        report(25400, new Object[]{elem.getBasin().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++count;
                    }
                }
                if (count > 0) {
                    report(25401, new Object[]{Integer.toString(count)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException2();
                }
            }
            timeStep = timeStep.next();
            // Crossing into a new date flushes the finished day from every accumulator before
            // currentDay moves on; with hourly steps, the step from 23:00 to 00:00 flushes the day
            // that just ended.
            if (timeStep.getDate().isAfter(currentDay)) {
                for (TemperatureState state : methodList) {
                    DailyTemperatureAccumulator accumulator = dailyAccumulatorMap.get(state.element);
                    accumulator.flushDay(currentDay);
                }
                currentDay = timeStep.getDate();
            }
        }

        // The last day never crosses a date boundary inside the loop, so it is flushed here.
        for (TemperatureState state : methodList) {
            DailyTemperatureAccumulator accumulator = dailyAccumulatorMap.get(state.element);
            accumulator.flushDay(currentDay);
        }

        // Check the stored timeseries and flush the temporary timeseries
        int numError = 0;
        // Missing counts become warnings when the model fills missing data with defaults and
        // errors otherwise; every series is compressed and marked filled either way, and marked
        // loaded only when its air temperature series is available.
        for (TemperatureState methodState : methodList) {
            if (methodState.index > 0) {
                Object[] args = {Integer.toString(methodState.index), methodState.element.getMet().getName()};
                if (getModel().isMissingDataToDefault()) {
                    report(25402, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    report(25402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++numError;
                }
            }
            TemperatureTimeSeriesMethod method = methodState.element;
            method.getAirTemperatureSeries().compress();
            method.getDailyAverageSeries().compress();
            method.getDailyMinimumSeries().compress();
            method.getDailyMaximumSeries().compress();
            method.setSeriesFilled(true);
            if (method.getAirTemperatureSeries().isAvailable()) {
                method.setLoaded(true);
            }
        }
        // All components are processed before the compute is stopped, so each one gets its own
        // message first.
        if (numError > 0) {
            report(25403, new Object[]{Integer.toString(numError)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
    }

    // Temperature at the step from a spline through the daily minimum and maximum temperatures.
    private double interpolateValue(double minGridValue, double maxGridValue, TimeStep currentStep, Element2 elem) {
        // Builds a new spline on each call from the day's extremes, the previous day's maximum and
        // the next day's minimum, then evaluates it at the step's minute of day; a step at 14:30
        // gives 870 minutes.
        LocalDateTime localDateTime = currentStep.getLocalDateTime();
        int day = localDateTime.getDayOfYear();

        // calculate minutes since midnight
        long minuteOfDay = Duration.between(currentStep.getDate().atStartOfDay(), currentStep.getLocalDateTime()).toMinutes();
        // Day of year wraps at the year end, so December 31 of a non-leap year gives 365 for today
        // and 1 for the next day.
        int nextDay = localDateTime.plusDays(1).getDayOfYear();
        double latitude = elem.getLabelY();
        double longitude = elem.getFromCanvasY();


        // Sunrise minutes for today and tomorrow place the minimum knots of the spline; the second
        // argument is passed as 0 for both.
        int sunriseMin = Sol.sunriseMinutes(day, 0, latitude, longitude);
        int nextSunrise = Sol.sunriseMinutes(nextDay, 0, latitude, longitude);
        int timeOfMax = getTimeOfMaxMinutes(currentStep);

        // Set up new Spline
        UnivariateFunction spline = createSpline(timeOfMax, getPreviousDayMax(elem, currentStep), sunriseMin, minGridValue, maxGridValue, nextSunrise, getNextDayMin(elem, currentStep));

        // Interpolate
        return spline.value(minuteOfDay);
    }

    /**
     * FIXED_VALUE uses the parameter's integer value; ANNUAL_PATTERN reads the pattern for the
     * step, falling back to 720 (noon) when no pattern resolves; any other method throws. The long
     * cast truncates toward zero, so 870.9 becomes 870, and toIntExact throws only if that exceeds
     * the int range.
     */
    private int getTimeOfMaxMinutes(TimeStep timeStep) {
        TimeOfMaxTempMethod method = getTimeOfMaxMethod();
        if (TimeOfMaxTempMethod.FIXED_VALUE.equals(method)) {
            return getTimeOfMaxParamValue().getIntValue();
        }
        if (TimeOfMaxTempMethod.ANNUAL_PATTERN.equals(method)) {
            AnnualPatternData patternData = getPatternData();
            return Math.toIntExact(
                    (long) patternMinutes(patternData, timeStep, 12 * 60));
        }
        throw new IllegalArgumentException("Invalid time to max daily temperature method: " + method);
    }

    private double patternMinutes(AnnualPatternData pattern, TimeStep timeStep, int fallback) {
        // A null pattern gives the fallback; otherwise the value is read with valueAt(timeStep,
        // 1).
        if (pattern == null) {
            return fallback;
        }
        return pattern.valueAt(timeStep, 1);
    }

    /**
     * Returns an interpolating spline
     *
     * @param timeOfMax the minutes after midnight at which the maximum temperature occurs
     * @param previousDayMaxTemperature the maximum temperature of the previous day
     * @param sunRiseMinutes the minutes after midnight at which sunrise occurs
     * @param sunriseTemperature the minimum temperature, reached at sunrise
     * @param maxTemperature the maximum temperature from the maxGrid
     * @param nextSunRise the minutes after midnight at which sunrise occurs on the next day
     * @param nextDayMinGridTemp the minimum temperature of the next day
     * @return the spline interpolator
     */
    UnivariateFunction createSpline(int timeOfMax, double previousDayMaxTemperature, int sunRiseMinutes,
                                           double sunriseTemperature, double maxTemperature,
                                           int nextSunRise, double nextDayMinGridTemp) {

        // Six knots span three days of minutes, from -1440 to 2880: the previous day's maximum
        // held flat from that day's start through its time of maximum, today's sunrise minimum,
        // today's maximum, tomorrow's sunrise minimum at 1440 plus sunrise, and that minimum held
        // to the end of tomorrow. Example: timeOfMax 900, sunrise 360 and next sunrise 362 give
        // knots -1440, -540, 360, 900, 1802, 2880.
        List<Integer> times = new ArrayList<>();
        List<Double> temperatures = new ArrayList<>();

        times.add(-24 * 60);
        temperatures.add(previousDayMaxTemperature);

        times.add(timeOfMax - 24 * 60);
        temperatures.add(previousDayMaxTemperature);

        times.add(sunRiseMinutes);
        temperatures.add(sunriseTemperature);

        times.add(timeOfMax);
        temperatures.add(maxTemperature);

        times.add(24 * 60 + nextSunRise);
        temperatures.add(nextDayMinGridTemp);

        times.add(2 * 24 * 60);
        temperatures.add(nextDayMinGridTemp);

        double[] minutes = times.stream().mapToDouble(Integer::intValue).toArray();
        double[] temp = temperatures.stream().mapToDouble(Double::doubleValue).toArray();
        // Akima interpolation needs strictly increasing knot times, so timeOfMax must exceed both
        // 0 and sunrise and stay below 1440 plus either sunrise; equal or reversed times make
        // interpolate throw. The spline covers only -1440 to 2880, and interpolateValue passes
        // minutes 0 to 1439.
        UnivariateInterpolator interpolator = new AkimaSplineInterpolator();
        return interpolator.interpolate(minutes, temp);
    }


    /**
     * An equal name changes nothing; otherwise the old listener is released, a new one is attached
     * only if the registry holds a temperature grid of that name, and each listening
     * TemperatureSettings is told through onNameChanged. Windows and cell index caches are not
     * touched here.
     */
    public synchronized void setMinTemperatureGridName(String minTemperatureGridName) {
        if (Objects.equals(this.minTemperatureGridName, minTemperatureGridName)) {
            return;
        }
        this.minTemperatureGridName = minTemperatureGridName;
        if(minTemperatureGrid != null){
            minTemperatureGrid.release();
        }
        CropGrid minGrid = ProjectDataRegistry.getGridData().getElementFor(minTemperatureGridName, DataType.TEMPERATURE);
        if ( minGrid != null ) {
            minTemperatureGrid = createGridSeries(minGrid);
        }
        propagateMinGridName(minTemperatureGridName);
    }

    /**
     * Same steps as the minimum setter, but listeners are told through onUnitChanged.
     */
    public synchronized void setMaxTemperatureGridName(String maxTemperatureGridName) {
        if (Objects.equals(this.maxTemperatureGridName, maxTemperatureGridName)) {
            return;
        }
        this.maxTemperatureGridName = maxTemperatureGridName;
        if(maxTemperatureGrid != null){
            maxTemperatureGrid.release();
        }
        CropGrid maxGrid = ProjectDataRegistry.getGridData().getElementFor(maxTemperatureGridName, DataType.TEMPERATURE);
        if ( maxGrid != null ) {
            maxTemperatureGrid = createGridSeries(maxGrid);
        }
        propagateMaxGridName(maxTemperatureGridName);
    }

    /**
     * Synchronized on this and also taken under lock.
     */
    public synchronized String getMinTemperatureGridName() {
        lock.lock();
        try{
            return minTemperatureGridName;
        }finally{
            lock.unlock();
        }
    }

    public synchronized String getMaxTemperatureGridName() {
        lock.lock();
        try{
            return maxTemperatureGridName;
        }finally{
            lock.unlock();
        }
    }

    /**
     * An unchanged method returns early; otherwise the field and the choice parameter are set
     * together and each TemperatureSettings gets the new method through onEvent.
     */
    public void setTimeOfMaxMethod(TimeOfMaxTempMethod method) {
        if (timeOfMaxMethod == method)
            return;
        timeOfMaxMethod = method;
        timeOfMaxParam.setValue(method);
        updateMethod();
    }

    private void setTimeOfMaxMethodName(String name) {
        // fromString decides how the text maps to a method.
        this.setTimeOfMaxMethod(TimeOfMaxTempMethod.fromString(name));
    }

    private void updateMethod() {
        this.getMethods().stream()
                .filter(TemperatureSettings.class::isInstance)
                .map(TemperatureSettings.class::cast)
                .forEach(s->s.onEvent(timeOfMaxMethod));
    }

    /**
     * Same effect as setTimeOfMaxValue: the text goes to setParameter on the time-of-max value
     * parameter.
     */
    public synchronized void setTimeOfMaxParam(String param) {
        setParameter(timeOfMaxValueParam, param);
    }

    /**
     * Sets the annual pattern used when the time of maximum temperature
     * method is TimeOfMaxTempMethod.ANNUAL_PATTERN.
     *
     * @param patternName name of the annual pattern
     */
    public synchronized void setTimeOfMaxPattern(String patternName) {
        // A false result from setText stops here with no notification; otherwise the old listener
        // is dropped, a new one is attached if the registry holds a parameter-value pattern of
        // that name, and listeners get the stored text through onTitleChanged. annualPatternData
        // is not cleared here, so a pattern already resolved by getPatternData stays in use until
        // reset.
        if (!patternParam.setText(patternName))
            return;
        if(patternHolder != null) {
            patternHolder.detach();
            patternHolder = null;
        }
        AnnualPatternData pData = ProjectDataRegistry.getAnnualPatternData(patternName, PairedDataType.PARAMETER_VALUE_PATTERN);
        if (pData != null) {
            replacePattern(pData);
        }
        updatePattern(patternParam.getText());
    }

    private void updatePattern(String patternName) {
        this.getMethods().stream()
                .filter(TemperatureSettings.class::isInstance)
                .map(TemperatureSettings.class::cast)
                .forEach(s->s.onTitleChanged(patternName));
    }

    public synchronized void setTimeOfMaxValue(String timeOfMaxValueStr) {
        setParameter(timeOfMaxValueParam, timeOfMaxValueStr);
    }

    /**
     * Set the Temporal disaggregation method.
     * @param method disaggregation method
     */
    public void setDisaggregationMethod(DisaggregationMethod method) {
        // An equal method returns early; otherwise the choice parameter is updated and each
        // TemperatureSettings gets the method through onStateChanged.
        if (Objects.equals(disaggregationMethod, method)) {
            return;
        }
        disaggregationMethod = method;
        disaggregationParam.setValue(method);
        updateDisaggregation();
    }

    private void setDisaggregationMethodName(String methodName) {
        setDisaggregationMethod(DisaggregationMethod.fromDisplayString(methodName));
    }

    private void updateDisaggregation() {
        List<TemperatureSettings> subbasinList = this.getMethods().stream()
                .filter(TemperatureSettings.class::isInstance)
                .map(TemperatureSettings.class::cast)
                .toList();
        for (TemperatureSettings subbasin : subbasinList) {
            subbasin.onStateChanged(disaggregationMethod);
        }
    }

    @Override
    protected void parameterModified(Parameter<?> param) {
        // The casts require a ParameterValue value and a MetSimTemperatureParameter key; the value
        // is copied once and that copy goes to every listener, but only for the
        // TIME_OF_MAX_DAILY_TEMPERATURE key.
        ParameterValue paramValue = new ParameterValue((ParameterValue) param.getValue());
        MetSimTemperatureParameter parameterType = (MetSimTemperatureParameter) param.getKey();
        List<TemperatureSettings> subbasinList = this.getMethods().stream()
                .filter(TemperatureSettings.class::isInstance)
                .map(TemperatureSettings.class::cast)
                .toList();
        for (TemperatureSettings subbasin : subbasinList) {
            if (parameterType == MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE) {
                subbasin.onValueChanged(paramValue);
            }
        }
    }

    /**
     * Sets the time shift settings applied to the temperature grids.
     *
     * @param settings disaggregation settings
     */
    public synchronized void setDisaggregationSettings(TimeShiftMethod settings) {
        // An equal setting returns early; a new one goes to listeners through onDataChanged.
        // dayStartOffset does not change until the next resetCounts.
        if (disaggregationSettings.equals(settings)) {
            return;
        }
        disaggregationSettings = settings;
        refreshDisaggregation();
    }

    public TimeShiftType getDisaggregationKind() {
        return disaggregationSettings.getMethod();
    }

    public synchronized int getTemperatureDisaggregation() {
        // The minutes come from the settings, given the project and the max grid.
        return disaggregationSettings.computeMinutes(getProject(), getMaxGrid());
    }

    private LocalDateTime getMaxGridFirstTime() {
        // Requires the max grid to be found in the registry.
        return getMaxGrid().getFirstTime().toLocalDateTime();
    }

    private void resetDisaggregation() {
        // Zero minutes means no shift and no note. Minutes become whole hours by integer division,
        // so 90 becomes 1 and 150 becomes 2; the note gives the grid's first time and that time
        // moved back by those hours.
        int minutes = getTemperatureDisaggregation();
        if (minutes == 0) {
            return;
        }
        int hours = minutes / 60;
        LocalDateTime originalTime = getMaxGridFirstTime();
        LocalDateTime newTime = originalTime.minus(Duration.ofHours(hours));
        String dataTypeName = DataType.TEMPERATURE.getDisplayName();
        ErrorProcessor.notifyError(25660,
                new Object[]{dataTypeName, hours, originalTime, newTime},
                ErrorLevel.NOTE,
                ErrorDestination.DISPLAYLIST);
    }

    /**
     * Get the temperature at the given element.
     *
     * @param element the element to get the temperature at
     * @param step       the date and time to get the temperature
     * @return the temperature at the element
     */
    @Override
    public double getValue(Element2 element, TimeStep step) {
        TemperatureTimeSeriesMethod baseComp = findMethod(element.getBasin().getName());
        // A defined basin whose component's series was filled for the run uses that series. Only
        // otherwise are the grids read and interpolated.
        if (element.isBasinDefined() && baseComp.hasTimeSeries()) {
            return baseComp.getAirTemperature(step);
        }

        // Otherwise the step's windows are loaded and the element's cell averages from both grids
        // feed interpolateValue.
        TimeWindow currentMinWindow = getMinWindowFor(step);
        TimeWindow currentMaxWindow = getMaxWindowFor(step);

        return interpolateValue(currentMinWindow.averageValues(getCellIndexCache().getIndices(element)),
                currentMaxWindow.averageValues(getMaxCellIndexCache().getIndices(element)),
                step,
                element);
    }

    /**
     * Get the temperatures at the given elements.
     *
     * @param elements an array of elements to get the temperatures at
     * @param step        the time to get the temperature
     * @return an array of temperatures at the element following the input array
     */
    @Override
    public double[] getValues(Element2[] elements, TimeStep step) {
        // Each element is interpolated from its own minimum and maximum: a defined basin with a
        // filled series takes them from its component, any other element from the cell averages of
        // the step's windows. The min and max caches are neither read nor written here.
        double[] currentVals = new double[elements.length];
        Arrays.fill(currentVals, Double.NaN);
        double[] maxVals = new double[elements.length];
        Arrays.fill(maxVals, Double.NaN);
        double[] minVals = new double[elements.length];
        Arrays.fill(minVals, Double.NaN);

        // Both windows are loaded once before the loop, so every element reads the same day.
        TimeWindow currentMinWindow = getMinWindowFor(step);
        TimeWindow currentMaxWindow = getMaxWindowFor(step);

        for (int i = 0; i < elements.length; i++) {
            Element2 elem = elements[i];
            TemperatureTimeSeriesMethod baseComp = findMethod(elem.getBasin().getName());
            if (elem.isBasinDefined() && baseComp.hasTimeSeries()) {
                minVals[i] = baseComp.getMinimumTemperature(step);
                maxVals[i] = baseComp.getMaximumTemperature(step);
            }
            else {
                minVals[i] = currentMinWindow.averageValues(this.getCellIndexCache().getIndices(elem));
                maxVals[i] = currentMaxWindow.averageValues(this.getMaxCellIndexCache().getIndices(elem));
            }
            currentVals[i] = interpolateValue(minVals[i], maxVals[i], step, elem);
        }
        return currentVals;
    }

    /**
     * Get the average temperature for the given element.
     *
     * @param element the element to get the temperature at
     * @param step       the time to get the temperature
     * @return double
     */
    @Override
    public double getAverage(Element2 element, TimeStep step) {
        // Wraps the element in a one-entry array so it shares the daily mean cache with
        // getAverages.
        return this.getAverages(new Element2[]{element}, step)[0];
    }

    /**
     * Get the average temperatures at the given elements.
     *
     * @param elements an array of the elements to get the temperatures at
     * @param step        the time to get the temperature
     * @return an array of temperatures at the element following the input array
     */
    @Override
    public double[] getAverages(Element2[] elements, TimeStep step) {
        double[] averages = new double[elements.length];
        Arrays.fill(averages, Double.NaN);
        TimeWindow currentMinWindow = getMinWindowFor(step);
        TimeWindow currentMaxWindow = getMaxWindowFor(step);
        // An element's cached mean for the step's day of year is returned without recomputing; a
        // NaN entry is recomputed. When the day has no entry yet the whole map is emptied first.
        int step_day = step.getDate().getDayOfYear();
        for (int i = 0; i < elements.length; i++) {
            Element2 elem = elements[i];
            if (dailyMeanCache.containsKey(step_day)) {
                Map<Element2, Double> dailyMap = dailyMeanCache.get(step_day);
                if (dailyMap.containsKey(elem)) {
                    Double val = dailyMap.get(elem);
                    if (val != null && !Double.isNaN(val)) {
                        averages[i] = val;
                        continue;
                    }
                }
            } else {
                dailyMeanCache.clear();
            }
            TemperatureTimeSeriesMethod baseComp = findMethod(elem.getBasin().getName());
            if (elem.isBasinDefined() && baseComp.hasTimeSeries()) {
                averages[i] = baseComp.getAirTemperature(step);
            }
            else {
                // For grid cells the mean is the spline sampled each hour from 00:00 to 23:00 and
                // divided by 24; samples summing to 240 give 10.
                double tmpValue = 0.0d;
                TimeStep hourlyStep = TimeStep.of(step.getDate().atStartOfDay(), 60);
                double minTemp = currentMinWindow.averageValues(getCellIndexCache().getIndices(elem));
                double maxTemp = currentMaxWindow.averageValues(getMaxCellIndexCache().getIndices(elem));
                for (int j = 0; j < 24; j++) {
                    tmpValue += interpolateValue(minTemp, maxTemp, hourlyStep, elem);
                    hourlyStep = hourlyStep.next();
                }
                averages[i] = tmpValue / 24d;
            }
            // The result is stored whether it came from the component or the grids.
            if (dailyMeanCache.containsKey(step_day)) {
                dailyMeanCache.get(step_day).put(elem, averages[i]);
            } else {
                Map<Element2, Double> oneValue = new HashMap<>();
                oneValue.put(elem, averages[i]);
                dailyMeanCache.put(step_day, oneValue);
            }
        }
        return averages;
    }

    /**
     * Get the minimum temperature for the given element.
     *
     * @param element the element to get the temperature at
     * @param step       the time to get the temperature
     * @return the minimum temperature at the element.
     */
    @Override
    public double getMinimum(Element2 element, TimeStep step) {
        TemperatureTimeSeriesMethod baseComp = findMethod(element.getBasin().getName());
        if (element.isBasinDefined() && baseComp.hasTimeSeries()) {
            return baseComp.getMinimumTemperature(step);
        }

        // The window is fetched before the cache is read because loading a new day's window clears
        // minCache; reading the cache first could return the previous day's value.
        TimeWindow currentMinWindow = getMinWindowFor(step);
        if (minCache.containsKey(element) && !Double.isNaN(minCache.get(element))) {
            return minCache.get(element);
        }
        double val = currentMinWindow.averageValues(getCellIndexCache().getIndices(element));
        minCache.put(element, val);
        return val;
    }

    /**
     * Get the minimum temperatures at the given elements.
     *
     * @param elements an array of elements to get the temperatures
     * @param step        the time to get the temperature
     * @return an array of minimum temperatures at the element following the input array
     */
    @Override
    public double[] getMinimums(Element2[] elements, TimeStep step) {
        double[] minVals = new double[elements.length];
        Arrays.fill(minVals, Double.NaN);
        // The window is loaded before the loop so its reload clears the cache first; a cached
        // entry, whether it came from a component or the grid, is kept for the rest of the
        // window's day.
        TimeWindow currentMinWindow = getMinWindowFor(step);
        for (int i = 0; i < elements.length; i++) {
            Element2 elem = elements[i];
            if (minCache.containsKey(elem)) {
                Double temp = minCache.get(elem);
                if (temp != null && !Double.isNaN(temp)) {
                    minVals[i] = temp;
                    continue;
                }
            }
            TemperatureTimeSeriesMethod baseComp = findMethod(elem.getBasin().getName());
            if (elem.isBasinDefined() && baseComp.hasTimeSeries()) {
                minVals[i] = baseComp.getMinimumTemperature(step);
            } else {
                minVals[i] = currentMinWindow.averageValues(getCellIndexCache().getIndices(elem));
            }
            minCache.put(elem, minVals[i]);
        }
        return minVals;
    }

    private double getNextDayMin(Element2 elem, TimeStep step) {
        // Tomorrow's minimum comes from a separate window one day ahead, so reading it never
        // replaces minWindow; nextDayMinCache is cleared only when that window moves.
        TimeStep nextStep = step.plusMinutes(24*60);
        TimeWindow currentMinWindow = getShiftedMinWindowFor(nextStep);
        if (nextDayMinCache.containsKey(elem) && !Double.isNaN(nextDayMinCache.get(elem))) {
            return nextDayMinCache.get(elem);
        }
        double nextDayMin =  currentMinWindow.averageValues(getCellIndexCache().getIndices(elem));
        nextDayMinCache.put(elem, nextDayMin);
        return nextDayMin;
    }


    /**
     * Get the maximum temperature at the given element.
     *
     * @param element the element to get the temperature at
     * @param step       the time to get the temperature
     * @return double the maximum temperature at this element
     */
    @Override
    public double getMaximum(Element2 element, TimeStep step) {

        // Same order as getMinimum: the component wins for a defined basin, and the window is
        // fetched before the cache so a new day clears maxCache first.
        TemperatureTimeSeriesMethod baseComp = findMethod(element.getBasin().getName());
        if (element.isBasinDefined() && baseComp.hasTimeSeries()) {
            return baseComp.getMaximumTemperature(step);
        }
        TimeWindow currentMaxWindow = getMaxWindowFor(step);

        if (maxCache.containsKey(element) && !Double.isNaN(maxCache.get(element))) {
            return maxCache.get(element);
        }
        double val = currentMaxWindow.averageValues(getMaxCellIndexCache().getIndices(element));
        maxCache.put(element, val);
        return val;
    }

    /**
     * Get the maximum temperatures at the given elements.
     *
     * @param elements an array of elements to get the temperatures at
     * @param step        the time to get the temperature
     * @return an array of maximum temperatures at the element following the input array
     */
    @Override
    public double[] getMaximums(Element2[] elements, TimeStep step) {
        double[] maxVals = new double[elements.length];
        Arrays.fill(maxVals, Double.NaN);
        // Mirrors getMinimums against the maximum grid, its window and maxCache.
        TimeWindow currentMaxWindow = getMaxWindowFor(step);
        for (int i = 0; i < elements.length; i++) {
            Element2 elem = elements[i];
            if (maxCache.containsKey(elem)) {
                Double temp = maxCache.get(elem);
                if (temp != null && !Double.isNaN(temp)) {
                    maxVals[i] = temp;
                    continue;
                }
            }
            TemperatureTimeSeriesMethod baseComp = findMethod(elem.getBasin().getName());
            if (elem.isBasinDefined() && baseComp.hasTimeSeries()) {
                maxVals[i] = baseComp.getMaximumTemperature(step);
            } else {
                maxVals[i] = currentMaxWindow.averageValues(getMaxCellIndexCache().getIndices(elem));
            }
            maxCache.put(elem, maxVals[i]);
        }
        return maxVals;
    }

    private double getPreviousDayMax(Element2 elem, TimeStep step) {

        // The previous day's maximum is taken from the component when one covers the element and holds that day.
        // Otherwise it comes from the grid window for that date.
        LocalDate previousDay = step.getDate().minusDays(1);

        // The component is used only when its daily maximum for the previous date is defined;
        // otherwise the previous-day window and its own cache are used.
        TemperatureTimeSeriesMethod baseComp = findMethod(elem.getBasin().getName());
        if (elem.isBasinDefined() && baseComp.hasTimeSeries() && FileUtil.isDefinedValue(baseComp.getDailyMaximum(previousDay))) {
            return baseComp.getDailyMaximum(previousDay);
        }
        TimeWindow currentMaxWindow = getPreviousDayWindowFor(previousDay);

        if (previousDayMaxCache.containsKey(elem) && !Double.isNaN(previousDayMaxCache.get(elem))) {
            return previousDayMaxCache.get(elem);
        }
        double val = currentMaxWindow.averageValues(getMaxCellIndexCache().getIndices(elem));
        previousDayMaxCache.put(elem, val);
        return val;
    }

    @Override
    public int applyToBasins(List<Subbasin> basinElements, TimeStep timeStep) {
        // Only gridded subbasins contribute, each expanded into its cells; elements keeps the cell
        // order, so index i of each result array belongs to cells[i].
        BasinBase[] cells = basinElements.stream()
                .filter(Subbasin::isGridded)
                .map(Subbasin::getSubbasinList)
                .flatMap(Collection::stream)
                .toArray(BasinBase[]::new);
        Element2[] elements = Arrays.stream(cells)
                .map(BasinBase::getElement)
                .toArray(Element2[]::new);
        // The four lookups run in this order, so the day's windows are loaded by getValues before
        // the min and max caches are read.
        double[]
                temperatures = getValues(elements, timeStep),
                averages = getAverages(elements, timeStep),
                minimums = getMinimums(elements, timeStep),
                maximums = getMaximums(elements, timeStep);
        for (int i = 0; i < cells.length; i++) {
            BasinBase cell = cells[i];
            cell.setAirTemperature(temperatures[i]);
            cell.setAverageTemperature(averages[i]);
            cell.setTemperatureMin(minimums[i]);
            cell.setTemperatureMax(maximums[i]);
        }

        // Returns 1 on every call; non-gridded subbasins are left unchanged.
        return 1;
    }

    private TimeWindow getMinWindowFor(TimeStep step) {
        // Rebuilds only when the wanted start or end differs from the held window; with
        // dayStartOffset 0, a step on day D asks for D 00:00 to D+1 00:00, and later steps on D
        // reuse it.
        LocalDateTime current = step.getDate().atStartOfDay().plusMinutes(dayStartOffset);
        LocalDateTime next = current.plusDays(1);
        if (minWindow == null ||
                !minWindow.getStartTime().equals(current) ||
                !minWindow.getEndTime().equals(next)) {
            minCache.clear();
            TimeStamp minGrid = getMinGrid();
            // If the grid can't be found, return an empty window
            if (minGrid == null) {
                return TimeWindow.createEmpty();
            }
            LocalDateTime gridFirstTime = minGrid.getFirstTime().toLocalDateTime();
            LocalDateTime startTime;
            // Truncating to days gives midnight, so this only holds when current is midnight and
            // the grid starts later that same day; a grid starting at 06:00 is then read from
            // 06:00 to 06:00 the next day, while the window keeps the midnight bounds so the reuse
            // test still matches.
            if (gridFirstTime.isAfter(current) && gridFirstTime.truncatedTo(ChronoUnit.DAYS).equals(current)) {
                startTime = gridFirstTime;
            } else {
                startTime = current;
            }

            // Read one day of grids beginning at the window start time.
            FloatGrid series = minGrid.getGrid(startTime, startTime.plusDays(1), 2);
            // A null read stores an empty window in place of the grid series.
            if (series == null) {
                minWindow = TimeWindow.createEmpty();
            } else {
                minWindow = TimeWindow.builder()
                        .withSeries(series)
                        .withStartTime(current)
                        .withEndTime(next)
                        .build();
            }
        }

        return minWindow;
    }

    private TimeWindow getShiftedMinWindowFor(TimeStep step) {
        // Same steps as getMinWindowFor, but stored in shiftedMinWindow and clearing
        // nextDayMinCache, so today's and the next day's windows are held at once.
        LocalDateTime current = step.getDate().atStartOfDay().plusMinutes(dayStartOffset);
        LocalDateTime next = current.plusDays(1);
        if (shiftedMinWindow == null ||
                !shiftedMinWindow.getStartTime().equals(current) ||
                !shiftedMinWindow.getEndTime().equals(next)) {
            nextDayMinCache.clear();
            TimeStamp minGrid = getMinGrid();
            // If the grid can't be found, return an empty window
            if (minGrid == null) {
                return TimeWindow.createEmpty();
            }
            LocalDateTime gridFirstTime = minGrid.getFirstTime().toLocalDateTime();
            LocalDateTime startTime;
            if (gridFirstTime.isAfter(current) && gridFirstTime.truncatedTo(ChronoUnit.DAYS).equals(current)) {
                startTime = gridFirstTime;
            } else {
                startTime = current;
            }

            // Read one day of grids beginning at the window start time.
            FloatGrid series = minGrid.getGrid(startTime, startTime.plusDays(1), 2);
            if (series == null) {
                this.shiftedMinWindow = TimeWindow.createEmpty();
            } else {
                this.shiftedMinWindow = TimeWindow.builder()
                        .withSeries(series)
                        .withStartTime(current)
                        .withEndTime(next)
                        .build();
            }
        }

        return this.shiftedMinWindow;
    }

    private TimeWindow getMaxWindowFor(TimeStep step) {
        // Same steps as getMinWindowFor against the max grid, clearing maxCache when the window
        // moves.
        LocalDateTime current = step.getDate().atStartOfDay().plusMinutes(dayStartOffset);
        LocalDateTime next = current.plusDays(1);
        if (maxWindow == null ||
                !maxWindow.getStartTime().equals(current) ||
                !maxWindow.getEndTime().equals(next)) {
            maxCache.clear();
            TimeStamp maxGrid = getMaxGrid();
            // If the grid can't be found, return an empty window
            if (maxGrid == null) {
                return TimeWindow.createEmpty();
            }
            LocalDateTime gridFirstTime = maxGrid.getFirstTime().toLocalDateTime();
            LocalDateTime startTime;
            if (gridFirstTime.isAfter(current) && gridFirstTime.truncatedTo(ChronoUnit.DAYS).equals(current)) {
                startTime = gridFirstTime;
            } else {
                startTime = current;
            }

            // Read one day of grids beginning at the window start time.
            FloatGrid series = maxGrid.getGrid(startTime, startTime.plusDays(1), 2);
            if (series == null) {
                maxWindow = TimeWindow.createEmpty();
            } else {
                maxWindow = TimeWindow.builder()
                        .withSeries(series)
                        .withStartTime(current)
                        .withEndTime(next)
                        .build();
            }
        }

        return maxWindow;
    }

    private TimeWindow getPreviousDayWindowFor(LocalDate currentDay) {
        // Takes a date rather than a step; the late-start test uses the grid's last time instead
        // of its first, so the read starts late only when current is midnight and the grid's last
        // time falls later that same date.
        LocalDateTime current = currentDay.atStartOfDay().plusMinutes(dayStartOffset);
        LocalDateTime next = current.plusDays(1);
        if (previousDayWindow == null ||
                !previousDayWindow.getStartTime().equals(current) ||
                !previousDayWindow.getEndTime().equals(next)) {
            previousDayMaxCache.clear();
            TimeStamp maxGrid = getMaxGrid();
            // If the grid can't be found, return an empty window
            if (maxGrid == null) {
                return TimeWindow.createEmpty();
            }
            LocalDateTime gridLastTime = maxGrid.getLastTime().toLocalDateTime();
            LocalDateTime startTime;
            if (gridLastTime.isAfter(current) && gridLastTime.truncatedTo(ChronoUnit.DAYS).equals(current)) {
                startTime = gridLastTime;
            } else {
                startTime = current;
            }

            // Read one day of grids beginning at the window start time.
            FloatGrid series = maxGrid.getGrid(startTime, startTime.plusDays(1), 2);
            if (series == null) {
                previousDayWindow = TimeWindow.createEmpty();
            } else {
                previousDayWindow = TimeWindow.builder()
                        .withSeries(series)
                        .withStartTime(current)
                        .withEndTime(next)
                        .build();
            }
        }

        return previousDayWindow;
    }

    private CellIndexCache getCellIndexCache() {
        // Rebuilt when absent or no longer enabled; the rebuild runs under the lock on this and
        // the field is read again afterwards, so the caller gets the cache assigned last.
        // getMinGrid must find the grid here.
        CellIndexCache cache = minGridCache;
        if (cache == null || !cache.isEnabled()) {
            synchronized (this) {
                minGridCache = new CellIndexCache(getMinGrid().getIndexer());
            }
            return minGridCache;
        } else {
            return cache;
        }
    }

    private CellIndexCache getMaxCellIndexCache() {
        // Same steps as getCellIndexCache, built from the max grid's indexer.
        CellIndexCache cache = maxGridCache;
        if (cache == null || !cache.isEnabled()) {
            synchronized (this) {
                maxGridCache = new CellIndexCache(getMaxGrid().getIndexer());
            }
            return maxGridCache;
        } else {
            return cache;
        }
    }

    private TimeStamp getMinGrid() {
        // Looked up in the registry on every call by the current name, so renaming the grid
        // changes what later calls see.
        String minGridName = getMinTemperatureGridName();
        return ProjectDataRegistry.getGridData().getGridInfo(minGridName, DataType.TEMPERATURE);
    }


    private TimeStamp getMaxGrid() {
        String maxGridName = getMaxTemperatureGridName();
        return ProjectDataRegistry.getGridData().getGridInfo(maxGridName, DataType.TEMPERATURE);
    }

    public DisaggregationMethod getDisaggregationMethod() {
        return this.disaggregationMethod;
    }

    public TimeOfMaxTempMethod getTimeOfMaxMethod() {
        return timeOfMaxMethod;
    }

    public ParameterValue getTimeOfMaxParam() {
        // Returns a new ParameterValue built from the stored value, the same as
        // getTimeOfMaxParamValue.
        return getTimeOfMaxParamValue();
    }

    public synchronized ParameterValue getTimeOfMaxParamValue() {
        return new ParameterValue(timeOfMaxValueParam.getValue());
    }

    public synchronized String getTimeOfMaxPattern() {
        return patternParam.getText();
    }

    private AnnualPatternData getPatternData() {
        // Returns the remembered pattern without locking when it is set; otherwise, under the lock
        // on this, takes it from the attached listener if any, else from the registry. A null or
        // empty name leaves it null, and a null result is looked up again on the next call.
        AnnualPatternData retval = annualPatternData;
        if(retval != null)
            return retval;

        synchronized (this){
            String annualPatternName = this.getTimeOfMaxPattern();
            if (annualPatternName != null && !annualPatternName.isEmpty()) {
                if (patternHolder != null) {
                    annualPatternData = (AnnualPatternData) patternHolder.getPairedData();
                } else {
                    annualPatternData = ProjectDataRegistry.getAnnualPatternData(annualPatternName,
                            PairedDataType.PARAMETER_VALUE_PATTERN);
                }
            }
        }
        return annualPatternData;
    }

    @Override
    public int replaceDataCategories(String oldName, String newName, DataType dataType) {
        // Only temperature renames are handled; the maximum grid is checked first, so when both
        // names match oldName only the maximum is renamed by one call. Names are compared with the
        // collator from DataUtil, each rename adds one to the superclass count, and an empty
        // newName sets an empty name.
        int count = super.replaceDataCategories(oldName,newName,dataType);
        if(dataType.equals(DataType.TEMPERATURE)){
            if(DataUtil.getCollator().equals(oldName,getMaxTemperatureGridName())){
                if(!newName.isEmpty()){
                    setMaxTemperatureGridName(newName);
                }else{
                    setMaxTemperatureGridName("");
                }
                count++;
            }else if(DataUtil.getCollator().equals(oldName,getMinTemperatureGridName())){
                if(!newName.isEmpty()){
                    setMinTemperatureGridName(newName);
                }else{
                    setMinTemperatureGridName("");
                }
                count++;
            }else{
                return count;
            }
        }
        return count;
    }

    /**
     * Registers the temperature grids used by this method as data references.
     *
     * @param dataSource the data source to register to
     */
    @Override
    public void registerData(DataSource2 dataSource) {
        String minName = getMinTemperatureGridName();
        String maxName = getMaxTemperatureGridName();
        // Each non-empty grid name is added as a temperature GageReference, so two are added when
        // both names are set.
        if (minName != null && !minName.isEmpty()) {
            dataSource.addItem(new GageReference(dataSource, minName, DataType.TEMPERATURE));
        }
        if(maxName != null && !maxName.isEmpty()){
            dataSource.addItem(new GageReference(dataSource, maxName, DataType.TEMPERATURE));
        }
    }

    @Override
    public void loadRecords(DataSource2 dataSource) {
        // The superclass records are loaded before this method's grids are registered.
        super.loadRecords(dataSource);
        registerData(dataSource);
    }

    @Override
    public void applyCommands(List<ParsedLine> parsedLines) {
        // Notifications are off while properties are applied and set again after.
        setNotifyEnabled(false);
        readBaseProperties(parsedLines);
        // Lines already consumed by readBaseProperties are skipped. Keys are matched without regard to case.
        for (ParsedLine parsedLine : parsedLines) {
            if (parsedLine.used) {
                continue;
            }
            // Lines after the End line are left unused by this loop.
            if (parsedLine.key.compareToIgnoreCase("TemporalDisaggregationMethod") == 0) {
                setDisaggregationMethodName(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("MinimumTemperatureGridName")) {
                setMinTemperatureGridName(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("MaximumTemperatureGridName")) {
                setMaxTemperatureGridName(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("TimeOfMaxDailyTemperatureMethod")) {
                setTimeOfMaxMethodName(parsedLine.value);
                parsedLine.used = true;
            } else if (MetSimTemperatureParameter.fromInternalName(parsedLine.getKey()) == MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE) {
                setTimeOfMaxValue(parsedLine.value);
                parsedLine.used = true;
            } else if(MetSimTemperatureParameter.fromInternalName(parsedLine.getKey()) == MetSimTemperatureParameter.TIME_OF_MAX_DAILY_TEMPERATURE_PATTERN) {
                setTimeOfMaxPattern(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("End")) {
                parsedLine.used = true;
                break;
            }
        }
        // The time shift is read from the whole line list after the loop and replaces the settings
        // directly, without setDisaggregationSettings, so listeners get no onDataChanged here.
        disaggregationSettings = TimeShiftMethod.readFrom(parsedLines);
        setNotifyEnabled(true);
    }

    /**
     * Print the parameters of the air temperature method to the results
     * file.
     *
     * @param fptr printwriter for results
     * @return always 0
     */
    @Override
    public synchronized int printParameters(PrintWriter fptr) {
        // Output order: superclass lines, disaggregation choice, grid names when set, the
        // time-of-max method label, then the value or pattern for that method, the time shift, and
        // an End: line.
        super.printParameters(fptr);
        disaggregationParam.printValue(fptr);
        String minGridName = getMinTemperatureGridName();
        if ((minGridName != null) && !minGridName.isEmpty()) {
            fptr.println("     Minimum Temperature Grid Name: " + minGridName);
        }
        String maxGridName = getMaxTemperatureGridName();
        if ((maxGridName != null) && !maxGridName.isEmpty()) {
            fptr.println("     Maximum Temperature Grid Name: " + maxGridName);
        }

        fptr.println("     Time of Max Daily Temperature Method: " + timeOfMaxMethod.getLabel());

        if (timeOfMaxMethod == TimeOfMaxTempMethod.FIXED_VALUE){
            timeOfMaxValueParam.printSummary(fptr, true);
        } else if(timeOfMaxMethod == TimeOfMaxTempMethod.ANNUAL_PATTERN) {
            patternParam.writeTo(fptr);
        }

        disaggregationSettings.print(fptr);

        fptr.println("End:");
        return 0;
    }
    @Override
    public void setCount(int id) {

    }


    private List<TemperatureSettings> getSubbasins() {
        // Copies the listeners while holding the list's own lock, so the notifications that follow
        // run without it.
        List<TemperatureSettings> subbasins = new ArrayList<>();
        List<MetMethod> localList = getListeners();
        synchronized (localList) {
            for (var comp : localList) {
                if (comp instanceof TemperatureSettings sub) {
                    subbasins.add(sub);
                }
            }
        }
        return subbasins;
    }

    private void propagateMinGridName(String name) {
        // Each TemperatureSettings listener gets the new minimum grid name through onNameChanged.
        Iterator<TemperatureSettings> iter = getSubbasins().iterator();
        while (iter.hasNext()) {
            TemperatureSettings subbasin = iter.next();
            subbasin.onNameChanged(name);
        }
    }

    private void propagateMaxGridName(String name) {
        // Each TemperatureSettings listener gets the new maximum grid name through onUnitChanged.
        Iterator<TemperatureSettings> iter = getSubbasins().iterator();
        while (iter.hasNext()) {
            TemperatureSettings subbasin = iter.next();
            subbasin.onUnitChanged(name);
        }
    }

    private void refreshDisaggregation() {
        // Each TemperatureSettings listener gets the current time shift settings through
        // onDataChanged.
        Iterator<TemperatureSettings> iter = getSubbasins().iterator();
        while (iter.hasNext()) {
            TemperatureSettings subbasin = iter.next();
            subbasin.onDataChanged(disaggregationSettings);
        }
    }

    public final void finishProcessing() {
        // Delegates to markComplete.
        markComplete();
    }

    /**
     * The parameter whose key (its descriptor's key, as the parameter forms name it) is the one
     * given, without regard to case, copied with the index given. An unknown key throws.
     */
    public static Parameter<?> findParameter(String key, int index) {
        // Matches on getName, while fromName matches on getLabel; both return the result of copy()
        // with the given index set, and an unmatched key throws IllegalArgumentException.
        for (Parameter<?> parameter : PARAMETERS) {
            if (parameter.getName().equalsIgnoreCase(key)) {
                Parameter<?> copy = parameter.copy();
                copy.setIndex(index);
                return copy;
            }
        }
        throw new IllegalArgumentException(key + " is not a valid MetSim Temperature parameter");
    }

    public static Parameter<?> fromName(String name, int index) {
        for (Parameter<?> parameter : PARAMETERS) {
            if (parameter.getLabel().equalsIgnoreCase(name)) {
                Parameter<?> copy = parameter.copy();
                copy.setIndex(index);
                return copy;
            }
        }
        throw new IllegalArgumentException(name + " is not a valid MetSim Temperature parameter");
    }
}
