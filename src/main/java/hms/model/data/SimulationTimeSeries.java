package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.summary.MinMaxStatistics;
import hms.model.project.OutputControlMode;
import hms.results.TimeSeriesResultsManager;
import hms.util.IntervalParser;
import hms.util.TimeConverter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one simulated result series together with its time window, unit labels and DSS location.
 * Values are stored in a ValueBuffer and written out at a write interval that must be a whole
 * multiple of the simulation interval.
 */
public class SimulationTimeSeries {

    private final Logger log = Logger.getLogger(SimulationTimeSeries.class.getName());

    private TimeSeriesResultsManager<?> resultsManager;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private int interval;
    private int stepCount;
    private LocalDate startDate;
    private final UnitConversion unitConversion;
    private String unitLabel;
    private int unitSystem;
    private int outputUnitSystem;
    private final HmsTimeSeries series;
    private final DssDataType type;

    // Interval at which values are written; must be a multiple of the simulation interval.
    private int writeInterval;

    private final ValueBuffer buffer;
    // Passed to the buffer when a single value is written.
    private boolean dirty;
    // Category of the element that computes this series.
    private int category;
    // Read mode for values between steps; a change drops the buffered values.
    private int dataMode;
    // Decimal places the values carry when handed on as a container; -1 leaves it unset.
    private int precision = -1;

    /**
     * Constructor for the SimulationTimeSeries class
     *
     * @param type {@link DssDataType}
     */
    public SimulationTimeSeries(DssDataType type, int unitSystem, UnitConversion unitConversion) {
        this.type = type;
        this.unitSystem = unitSystem;
        this.unitConversion = unitConversion;
        this.series = new HmsTimeSeries();
        series.setDssDataType(type);
        // interval is still 0 at this point, so the write interval and the buffer start at 0 until
        // setTimeWindow sets a real interval.
        this.writeInterval = this.interval;
        // Unit system 1 selects the metric label and 2 the English label. Any other value gets a
        // single space, not an empty string.
        if (unitSystem == 1) {
            this.unitLabel = unitConversion.getMetricUnits();
        } else if (unitSystem == 2) {
            this.unitLabel = unitConversion.getEnglishUnits();
        } else {
            this.unitLabel = " ";
        }
        this.buffer = new ValueBuffer(this, this.interval);
        this.dirty = false;
    }

    public SimulationTimeSeries(SimulationTimeSeries other, boolean includeValues) {
        this.type = other.type;
        this.unitConversion = new UnitConversion(other.unitConversion);
        this.unitSystem = other.unitSystem;
        this.unitLabel = other.unitLabel;
        // The copy shares resultsManager with the original but gets its own buffer and its own
        // unit conversion. The dirty flag is reset to false in the copy.
        this.series = new HmsTimeSeries(other.series, includeValues);
        this.resultsManager = other.resultsManager;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.interval = other.interval;
        this.startDate = other.startDate;
        this.stepCount = other.getStepCount();
        buffer = new ValueBuffer(this, this.interval);
        this.dirty = false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setRecordType(SeriesKind seriesKind) {
        series.setSeriesType(SeriesType.create(seriesKind));
    }

    public void setKind(SeriesKind seriesKind) {
        setRecordType(seriesKind);
    }

    public HmsTimeSeries getTimeSeries() {
        return getSeries();
    }

    public double getValue(TimeStep ts) {
        return getValueAt(ts);
    }

    /**
     * Resets this time series by clearing the series and invalidating the cache.
     */
    public synchronized void reset() {
        series.clear();
        invalidate();
    }

    /**
     * Invalidates this time series and releases any memory held by the cache.
     */
    public synchronized void invalidate() {
        buffer.reset();
    }

    /**
     * Checks if this time series is available for output
     *
     * @return true if the series is available for output; otherwise, false.
     */
    public boolean isAvailable() {
        SeriesType seriesType = getRawSeries().getSeriesType();
        boolean available;
        if (resultsManager == null) {
            // When no results manager is set, availability falls back to the ALL output mode.
            available = TimeSeriesResultsManager.usesAllSeries(OutputControlMode.ALL);
            Logger.getLogger(SimulationTimeSeries.class.getName())
                    .log(Level.FINE, () -> "Time Series Results Manager not properly initialized on time series: " + seriesType.toString());
        } else {
            available = resultsManager.includes(getBPart(), seriesType, -9999, OutputControlMode.ALL);
        }
        return available;
    }

    /**
     * Checks if this time series is of an instantaneous type
     *
     * @return true if the type is {@link DssDataType#INST_VAL} or
     * {@link DssDataType#INST_CUM}; otherwise, false.
     */
    public boolean isInstantaneous() {
        return this.type.equals(DssDataType.INST_VAL) || this.type.equals(DssDataType.INST_CUM);
    }

    /**
     * Checks if this time series is of a periodic type
     *
     * @return true if the type is {@link DssDataType#PER_CUM} or
     * {@link DssDataType#PER_AVER}; otherwise, false.
     */
    public boolean isPeriodic() {
        return this.type.equals(DssDataType.PER_CUM) || this.type.equals(DssDataType.PER_AVER);
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        invalidate();
    }

    public int getStepCount() {
        return this.stepCount;
    }

    /**
     * Instantaneous series carry one extra value for the zero hour. For 24 steps, an instantaneous
     * series has 25 values and a periodic series has 24.
     */
    public int getValueCount() {
        int i = this.getStepCount();
        if (this.isInstantaneous()) {
            i++;
        }
        return i;
    }

    /**
     * Converts a series index into a position within the buffer block currently loaded.
     */
    private int toBufferIndex(int index) {
        return index - buffer.getStartIndex();
    }

    /**
     * Retrieves the time series value at a specified {@link TimeStep}
     *
     * @param ts the {@link TimeStep} to get an interpolated value for
     * @return the value in the time series at timestep {@code ts}
     */
    public synchronized double getValueAt(TimeStep ts) {
        // On a matching interval, step n reads index n-1, which is the value at the start of the
        // step. Otherwise the value is interpolated at the step's start time.
        if (ts.getInterval() == this.getInterval()) {
            return getBufferValue(ts.getIndex() - 1);
        } else {
            return this.getInterpolatedValue(ts.getStartTime(), ts.getInterval());
        }
    }

    /**
     * Retrieves the time series value just after a specified {@link TimeStep}
     *
     * @param ts the {@link TimeStep} to get an interpolated value for
     * @return the value in the time series just after {@code ts}
     */
    public synchronized double getValueAfter(TimeStep ts) {
        if (ts.getInterval() == this.getInterval()) {
            // Reads index n, which is the value at the end of step n.
            return getBufferValue(ts.getIndex());
        } else {
            return this.getInterpolatedValue(ts.getEndTime(), ts.getInterval());
        }
    }

    /**
     * Retrieves the time series value at the specified index.
     *
     * @param index the index to retrieve the value for
     * @return the value in the time series at index {@code index}
     */
    private synchronized double getBufferValue(int index) {
        // Loads the block that holds index before reading from it, because the offset can change
        // after this call.
        double[] values = buffer.readValues(index, true);
        return values[toBufferIndex(index)];
    }

    private synchronized double getInterpolatedValue(LocalDateTime time, int desiredInterval) {

        if (desiredInterval == this.getInterval()) { // get buffer at desired time.
            //TODO not checking to verify the start time matches the time series.
            int index = (int) (this.getStartTime().until(time, ChronoUnit.MINUTES) / desiredInterval);
            // Periodic series start one interval later, so their index is shifted by one.
            if (isPeriodic()) {
                index++;
            }
            return getBufferValue(index);
        } else {        //if desired index does not fall on an interval boundary, calculate an 'interpolated' value.
            int tsInterval = this.getInterval();
            // -3.4028234663852886E38 is returned unchanged when the type matches none of the
            // branches.
            double value = -3.4028234663852886E38;
            LocalDateTime sTime = this.getStartTime();
            if (desiredInterval < tsInterval) {
                if (this.getType().equals(DssDataType.PER_CUM)) {
                    // The index is rounded up to the period containing time. With a 60-minute
                    // series, 90 minutes gives 1+1=2 and 60 minutes gives 2.
                    int index = (int) (sTime.until(time, ChronoUnit.MINUTES) / tsInterval + 1);
                    if (sTime.until(time, ChronoUnit.MINUTES) % tsInterval > 0) {
                        index++;
                    }
                    // Splits a period total in proportion to duration. A value of 6 over 60
                    // minutes gives 1.5 for a 15-minute request.
                    value = (getBufferValue(index)) * desiredInterval / tsInterval;
                } else if (this.getType().equals(DssDataType.PER_AVER)) {
                    int index = (int) (sTime.until(time, ChronoUnit.MINUTES) / tsInterval + 1);
                    if (sTime.until(time, ChronoUnit.MINUTES) % tsInterval > 0) {
                        index++;
                    }
                    value = getBufferValue(index);
                } else if (this.getType().equals(DssDataType.INST_VAL) || this.getType().equals(DssDataType.INST_CUM)) {
                    int index = (int) (sTime.until(time, ChronoUnit.MINUTES) / tsInterval);
                    int remainder = (int) (sTime.until(time, ChronoUnit.MINUTES) % tsInterval);
                    if (remainder == 0) {
                        value = getBufferValue(index);
                    } else {
                        double v1 = getBufferValue(index);
                        double v2 = getBufferValue(index + 1);
                        // Interpolates linearly between the two bounding instants. With v1=10,
                        // v2=20 and 15 of 60 minutes elapsed, the result is 12.5.
                        value = v1 + (v2 - v1) * ((double) remainder / (double) tsInterval);
                    }
                }
            } else {
                // Aggregating to a coarser interval is not supported.
                throw new UnsupportedOperationException("Requested interval, "
                        + desiredInterval + ", is greater than time series interval, " + tsInterval);
            }
            return value;
        }
    }

    public synchronized double[] getValues() {
        return buffer.readAllValues();
    }


    /**
     * Sets a new time series value at a specified {@link TimeStep}. No exception
     * is thrown if the index is located in the time window for a periodic time
     * series.
     *
     * @param ts    the {@link TimeStep} to set the value
     * @param value the new value for the index
     */
    public synchronized void setValue(TimeStep ts, double value) {
        int i = ts.getIndex() - 1;
        // Step 0 has no value at its start, so it is skipped without error.
        if (i < 0) {
            return;
        }
        setValueAt(i, value);
    }

    /**
     * Sets a new value for the time series at exactly the index of the
     * specified {@link TimeStep}.
     * <p>
     * No exception is thrown if the index is located in the time window for a
     * periodic time series.
     *
     * @param ts    the {@link TimeStep} to set the value
     * @param value the new value for the index
     */
    public synchronized void setValueAfter(TimeStep ts, double value) {
        int index = ts.getIndex();
        setValueAt(index, value);
    }

    //index is a ts index from the zero hour.
    synchronized void setValueAt(int index, double value) {
        //Don't set the zero hour if we are a periodic data
        if (index == 0 && this.isPeriodic()) {
            return;
        }
        double[] b = buffer.readValues(index, dirty);
        // An empty block means the index could not be buffered, and the value is discarded.
        if (b.length == 0) {
            return;
        }
        b[toBufferIndex(index)] = value;
        // Marks the buffer so that setTimeWindow writes it before the window changes.
        buffer.setDirty(true);
    }

    public synchronized void setValues(double[] values) {
        int length = values.length;
        // A value array of length n covers n-1 steps when instantaneous and n steps when periodic.
        if (isInstantaneous()) {
            this.setStepCount(length - 1);
        } else {
            this.setStepCount(length);
        }
        buffer.writeValues(values);
        // Writes straight away in the output unit system, which must already be 1 or 2 or this
        // throws.
        buffer.writeWithInterval(getOutputUnitSystem(), this.computeWriteInterval());
    }

    /**
     * Sets the time series value for a specified date
     *
     * @param date  the date to set the value for
     * @param value the new value for the date
     */
    public synchronized void setValueOnDate(LocalDate date, double value) {
        // Index 1 is startDate itself. A date at or before the day before startDate is ignored.
        int i = (int) (date.toEpochDay() - startDate.toEpochDay() + 1);
        if (i > 0) {
            setValueAt(i, value);
        }
    }

    public synchronized void setDateValue(TimeStep ts, double value) {
        int index = (int) (ts.getDate().toEpochDay() - startDate.toEpochDay() + 1);
        if (index > 0) {
            setValueAt(index, value);
        }
    }

    public synchronized double getDateValue(TimeStep ts) {
        return getValueOnDate(ts.getDate());
    }

    public synchronized double getValueOnDate(LocalDate date) {
        // Index 1 is startDate itself. A date before startDate holds no value, as in setValueOnDate.
        int i = (int) (date.toEpochDay() - startDate.toEpochDay() + 1);
        return i > 0 ? getBufferValue(i) : -3.4028234663852886E38;
    }

    public TimeSeriesContainer toTimeSeriesContainer() {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int interval = getInterval();
        HecTime hecTime = TimeConverter.toHecTime(getStartTime());
        if (isPeriodic()) {
            // Periodic values are stamped at the end of each period. Stepping back one interval
            // lets the first addMinutes land on startTime.
            hecTime.subtractMinutes(interval);
        }
        double[] values = getValues();
        int length = values.length;
        HecTimeArray times = new HecTimeArray(length);
        for (int i = 0; i < length; i++) {
            // The same HecTime object is advanced in place after set, so set must store the value
            // at the time of the call.
            times.set(i, hecTime);
            hecTime.addMinutes(interval);
        }
        tsc.setValues(values);
        tsc.setTimes(times);
        tsc.setTimeGranularitySeconds(60);
        tsc.interval = interval;
        tsc.setType(getType().toString());
        tsc.setUnits(getUnits());
        tsc.setName(getPathname());
        tsc.precision = precision;
        return tsc;
    }

    /**
     * Sets the measurement units for the time series. Note the conversion for
     * the value stored is done on a write.
     *
     * @param ut an integer representing the units the time series should be
     *           expressed in
     */
    public void setUnitSystem(int ut) {
        unitSystem = ut;
        if (ut == 2) {
            unitLabel = unitConversion.getEnglishUnits();
        } else if (ut == 1) {
            unitLabel = unitConversion.getMetricUnits();
        } else {
            unitLabel = " ";
        }
    }

    /**
     * Gets the current unit system for this time series
     *
     * @return the current unit system
     */
    public int getUnitSystem() {
        return unitSystem;
    }

    /**
     * Gets the current units for this time series
     *
     * @return the units string
     */
    public String getUnits() {
        return unitLabel;
    }

    public String getUnitLabel(int iunits) {
        String units = "";
        if (iunits == 2) {
            units = unitConversion.getEnglishUnits();
        } else if (iunits == 1) {
            units = unitConversion.getMetricUnits();
        }
        return units;
    }

    protected UnitConversion getUnitConversion() {
        return unitConversion;
    }

    /**
     * Sets the measurement units for the time series. Note the conversion for
     * the value stored is done on a write.
     *
     * @param ut an integer representing the units the time series should be
     *           expressed in
     */
    public void setOutputUnitSystem(int ut) {
        outputUnitSystem = ut;
    }

    protected int getOutputUnitSystem() {
        // Only 1 and 2 are accepted. Any other value throws, so setOutputUnitSystem must run
        // before any write.
        return switch (outputUnitSystem) {
            case 1, 2 -> outputUnitSystem;
            default -> {
                ModelException2 ex = new ModelException2("Output Unit System is not defined for SimulationTimeSeries");
                ex.printStackTrace();
                throw ex;
            }
        };
    }

    /**
     * Gets the {@link DssDataType} for this time series
     *
     * @return the {@link DssDataType}
     */
    public DssDataType getType() {
        return type;
    }

    /**
     * Returns the underlying {@link HmsTimeSeries}. Its time window is set when
     * the series is available for output and the start and end times are known.
     *
     * @return the time series as a {@link HmsTimeSeries} object
     */
    public HmsTimeSeries getSeries() {
        HmsTimeSeries series = this.series;
        // The time window is pushed to the series on every call while both ends are known.
        if (isAvailable() && startTime != null && endTime != null) {
            series.setTimeWindow(TimeConverter.toHecTime(this.startTime),
                    TimeConverter.toHecTime(this.endTime));
        }

        return series;
    }

    HmsTimeSeries getRawSeries() {
        return series;
    }

    public String getDssFileName() {
        return this.series.DSSFileName();
    }

    /** The DSS file the series is written to. */
    public void setOutputFile(String dssFileName) {
        this.series.setDSSFileName(dssFileName);
    }

    /**
     * Returns the full DSS path name for this time series
     *
     * @return the full DSS path name
     */
    public String getPathname() {
        return this.series.pathname();
    }

    /**
     * Returns the B-Part for this time series' DSS path name
     *
     * @return the B-Part
     */
    public String getBPart() {
        return this.series.bPart();
    }

    /**
     * Returns the C-Part for this time series' DSS path name
     *
     * @return the C-Part
     */
    public String getCPart() {
        return this.series.cPart();
    }

    /**
     * Returns the F-Part for this time series' DSS path name
     *
     * @return the F-Part
     */
    public String getFPart() {
        return this.series.fPart();
    }

    public void setFPart(String fPart) {
        series.setFPart(fPart);
    }

    public void setLocation(String dssFileName, String bPart, String cPart, String fPart) {
        //Clean values before setting
        DSSPathname pathname = new DSSPathname();
        pathname.setBPart(bPart);
        pathname.setCPart(cPart);
        pathname.setFPart(fPart);
        String pathName = pathname.pathname();
        // buildPathname returns null unless the path has exactly seven slashes. In that case the
        // series gets a null pathname.
        pathName = buildPathname(pathName);
        HmsTimeSeries s = this.series;
        s.setDSSFileName(dssFileName);
        s.setPathname(pathName);
    }

    /** Names the series after its element: the B part of the pathname, the other parts kept. */
    public void setName(String name) {
        String path = getPathname();
        if (path == null) {
            return;
        }
        DSSPathname pathname = new DSSPathname(path);
        setLocation(getDssFileName(), name, pathname.cPart(), pathname.fPart());
    }

    public void setPathParts(String dssFileName, String bPart, String cPart, String fPart) {
        setLocation(dssFileName, bPart, cPart, fPart);
    }

    public void setPath(String dssFileName, String bPart, String cPart, String fPart) {
        setLocation(dssFileName, bPart, cPart, fPart);
    }

    public void setDssPath(String dssFileName, String bPart, String cPart, String fPart) {
        setLocation(dssFileName, bPart, cPart, fPart);
    }

    private static String sanitizePart(String part) {
        // The character class keeps printable ASCII from space to '~' except '/' and replaces
        // everything else with a space.
        return part.replaceAll("[^ -+\\-.,0-~]", " ");
    }

    private static String buildPathname(String pathname) {
        if (pathname.codePoints().filter(c -> c == '/').count() == 7L) {
            List<String> cleanParts = new ArrayList<>();
            List<String> parts = new ArrayList<>(Arrays.asList(pathname.split("/", -1)));
            // Splitting a path that starts with "/" gives an empty first element, which is removed
            // here.
            parts.remove(0);
            // The trailing "/" gives an empty last element, which is removed as well.
            parts.remove(parts.size() - 1);
            for (String s : parts) {
                cleanParts.add(sanitizePart(s));
            }
            return "/" + String.join("/", cleanParts) + "/";
        } else {
            return null;
        }
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int intervalMinutes) {

        // Pending values are written under the old window before stepCount and the buffer are
        // reset.
        if (buffer.isDirty()) {
            refreshBuffer();
        }

        boolean isDirty = false;
        HmsTimeSeries s = series;
        if (isPeriodic()) {
            // periodic series keep the end of the first interval as their start time.
            LocalDateTime newStart = start.plusMinutes(intervalMinutes);
            if (startTime == null || !startTime.isEqual(newStart)) {
                startTime = newStart;
                s.setStartTime(TimeConverter.toHecTime(newStart));
                startDate = startTime.toLocalDate();
                // A periodic series starting at midnight dates its first value to the previous
                // day, since that period ended at 24:00.
                if (startTime.getHour() == 0 && startTime.getMinute() == 0) {
                    startDate = startDate.minusDays(1);
                }
                isDirty = true;
            }
        } else if (startTime == null || !startTime.isEqual(start)) {
            startTime = start;
            s.setStartTime(TimeConverter.toHecTime(start));
            startDate = startTime.toLocalDate();
            isDirty = true;
        }

        if (this.endTime == null || !this.endTime.isEqual(end)) {
            this.endTime = end;
            s.setEndTime(TimeConverter.toHecTime(end));
            isDirty = true;
        }

        if (this.interval != intervalMinutes) {
            interval = intervalMinutes;
            buffer.setBaseInterval(interval);
            s.setInterval(interval);
            isDirty = true;
        }

        if (isDirty) {
            s.resetArrayTime();
            // The step count comes from the raw start, not the shifted one. A 24-hour window at 60
            // minutes gives stepCount 24.
            int timeSteps = (int) (start.until(end, ChronoUnit.MINUTES) / intervalMinutes);
            setStepCount(timeSteps);
            invalidate();
        }

    }

    public LocalDateTime getStartTime() {
        return this.startTime;
    }

    public LocalDateTime getEndTime() {
        return this.endTime;
    }

    /**
     * Gets the time interval for this time series
     *
     * @return the interval in minutes
     */
    public int getInterval() {
        return this.interval;
    }

    /**
     * @param unitSystem unit system to convert the buffered values to
     */
    public synchronized void changeUnitSystem(int unitSystem) {
        // Buffered values are converted only when the unit system actually changes, which avoids
        // converting them twice.
        if (unitSystem == getUnitSystem()) {
            return;
        }
        buffer.setUnitSystem(unitSystem);
        setUnitSystem(unitSystem);
    }

    /** Writes this series in the unit system the program settings name (see applyOutputUnitSystem). */
    public void applyProjectSetting(int outputUnitSystem) {
        applyOutputUnitSystem(outputUnitSystem);
    }

    /**
     * @param outputUnitSystem unit system to use in dss output
     */
    public void applyOutputUnitSystem(int outputUnitSystem) {
        setOutputUnitSystem(outputUnitSystem);
        if (isAvailable()) {
            refreshBuffer();
        } else {
            // A series that is not output still has its records for this window removed, so older
            // results do not linger in the file.
            deleteStaleRecords();
        }
    }

    /**
     * Writes the buffered values when this series is available for output.
     */
    public synchronized void refreshBuffer() {
        if (isAvailable()) {
            buffer.writeWithInterval(getOutputUnitSystem(), this.computeWriteInterval());
        }
    }

    private void deleteStaleRecords() {
        //deletes the DSS records of this path whose blocks overlap the current time window.
        HecDSSUtilities dss = new HecDSSUtilities();
        dss.setDSSFileName(getDssFileName());
        DSSPathname path = new DSSPathname();
        path.setPathname(getPathname());
        path.setDPart("*");
        path.setEPart("*");
        // The D and E parts are wildcarded so that every block record of this path is listed.
        String[] catalog = dss.getCatalog(false, path.toString());
        List<String> overlappingPathNames = new ArrayList<>();
        for (String childname : catalog) {
            path.setPathname(childname);
            int[] minutes = new int[1];
            DSSPathname.getTSIntervalSeconds(path.ePart(), minutes);
            TemporalUnit tickSize = TimeConverter.toTemporalUnit(minutes[0]);
            String dateString = path.dPart();
            DateTimeFormatter formatter = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMMyyyy").toFormatter(Locale.ENGLISH);
            try {
                LocalDateTime blockStart = LocalDateTime.of(LocalDate.parse(dateString, formatter), LocalTime.MIDNIGHT);
                // The block length is one unit of the tick size derived from the record's E part.
                LocalDateTime blockEnd = blockStart.plus(1, tickSize);
                // the block start time comes before or on the series end time, and the block end time
                // comes on or after the series start time.
                if (!blockStart.isAfter(endTime) && !blockEnd.isBefore(startTime)) {
                    overlappingPathNames.add(childname);
                }
            } catch (DateTimeParseException ex) {
                // Records whose D part cannot be parsed are logged and kept.
                log.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        Vector<String> vector = new Vector<>(overlappingPathNames);
        dss.delete(vector);
        dss.done();
    }

    int computeWriteInterval() {
        if (this.resultsManager == null || resultsManager.isNotSelected()) {
            writeInterval = this.interval;
        } else {
            String time = this.resultsManager.getValue(this.getBPart(), this.series.getSeriesType());
            writeInterval = IntervalParser.toMinutes(time);
        }
        // A missing or unparseable write interval from the results manager is replaced with the
        // simulation interval.
        if (writeInterval <= 0) { // fall back to the simulation interval
            writeInterval = this.interval;
        }
        if (this.interval <= 0) {
            // Before the window sets an interval, 0 or a negative value is passed through
            // unchanged.
            return this.interval;
        } else if (writeInterval >= this.interval && writeInterval % this.interval == 0) {
            return writeInterval;
        } else {
            Logger.getLogger(SimulationTimeSeries.class.getName())
                    .log(Level.WARNING, () -> "Write time interval " + writeInterval + " is incompatible with simulation interval "
                            + this.interval + ". Write time interval must be a multiple of the simulation interval. Reverting to the simulation interval");
            return this.interval;
        }
    }

    /**
     * @return the buffer
     */
    public ValueBuffer getBuffer() {
        return buffer;
    }

    //Gets the interval used for the buffer and simulation.
    public int getSimulationInterval() {
        return interval;
    }

    public void setResultsManager(TimeSeriesResultsManager<?> resultsManager) {
        this.resultsManager = resultsManager;
        // The underlying series records the write interval rather than the simulation interval.
        getRawSeries().setInterval(this.computeWriteInterval());
    }

    public boolean hasCoarserWriteInterval() {
        return this.computeWriteInterval() > this.interval;
    }

    /** Sets the category of the element that computes this series. */
    public void setCategory(int category) {
        this.category = category;
    }

    /** Storage type 2 stores the values as doubles, any other as floats. */
    public void setStorageType(int storageType) {
        this.series.setStoreDoubles(storageType == 2);
    }

    /**
     * Changing the read mode drops the buffered values, because they were read under the old mode;
     * values computed and not yet written are kept.
     */
    public synchronized void setDataMode(int mode) {
        if (this.dataMode != mode && !buffer.isDirty()) {
            invalidate();
        }
        this.dataMode = mode;
    }

    /** Ends a compute of this series: the buffered values are written out. */
    public synchronized void complete() {
        refreshBuffer();
    }

    /** @return the minimum and maximum of the values with the steps where they occur. */
    public MinMaxStatistics getStatistics() {
        updateStatistics();
        return statistics;
    }

    /** The minimum and maximum of the values as updateStatistics last found them. */
    private MinMaxStatistics statistics;

    /**
     * Brings the series' statistics (the minimum and maximum of its values, with the steps where
     * they occur) up to date with the values it holds now.
     */
    public synchronized void updateStatistics() {
        MinMaxStatistics stats = new MinMaxStatistics(TimeConverter.toHecTime(startTime), interval);
        stats.addValues(getValues());
        this.statistics = stats;
    }

    /** @return true when the series holds a defined value at the zero hour. */
    public synchronized boolean hasInitialValue() {
        // Periodic series have no zero-hour value.
        if (!isInstantaneous() || getValueCount() == 0) {
            return false;
        }
        return getBufferValue(0) != -3.4028234663852886E38;
    }

    /** Sets the decimal places the values carry when handed on as a container. */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setDigits(int digits) {
        setPrecision(digits);
    }

    /**
     * Changes the interval and keeps the time window; before a window is set only the interval
     * is taken.
     */
    public synchronized void setInterval(int intervalMinutes) {
        if (startTime == null || endTime == null) {
            interval = intervalMinutes;
            buffer.setBaseInterval(interval);
            series.setInterval(interval);
            return;
        }
        // Periodic series keep their start one interval after the window start.
        LocalDateTime start = isPeriodic() ? startTime.minusMinutes(interval) : startTime;
        setTimeWindow(start, endTime, intervalMinutes);
    }

    public void setTimeInterval(int intervalMinutes) {
        setInterval(intervalMinutes);
    }

    /** Sets the series to the window's start and end, keeping the series' own interval. */
    public void applyTimeWindow(hms.model.project.TimeWindow window) {
        setTimeWindow(window.getStartTime().getLocalDateTime(), window.getEndTime().getLocalDateTime(), getInterval());
    }

    public void resetInterval(int intervalMinutes) {
        setInterval(intervalMinutes);
    }

    public void setSeriesKind(SeriesKind seriesKind) {
        setRecordType(seriesKind);
    }

    public HmsTimeSeries toTimeSeries() {
        return getSeries();
    }

    public HmsTimeSeries toHmsTimeSeries() {
        return getSeries();
    }

    /** Writes the computed values out, as complete does. */
    public void store() {
        complete();
    }

    public void finish() {
        complete();
    }

    public void finishWrite() {
        complete();
    }

    public void flush() {
        complete();
    }

    public void commit() {
        complete();
    }

    /** Ends the gridded compute of the series (see complete). */
    public void compress() {
        complete();
    }

    /** Clears the values, as reset does. */
    public void clear() {
        reset();
    }

    public void clearCache() {
        invalidate();
    }

    /** Sets the value computed for the step, at the step's end. */
    public void record(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void store(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void storeRunoff(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setExtendedValue(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setAverage(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setComputeIndex(int index) {
        this.stepCount = index;
    }

    public void setIntervalValue(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setAverageValue(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setUnitValue(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void update(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public void setCurrent(TimeStep ts, double value) {
        setValueAfter(ts, value);
    }

    public double valueAt(TimeStep ts) {
        return getValueAt(ts);
    }

    /** @return the time of the first value. */
    public LocalDateTime getFirstTime() {
        return getStartTime();
    }

    /** @return the value at the zero hour. */
    public synchronized double initialValue() {
        return getBufferValue(0);
    }

    public int getLength() {
        return getValueCount();
    }

    public int size() {
        return getValueCount();
    }

    /** @return the value at the start of the step, which the step before left. */
    public double getPreviousValue(TimeStep ts) {
        return getValueAt(ts);
    }

    /** Names the record the values are written to (the baseflow's form of setLocation). */
    public synchronized void writeSeries(String dssFileName, String bPart, String cPart, String fPart) {
        setLocation(dssFileName, bPart, cPart, fPart);
    }

    public void saveResults(String dssFileName, String bPart, String cPart, String fPart) {
        writeSeries(dssFileName, bPart, cPart, fPart);
    }


    public void setRange(LocalDateTime start, LocalDateTime end, int intervalMinutes) {
        setTimeWindow(start, end, intervalMinutes);
    }

    public void set(TimeStep ts, double value) {
        setValue(ts, value);
    }

    public double getStepValue(TimeStep ts) {
        return getValueAt(ts);
    }

    public int getCount() {
        return getValueCount();
    }

    public int getSize() {
        return getValueCount();
    }

    public void convertTo(int unitSystem) {
        changeUnitSystem(unitSystem);
    }

    public HmsTimeSeries asTimeSeries() {
        return toTimeSeries();
    }

    public String getDataUnits() {
        return getUnits();
    }

    /** Labels the values with the units of another series. */
    public void setDataUnits(String units) {
        unitLabel = units;
    }

    /**
     * Moves the start of the window; before a window with an interval is set, only the start is
     * kept.
     */
    public void setStartTime(HecTime time) {
        LocalDateTime start = time.getLocalDateTime();
        if (endTime == null || interval <= 0) {
            startTime = start;
            series.setStartTime(time);
        } else {
            setTimeWindow(start, endTime, interval);
        }
    }

    public void prepare(int digits) {
        setPrecision(digits);
    }

    public HmsTimeSeries getOutputSeries() {
        return toTimeSeries();
    }

    public int getUnitType() {
        return getUnitSystem();
    }

    public DssDataType getDataType() {
        return getType();
    }

    public void setInstantValue(TimeStep ts, double value) {
        setValue(ts, value);
    }

    public void setTimeStep(int intervalMinutes) {
        setTimeInterval(intervalMinutes);
    }

    public boolean isEnabled() {
        return isAvailable();
    }

    public void setIndex(int unitSystem) {
        setUnitSystem(unitSystem);
    }
}
