package hms.model.basin.hydraulics;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.Messages;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

/**
 * Gate control that adjusts the percent opening over time toward a target flow, with a minimum
 * time between adjustments.
 */
public class AdjustableGateControl extends HydraulicElement {
    /**
     * The initial percent open (0-100) for the gate control
     */
    private final ParameterValue initialPercentOpen;

    /**
     * The initial gate opening.
     */
    private final ParameterValue initialGateOpening;

    /**
     * The maximum gate opening.
     */
    private final ParameterValue maxOpening;

    /**
     * The minimum time between adjustments.
     */
    private final ParameterValue minTimeBetweenAdjustments;

    /**
     * The gate priority.
     */
    private int gatePriority;

    /**
     * The maxOpeningValue from the holder for quicker access.
     */
    private double maxOpeningValue;

    /**
     * Time series for the percent opening.
     */
    private volatile SimulationTimeSeries openingSeries;

    /**
     * Holds the time of the last adjustment.
     */
    private LocalDateTime lastAdjustmentTime;

    /**
     * The working current percent opening.
     */
    private double currentPercent;

    /**
     * Used in saving state values for the time series.
     */
    private double savedPercent;

    /**
     * Used for saving adjustment time
     */
    private LocalDateTime savedAdjustmentTime;

    /**
     * Creates a gate control instance with the default values.
     *
     * @param settings the structure to which it applies.
     */
    public AdjustableGateControl(HydraulicStructure settings) {
        super(settings);
        int unitSystem = settings.getBasin().getUnitSystem();
        initialPercentOpen = new ParameterValue(ParameterLimits.PERCENT, unitSystem);
        initialGateOpening = new ParameterValue(ParameterLimits.GATE_OPENING, unitSystem);
        maxOpening = new ParameterValue(ParameterLimits.GATE_OPENING, unitSystem);
        // The parameter is bounded to between 5 and 21600 minutes.
        minTimeBetweenAdjustments = new ParameterValue(5.0, 21600.0, 1,
                UnitDimension.NON_DIMENSIONAL, "MIN", "MIN");
        minTimeBetweenAdjustments.setUnitSystem(unitSystem);
        gatePriority = 0;
    }

    /**
     * Copies an existing instance.
     *
     * @param instance the item to copy.
     * @param settings the structure to which it applies.
     */
    public AdjustableGateControl(AdjustableGateControl instance, HydraulicStructure settings) {
        super(settings);
        initialPercentOpen = new ParameterValue(instance.getInitialPercentOpen());
        initialGateOpening = new ParameterValue(instance.getInitialGateOpening());
        maxOpening = new ParameterValue(instance.getMaxOpening());
        minTimeBetweenAdjustments = new ParameterValue(instance.getMinTimeBetweenAdjustments());
        // For this class snapshotListeners returns the gate priority, so the priority is copied.
        gatePriority = instance.snapshotListeners();
    }

    /**
     * Gets the control method for this instance.
     *
     * @return GateControlMethod.ADJUSTABLE_GATE_CONTROL
     */
    @Override
    public GateControlMethod getControlMethod() {
        return GateControlMethod.ADJUSTABLE_GATE_CONTROL;
    }

    /**
     * Validates the dependent parts of the structure.
     *
     * @return number of validation errors.
     */
    @Override
    public int validate() {
        int count = 0;
        HydraulicStructure structure = getStructure();
        Reservoir basin = getBasin();
        Object[] args;
        ParameterValue openingValue;
        ParameterValue percentOpen;
        if (structure instanceof SpillwayGate) {
            SpillwayGate spillwayGate = (SpillwayGate) structure;
            args = new Object[3];
            args[0] = Integer.toString(structure.getIndex());
            args[1] = Integer.toString(spillwayGate.getSpillway().getStructureNumber());
            args[2] = basin.getName();

            openingValue = getInitialGateOpening();
            if (!openingValue.isDefined()) {
                basin.reportMessage(46350,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (openingValue.getStatus() != 0) {
                basin.reportMessage(46351,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            percentOpen = getMaxOpening();
            if (!percentOpen.isDefined()) {
                basin.reportMessage(46352,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (percentOpen.getStatus() != 0) {
                basin.reportMessage(46353,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
            // The comparison is skipped unless both values are valid. An initial opening above the
            // maximum then adds an error on top of any per-field errors.
            if (openingValue.getStatus() == 0 &&
                    percentOpen.getStatus() == 0 &&
                    openingValue.getDoubleValue() > percentOpen.getDoubleValue()) {
                basin.reportMessage(46362,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            ParameterValue minTime = getMinTimeBetweenAdjustments();
            if (!minTime.isDefined()) {
                basin.reportMessage(46354,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (minTime.getStatus() != 0) {
                basin.reportMessage(46355,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
        } else if (structure.getSettings() instanceof ChannelElement) {
            args = new Object[2];
            args[0] = Integer.toString(structure.getSettings().getStructureNumber());
            args[1] = basin.getName();

            openingValue = getInitialGateOpening();
            if (!openingValue.isDefined()) {
                basin.reportMessage(46356,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (openingValue.getStatus() != 0) {
                basin.reportMessage(46357,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            percentOpen = getMaxOpening();
            if (!percentOpen.isDefined()) {
                basin.reportMessage(46358,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (percentOpen.getStatus() != 0) {
                basin.reportMessage(46359,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
            if (openingValue.getStatus() == 0 &&
                    percentOpen.getStatus() == 0 &&
                    openingValue.getDoubleValue() > percentOpen.getDoubleValue()) {
                basin.reportMessage(46363,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            ParameterValue minTime = getMinTimeBetweenAdjustments();
            if (!minTime.isDefined()) {
                basin.reportMessage(46360,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (minTime.getStatus() != 0) {
                basin.reportMessage(46361,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
        } else if (structure instanceof ControlledElement) {
            args = new Object[2];
            args[0] = Integer.toString(structure.getSettings().getStructureNumber());
            args[1] = basin.getName();

            percentOpen = getInitialPercentOpen();
            if (!percentOpen.isDefined()) {
                basin.reportMessage(46364,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (percentOpen.getStatus() != 0) {
                basin.reportMessage(46365,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            ParameterValue minTime = getMinTimeBetweenAdjustments();
            if (!minTime.isDefined()) {
                basin.reportMessage(46360,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (minTime.getStatus() != 0) {
                basin.reportMessage(46361,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the unit system of the initial and maximum openings.
     *
     * @param unitSystem unitSystem index
     */
    @Override
    public void setOpening(int unitSystem) {
        initialGateOpening.setUnitSystem(unitSystem);
        maxOpening.setUnitSystem(unitSystem);
    }

    /**
     * Copy parameters from another <code>HydraulicElement</code> to the current one.
     *
     * @param source the source element.
     */
    @Override
    public void copyFrom(HydraulicElement source) {
        if (source instanceof AdjustableGateControl) {
            AdjustableGateControl other = (AdjustableGateControl) source;
            // The values the copy constructor takes: a run's copy of the basin starts the gate
            // from them.
            setGatePriority(other.snapshotListeners());
            setInitialPercentOpen(other.getInitialPercentOpen().getHecDouble());
            setInitialGateOpening(other.getInitialGateOpening().getHecDouble());
            setMaxOpening(other.getMaxOpening().getHecDouble());
            setMinTimeBetweenAdjustments(other.getMinTimeBetweenAdjustments().getHecDouble());
        }
    }

    /**
     * Gets the gate priority value.
     *
     * @return the current gate priority index.
     */
    public synchronized int snapshotListeners() {
        return gatePriority;
    }

    /**
     * Sets the gate priority to the given index.
     *
     * @param n new priority
     */
    public synchronized void setGatePriority(int n) {
        if (gatePriority == n) {
            return;
        }
        gatePriority = n;
        notifyGatePriority(gatePriority);
    }

    /**
     * Gets the initial percent open parameter.
     *
     * @return the initial percent open
     */
    public synchronized ParameterValue getInitialPercentOpen() {
        return initialPercentOpen;
    }

    /**
     * Sets the initial percent open from the given string value.
     *
     * @param input the input string
     * @return 0 if valid or nonzero for non-numeric.
     */
    public synchronized int setInitialPercentOpen(String input) {
        if (initialPercentOpen.toString().compareToIgnoreCase(input) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int result = initialPercentOpen.setFromString(input, separator);
        notifyInitialPercentOpen(initialPercentOpen);
        return result;
    }

    /**
     * Sets the initial percent open from the given HecDouble value.
     *
     * @param value the input HecDouble value
     * @return 0 if valid or nonzero for non-numeric.
     */
    public synchronized int setInitialPercentOpen(HecDouble value) {
        if (initialPercentOpen.getHecDouble().equals(value)) {
            return 0;
        }
        int result = initialPercentOpen.setValue(value);
        notifyInitialPercentOpen(initialPercentOpen);
        return result;
    }

    /**
     * Gets the initial gate opening parameter.
     *
     * @return the initial gate opening
     */
    public synchronized ParameterValue getInitialGateOpening() {
        return initialGateOpening;
    }

    /**
     * Sets the gate opening from the given string value.
     * @param input the input string
     */
    public synchronized void setInitialGateOpening(String input) {
        if (initialGateOpening.toString().compareToIgnoreCase(input) == 0) {
            return;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        initialGateOpening.setFromString(input, separator);
        notifyInitialGateOpening(initialGateOpening);
    }

    /**
     * Sets the initial gate opening from the given HecDouble value.
     *
     * @param value the input HecDouble value
     */
    public synchronized void setInitialGateOpening(HecDouble value) {
        if (initialGateOpening.getHecDouble().equals(value)) {
            return;
        }
        initialGateOpening.setValue(value);
        notifyInitialGateOpening(initialGateOpening);
    }

    /**
     * Gets the maxOpening.
     *
     * @return the maxOpening
     */
    public synchronized ParameterValue getMaxOpening() {
        return maxOpening;
    }

    /**
     * Sets the maxOpening from the input string .
     *
     * @param input the maximum opening
     */
    public synchronized void setMaxOpening(String input) {
        if (maxOpening.toString().compareToIgnoreCase(input) == 0) {
            return;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        maxOpening.setFromString(input, separator);
        notifyMaxOpening(maxOpening);
    }

    /**
     * Sets the maxOpening from the given HecDouble value.
     *
     * @param value the input HecDouble value
     */
    public synchronized void setMaxOpening(HecDouble value) {
        if (maxOpening.getHecDouble().equals(value)) {
            return;
        }
        maxOpening.setValue(value);
        notifyMaxOpening(maxOpening);
    }

    /**
     * Gets the minimum time between adjustments.
     *
     * @return the minTimeBetweenAdjustments parameter
     */
    public synchronized ParameterValue getMinTimeBetweenAdjustments() {
        return minTimeBetweenAdjustments;
    }

    /**
     * Sets the minTimeBetweenAdjustments from the given string.
     *
     * @param input the input string
     */
    public synchronized void setMinTimeBetweenAdjustments(String input) {
        if (minTimeBetweenAdjustments.toString().compareToIgnoreCase(input) == 0) {
            return;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        minTimeBetweenAdjustments.setFromString(input, separator);
        notifyMinTimeBetweenAdjustments(minTimeBetweenAdjustments);
    }

    /**
     * Sets the minTimeBetweenAdjustments from the given HecDouble value.
     *
     * @param value the input HecDouble value
     */
    public synchronized void setMinTimeBetweenAdjustments(HecDouble value) {
        if (minTimeBetweenAdjustments.getHecDouble().equals(value)) {
            return;
        }
        minTimeBetweenAdjustments.setValue(value);
        notifyMinTimeBetweenAdjustments(minTimeBetweenAdjustments);
    }

    /**
     * Gets the series for setting/retrieving percent opening values, creating it on first use.
     *
     * @return the percent opening series
     */
    public SimulationTimeSeries getOpeningSeries() {
        // This is double-checked lazy creation. The volatile field lets the unsynchronized fast
        // path see a fully built series.
        SimulationTimeSeries ts = openingSeries;
        if (ts != null) {
            return ts;
        }
        synchronized (this) {
            if (openingSeries == null) {
                ts = new SimulationTimeSeries(DssDataType.PER_AVER, 2,
                        new UnitConversion("%", "%", 1.0));
                ts.setRecordType(SeriesKind.GATE_OPENING);
                openingSeries = ts;
            }
            return openingSeries;
        }
    }

    /**
     * Reads parameters from the passed parameter list of key-value pairs.
     *
     * @param list the key/value pairs
     */
    @Override
    public void readParameters(List<ParsedLine> list) {
        ParameterValue parameter = new ParameterValue();
        for (ParsedLine key : list) {
            if (key.used) {
                continue;
            }
            if (key.key.equalsIgnoreCase("GatePriority")) {
                parameter.setFromString(key.value, 2);
                setGatePriority(parameter.getIntValue());
                key.used = true;
            } else if (key.key.equalsIgnoreCase("InitialPercentOpen")) {
                parameter.setFromString(key.value, 2);
                setInitialPercentOpen(parameter.getHecDouble());
                key.used = true;
            } else if (key.key.equalsIgnoreCase("InitialGateOpening")) {
                parameter.setFromString(key.value, 2);
                setInitialGateOpening(parameter.getHecDouble());
                key.used = true;
            } else if (key.key.equalsIgnoreCase("MaximumGateOpening")) {
                parameter.setFromString(key.value, 2);
                setMaxOpening(parameter.getHecDouble());
                key.used = true;
            } else if (key.key.equalsIgnoreCase("MinimumTimeBetweenAdjustments")) {
                parameter.setFromString(key.value, 2);
                setMinTimeBetweenAdjustments(parameter.getHecDouble());
                key.used = true;
            } else if (key.key.equalsIgnoreCase("EndGateControl")) {
                key.used = true;
                break;
            }
        }
    }

    /**
     * Writes a report to the passed PrintWriter instance.
     *
     * @param out the writer to which the report is written.
     */
    @Override
    public void writeReport(PrintWriter out) {
        out.println("     Gate Control: " + getControlMethod().toString());
        out.println("     Gate Priority: " + snapshotListeners());

        ParameterValue param = getInitialPercentOpen();
        if (param.isDefined()) {
            out.println("     Initial Percent Open: " + param.format(2));
        }
        param = getInitialGateOpening();
        if (param.isDefined()) {
            out.println("     Initial Gate Opening: " + param.format(2));
        }
        param = getMaxOpening();
        if (param.isDefined()) {
            out.println("     Maximum Gate Opening: " + param.format(2));
        }
        param = getMinTimeBetweenAdjustments();
        if (param.isDefined()) {
            out.println("     Minimum Time Between Adjustments: " + param.format(2));
        }
        out.println("     End Gate Control:");
    }

    /**
     * Updates the location of the opening series after a name change.
     * @param oldName the old name
     * @param newName the new name
     * @param type    the type passed on to the series
     */
    @Override
    public void onTextUpdate(String oldName, String newName, String type) {
        super.onTextUpdate(oldName, newName, type);
        HydraulicStructure hyd = getStructure();
        getOpeningSeries().setLocation(oldName, hyd.getParameter(newName), DataUtil.getPercentGate(), type);
    }

    /**
     * Called when the time window changes. Adjusts the opening series.
     *
     * @param start  the start of the window.
     * @param end    the end of the window.
     * @param maxLen the value passed on to the opening series.
     */
    @Override
    public void onTimeWindowChanged(LocalDateTime start, LocalDateTime end, int maxLen) {
        getOpeningSeries().setTimeWindow(start, end, maxLen);
    }

    /**
     * Refreshes the values required for computation.
     */
    @Override
    public void refresh() {
        int unitSystem = getStructure().getBasin().getUnitSystem();
        getOpeningSeries().setOutputUnitSystem(unitSystem);
        getOpeningSeries().setResultsManager(getBasin().getRun().getResultsManager());
        maxOpeningValue = getMaxOpening().getSiValue().value();
        // The last adjustment time starts at the project's current time, so the minimum interval
        // counts from there.
        lastAdjustmentTime = getBasin().getRun().getCurrentTime().getLocalDateTime();
    }

    /**
     * Sets the initial percent opening at the given step.
     *
     * @param step     the step that receives the initial opening.
     * @param observed flag passed on to the base class
     */
    @Override
    public void onDataChanged(TimeStep step, boolean observed) {
        super.onDataChanged(step, observed);
        double currentOpen = getInitialPercentOpen().getDoubleValue();
        // A negative initial percent means none was given, so the percent is derived from the
        // opening. For example 1.5 of a 6.0 maximum gives 25 percent.
        if (currentOpen < 0.0) {
            currentOpen = getInitialGateOpening().getSiValue().value() / maxOpeningValue * 100.0;
        }
        // The result is clamped to the range 0 to 100, so an opening larger than the maximum still
        // yields 100.
        currentOpen = Math.max(Math.min(currentOpen, 100.0), 0.0);
        if (getBasin().getRun().getRunCount() > 1) {
            getOpeningSeries().setDirty(true);
        }
        getOpeningSeries().setValueAfter(step, currentOpen);
        // This replaces the time set in refresh, so the first adjustment window is measured from
        // the series start.
        lastAdjustmentTime = getOpeningSeries().getStartTime();
        currentPercent = currentOpen;
    }

    /**
     * Resets and refreshes the buffer of the opening series.
     */
    @Override
    public void onReset() {
        super.onReset();
        getOpeningSeries().refreshBuffer();
    }

    /**
     * Gets the time series for this instance.
     *
     * @return a list of time series for the hydraulic structure.
     */
    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> list = super.getTimeSeries();
        HmsTimeSeries ts = getOpeningSeries().getSeries();
        if (ts != null) {
            ts.setSeriesType(SeriesType.createWithText(SeriesKind.GATE_OPENING, buildSeriesName()));
            list.add(ts);
        }
        return list;
    }

    /**
     * Builds the series name
     *
     * @return computed string with the combined name.
     */
    private String buildSeriesName() {
        HydraulicStructure structure = getStructure();
        BasinElement element = structure.getSettings();
        StringBuilder builder = new StringBuilder(element.getName());
        builder.append(" ").append(Messages.get("PE3_D_Gate"));
        if (element instanceof AbstractSpillway) {
            builder.append(" ").append(structure.getIndex());
        }
        builder.append(" ").append(Messages.get("PE3_D_Setting"));
        return builder.toString();
    }

    /**
     * Gets the structure's value for the given input.
     *
     * @param value the input value
     * @return the structure's value
     */
    private double getStructureValue(double value) {
        return getStructure().getValue(value);
    }


    /**
     * Gets the gate opening at the given time
     *
     * @param time the time at which the value is desired.
     */
    @Override
    public double getValueAt(LocalDateTime time) {
        double percent = getDerivativeAt(time);
        double res = -3.4028234663852886E38; // Value for bad input.
        // Negative percents, including the missing marker, produce the marker and not a negative
        // opening.
        if (percent >= 0) {
            res = percent / 100.0 * maxOpeningValue;
        }
        return res;
    }

    /**
     * Checks whether time and percent processing needs to be performed.
     *
     * @return true if it does, false otherwise.
     */
    private boolean isPercentControlled() {
        // When the count is 1 or less, the series is never read, and currentPercent, as last
        // stored, is returned.
        return getStructure().getBasin().getRun().getRunCount() > 1;
    }

    /**
     * Gets the percentage at the time given. This also updates the current percentage.
     *
     * @return the percentage.
     */
    @Override
    double getDerivativeAt(LocalDateTime time) {
        if (isPercentControlled()) {
            TimeStep step = getTimeWindow(time);
            SimulationTimeSeries tc = getOpeningSeries();
            currentPercent = tc.getValueAfter(step);
            // A change between the value at the step and the value after it marks an adjustment at
            // this step, except on the first step.
            if (step.getStepCount() > 1) {
                if (tc.getValueAt(step) != currentPercent) {
                    lastAdjustmentTime = step.getDateTime();
                }
            }
        }
        return currentPercent;
    }

    /**
     * Sets the percentage over a number of intervals.
     *
     * @param time     the time at which the adjustment is set.
     * @param percent  the target percentage.
     * @param minutes  the number of minutes to span.
     */
    public void setPercentOverTime(LocalDateTime time, double percent, int minutes) {
        TimeStep step = getTimeWindow(time);
        SimulationTimeSeries tc = getOpeningSeries();
        // Integer division gives the number of whole intervals, at least one. With a 15 minute
        // interval, 40 minutes fills 2 steps and 10 minutes fills 1 step.
        int count = Math.max(1, minutes / tc.getInterval());
        for (int i = 0; i < count; i++) {
            tc.setValueAfter(step, percent);
            step = step.next();
        }
        storeState(time, percent);
    }

    /**
     * Sets the percentage and time of an adjustment.
     *
     * @param time     the time block (after the time provided) that receives the percentage.
     * @param percent  the percentage value to set.
     */
    void setPercentAt(LocalDateTime time, double percent) {
        TimeStep step = getTimeWindow(time);
        getOpeningSeries().setValueAfter(step, percent);
        storeState(time, percent);
    }

    /**
     * Sets the current percentage and last adjustment time.
     *
     * @param time the time at which the adjustment occurred.
     * @param percent the percent to store.
     */
    private void storeState(LocalDateTime time, double percent) {
        lastAdjustmentTime = time;
        currentPercent = percent;
    }

    /**
     * Saves the current state of the gate opening.
     *
     * @param time Current time of the computation.
     */
    public void saveState(LocalDateTime time) {
        savedPercent = getDerivativeAt(time);
        savedAdjustmentTime = lastAdjustmentTime;
    }

    /**
     * Restore a previous state.
     *
     * @param time the time for restoring the values.
     */
    public void restoreState(LocalDateTime time) {
        // The restore writes the saved percent into the series before resetting the fields,
        // because setPercentAt overwrites both of them.
        setPercentAt(time, savedPercent);
        lastAdjustmentTime = savedAdjustmentTime;
        currentPercent = savedPercent;
    }

    /**
     * Gets the step of the opening series that holds the given time.
     *
     * @param time the reference time.
     * @return the step for the given time.
     */
    private TimeStep getTimeWindow(LocalDateTime time) {
        SimulationTimeSeries tc = getOpeningSeries();
        int minutes = tc.getInterval();
        // The base time is one interval before the series start, and the offset is taken back by
        // one interval. A time at the start therefore maps to the first step.
        LocalDateTime s = tc.getStartTime().minusMinutes(minutes);
        int delta = (int) s.until(time, ChronoUnit.MINUTES);
        return TimeStep.of(s, minutes).offsetBy(delta - minutes);
    }

    /**
     * Adjusts the gate opening toward a target flow by stepping and then bisecting the percent open.
     *
     * @param time            the time at which the adjustment is being set.
     * @param elevation       elevation of the water surface used to compute water discharge.
     * @param target          the change in flow being sought.
     * @return true (if the value changed) or false otherwise.
     */
    public boolean adjustToFlow(LocalDateTime time, double elevation, double target) {
        boolean needsUpdate = false;
        if (isAdjustmentDue(time)) {
            double currentValue = getDerivativeAt(time);
            double percent = currentValue;
            BasinElement settings = getStructure().getSettings();
            double flow = settings.getFlowForStage(elevation);
            // The target is a change relative to the current flow. The desired flow is never below
            // zero and never above the structure limit.
            double desiredFlow = Math.max(flow + target, 0.0);
            double limit = getStructure().getValueAt(elevation, time);

            desiredFlow = Math.min(desiredFlow, limit); // Constrained
            int minTime = getMinTimeBetweenAdjustments().getIntValue();
            if (desiredFlow == 0.0) {
                setPercentOverTime(time, 0.0, minTime);
                needsUpdate = currentValue > 0.0;
            } else if (!(Math.abs(desiredFlow - limit) < 0.0001)) {
                double testPercent = currentValue;
                double delta = 5.0;
                double q1 = flow;
                double q2 = flow;
                double pct1 = currentValue;
                double pct2 = currentValue;
                double dQ = target;
                // The search first steps by 5 percent to bracket the target. It then halves toward
                // the bracket and stops once the flow is within 0.001.
                while (Math.abs(dQ) > 0.001) {
                    percent = testPercent;
                    double newFlow;
                    if (desiredFlow < q2 && testPercent > 0.0) {
                        percent = Math.max(testPercent - delta, 0.0);
                        setPercentAt(time, percent);
                        newFlow = settings.getFlowForStage(elevation);
                        q2 = newFlow;
                        pct2 = percent;
                    } else if (desiredFlow > q1 && testPercent < 100.0) {
                        HydraulicStructure structure = getStructure();
                        // The loop stops opening further when an open gate's structure is
                        // inactive. A gate at about 0 percent may still be opened.
                        if (!(testPercent < 0.01) && !structure.isActive()) {
                            break;
                        }
                        percent = Math.min(testPercent + delta, 100.0);
                        setPercentAt(time, percent);
                        newFlow = settings.getFlowForStage(elevation);
                        q1 = newFlow;
                        pct1 = percent;
                    } else {
                        // Without a bracket on both sides no bisection is possible. This also
                        // stops the loop at 0 or 100 percent.
                        if (!(desiredFlow > q2) || !(desiredFlow < q1)) {
                            break;
                        }
                        // Bisect between the bracketing openings.
                        if (desiredFlow < flow) {
                            q1 = flow;
                            pct1 = testPercent;
                            percent = testPercent - 0.5 * (testPercent - pct2);
                        } else {
                            q2 = flow;
                            pct2 = testPercent;
                            percent = testPercent + 0.5 * (pct1 - testPercent);
                        }
                        setPercentAt(time, percent);
                        newFlow = settings.getFlowForStage(elevation);
                    }
                    dQ = desiredFlow - newFlow;
                    testPercent = percent;
                    flow = newFlow;
                }
                // Trial openings were written to the series. The final value spans the minimum
                // time only when it moved more than 0.01 percent.
                needsUpdate = Math.abs(percent - currentValue) > 0.01;
                if (needsUpdate) {
                    setPercentOverTime(time, percent, minTime);
                }
            } else {
                // At the limit.
                percent = getStructureValue(elevation);
                setPercentOverTime(time, percent, minTime);
                needsUpdate = Math.abs(percent - currentValue) > 0.01;
            }
        }
        return needsUpdate;
    }

    /**
     * Checks whether an adjustment is due for the given time.
     *
     * @param time the time for which an adjustment is being set.
     * @return true if the adjustment is due.
     */
    public boolean isAdjustmentDue(LocalDateTime time) {
        boolean due = false;
        // Whole minutes are truncated, so 29 minutes 59 seconds counts as 29 against a 30 minute
        // minimum.
        int minutes = (int) lastAdjustmentTime.until(time, ChronoUnit.MINUTES);
        if (minutes >= minTimeBetweenAdjustments.getIntValue()) {
            due = true;
        }
        return due;
    }

    /**
     * Sends initial percentage change notification to listeners.
     *
     * @param value the holder of the new percent value
     */
    private void notifyInitialPercentOpen(ParameterValue value) {
        updateAll();
        getListeners().stream()
                .filter(GateControlObserver.class::isInstance)
                .map(GateControlObserver.class::cast)
                .forEach(o -> o.onInitialPercentChanged(value));
    }

    /**
     * Sends initial gate opening change notification to listeners.
     *
     * @param value the holder for the new opening value
     */
    private void notifyInitialGateOpening(ParameterValue value) {
        updateAll();
        getListeners().stream()
                .filter(GateControlObserver.class::isInstance)
                .map(GateControlObserver.class::cast)
                .forEach(o -> o.onInitialGateOpeningChanged(value));
    }

    /**
     * Sends max opening change notification to listeners.
     *
     * @param value the opening value holder with new value
     */
    private void notifyMaxOpening(ParameterValue value) {
        updateAll();
        getListeners().stream()
                .filter(GateControlObserver.class::isInstance)
                .map(GateControlObserver.class::cast)
                .forEach(o -> o.onMaxOpeningChanged(value));
    }

    /**
     * Sends minimum time between adjustment change notification to listeners.
     *
     * @param value the value holder for minutes.
     */
    private void notifyMinTimeBetweenAdjustments(ParameterValue value) {
        updateAll();
        getListeners().stream()
                .filter(GateControlObserver.class::isInstance)
                .map(GateControlObserver.class::cast)
                .forEach(o -> o.onMinTimeChanged(value));
    }

    /**
     * Sends gate priority change notification to listeners.
     *
     * @param value the new index
     */
    private void notifyGatePriority(int value) {
        updateAll();
        getListeners().stream()
                .filter(GateControlObserver.class::isInstance)
                .map(GateControlObserver.class::cast)
                .forEach(o -> o.onGatePriorityChanged(value));
    }
}
