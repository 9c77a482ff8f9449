package hms.model.basin.hydraulics;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterLimits;
import hms.ParameterValue;
import hms.model.basin.Reservoir;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Controls gate opening as a function of a percent time series.
 */
public class PercentGateControl extends HydraulicElement {
    private String percentGageName;
    private DataEntry percentSeries;
    private ElementStatusListener percentLink;
    private final ParameterValue maxOpening;
    private double maxOpeningValue;

    /**
     * Creates a percent time series control
     *
     * @param structure structure to which this applies
     */
    public PercentGateControl(HydraulicStructure structure) {
        super(structure);
        maxOpening = new ParameterValue(ParameterLimits.GATE_OPENING, structure.getBasin().getUnitSystem());
        percentGageName = "";
        percentSeries = null;
        percentLink = null;
    }

    /**
     * Creates a time series control from another one.
     *
     * @param other     the instance to copy.
     * @param structure the structure to which this applies.
     */
    public PercentGateControl(PercentGateControl other, HydraulicStructure structure) {
        super(structure);
        maxOpening = new ParameterValue(other.getMaxOpening());
        percentGageName = other.snapshotListeners();
        percentLink = null;
        // The gage name is read through snapshotListeners, and the percent series is looked up
        // afresh rather than shared with the source, so each copy holds its own listener.
        percentSeries = ProjectDataRegistry.getGageData().findEntry(percentGageName, GageType.PERCENT);
        if (percentSeries != null) {
            // The entry is looked up a second time by its own name and type, and the listener is
            // bound to that result.
            DataEntry linked = ProjectDataRegistry.getGageData().findEntry(
                    percentSeries.getName(), percentSeries.getGageType());
            percentLink = new ElementStatusListener(this, linked);
        }
    }

    /**
     * Detaches listener, if there is one.
     */
    @Override
    public void detachListeners() {
        if (percentLink != null) {
            percentLink.detach();
            percentLink = null;
        }
        // Clearing the cached series makes getPercentSeries look it up again by name on next use.
        percentSeries = null;
        super.detachListeners();
    }

    /**
     * Gets the control method for this instance.
     *
     * @return GateControlMethod.PERCENT_TIME_SERIES
     */
    @Override
    public GateControlMethod getControlMethod() {
        return GateControlMethod.PERCENT_TIME_SERIES;
    }

    /**
     * Only spillway gates and channel elements use the maximum opening; validate checks no other kind.
     *
     * @return {@code true} when the structure has no maximum opening
     */
    public boolean ignoresMaxOpening() {
        HydraulicStructure structure = getStructure();
        return !(structure instanceof SpillwayGate || structure.getSettings() instanceof ChannelElement);
    }

    /**
     * Refreshes the values required for computation.
     */
    @Override
    public void refresh() {
        // The opening is cached as a primitive so getValueAt does not go through the parameter
        // holder on every computation step.
        maxOpeningValue = getMaxOpening().getSiValue().value();
    }

    /**
     * Validates the dependent parts of the structure and the referenced percent series.
     *
     * @return number of validation errors
     */
    @Override
    public int validate() {
        int count = 0;
        HydraulicStructure structure = getStructure();
        Reservoir reservoir = getBasin();
        // Spillway gates and channel elements report through different message numbers and
        // argument layouts. A structure of any other kind is not checked and returns zero.
        if (structure instanceof SpillwayGate) {
            SpillwayGate spillwayGate = (SpillwayGate) structure;
            Object[] args = new Object[3];
            args[0] = Integer.toString(structure.getIndex());
            args[1] = Integer.toString(spillwayGate.getSpillway().getStructureNumber());
            args[2] = reservoir.getName();

            ParameterValue value = getMaxOpening();
            if (!value.isDefined()) {
                reservoir.reportMessage(46200,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                reservoir.reportMessage(46201,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
            String s = snapshotListeners();
            // A null or empty gage name is reported as a missing selection, not as an unknown
            // gage.
            if (s != null && !s.isEmpty()) {
                Object[] args1 = new Object[5];
                args1[0] = s;
                args1[1] = Integer.toString(structure.getIndex());
                args1[2] = Integer.toString(spillwayGate.getSpillway().getStructureNumber());
                args1[3] = reservoir.getName();
                args1[4] = reservoir.getElementType().name();
                DataEntry entry = ProjectDataRegistry
                        .getGageData()
                        .findEntry(s, GageType.PERCENT);
                if (entry == null) {
                    count++;
                    reservoir.reportMessage(46203,
                            args1,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                } else {
                    // The entry index is added to the error count as is, so an entry at index 3
                    // adds 3 errors.
                    int errors = entry.getIndex();
                    if (errors > 0) {
                        reservoir.reportMessage(46204,
                                args1,
                                ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        count += errors;
                    }
                }
            } else {
                reservoir.reportMessage(46202,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
        } else if (structure.getSettings() instanceof ChannelElement) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(structure.getSettings().getStructureNumber());
            args[1] = reservoir.getName();

            ParameterValue value = getMaxOpening();
            if (!value.isDefined()) {
                reservoir.reportMessage(46205,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            } else if (value.getStatus() != 0) {
                reservoir.reportMessage(46206,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }

            String s = snapshotListeners();
            if (s != null && !s.isEmpty()) {
                Object[] args1 = new Object[4];
                args1[0] = s;
                args1[1] = Integer.toString(structure.getSettings().getStructureNumber());
                args1[2] = reservoir.getName();
                args1[3] = reservoir.getElementType().name();
                DataEntry entry = ProjectDataRegistry
                        .getGageData()
                        .findEntry(s, GageType.PERCENT);
                if (entry == null) {
                    count++;
                    reservoir.reportMessage(46208,
                            args1,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                } else {
                    int errors = entry.getIndex();
                    if (errors > 0) {
                        reservoir.reportMessage(46209,
                                args1,
                                ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        count += errors;
                    }
                }
            } else {
                reservoir.reportMessage(46207,
                        args,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the unit system of the maximum opening.
     *
     * @param unitSystem unitSystem index
     */
    @Override
    public void setOpening(int unitSystem) {
        maxOpening.setUnitSystem(unitSystem);
    }

    /**
     * Copy parameters from another HydraulicElement to the current one.
     *
     * @param source the source element
     */
    @Override
    public void copyFrom(HydraulicElement source) {
        if (source instanceof PercentGateControl) {
            PercentGateControl other = (PercentGateControl) source;
            setMaxOpeningValue(other.getMaxOpening().getHecDouble());
            setPercentGageName(other.snapshotListeners());
        }
    }

    /**
     * Gets the name of the currently selected percent time series gage.
     *
     * @return the name of a percent time series gage that provides the % gate opening
     */
    public synchronized String snapshotListeners() {
        return percentGageName;
    }


    /**
     * Sets the percent gage name from which the percentage data is read.
     *
     * @param name name of the percent time series gage
     */
    public synchronized void setPercentGageName(String name) {
        // Setting the same name, by the registry comparator, returns early so listeners are not
        // notified and the link is not rebuilt.
        if (DataUtil.getComparator().equals(this.percentGageName, name)) {
            return;
        }
        this.percentGageName = name;
        // The old link is detached before the lookup, so a name with no matching gage leaves no
        // listener attached.
        if (percentLink != null) {
            percentLink.detach();
            percentLink = null;
        }
        percentSeries = ProjectDataRegistry.getGageData().findEntry(this.percentGageName, GageType.PERCENT);
        if (percentSeries != null) {
            DataEntry linked = ProjectDataRegistry.getGageData().findEntry(
                    percentSeries.getName(), percentSeries.getGageType());
            percentLink = new ElementStatusListener(this, linked);
        }
        // Notification runs even when no gage matches the new name, so descriptions follow the
        // typed name.
        notifyPercentGage(this.percentGageName);
    }

    /**
     * Gets the data entry for the percent series.
     *
     * @return the percentSeries DataEntry or null.
     */
    private DataEntry getPercentSeries() {
        // The lookup is lazy; a null result is not cached and is retried on the next call.
        if (percentSeries == null) {
            percentSeries = ProjectDataRegistry.getGageData().findEntry(snapshotListeners(), GageType.PERCENT);
        }
        return percentSeries;
    }

    /**
     * Gets the max opening parameter.
     *
     * @return the maxOpening
     */
    public synchronized ParameterValue getMaxOpening() {
        return maxOpening;
    }

    /**
     * Sets the maximum opening.
     *
     * @param text max opening real number.
     * @return 0 if valid, non-zero otherwise.
     */
    public synchronized int setMaxOpeningText(String text) {
        // Text equal to the current display, ignoring case, returns 0 with no parse and no
        // notification.
        if (maxOpening.toString().compareToIgnoreCase(text) == 0) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int result = maxOpening.setFromString(text, separator);
        notifyMaxOpening(maxOpening);
        return result;
    }

    /**
     * Sets the maximum opening.
     *
     * @param value the HecDouble value.
     */
    private synchronized void setMaxOpeningValue(HecDouble value) {
        if (FileUtil.isSameValue(maxOpening.getValue(), value)) {
            return;
        }
        maxOpening.setValue(value);
        notifyMaxOpening(maxOpening);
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
            if (key.key.compareToIgnoreCase("MaximumGateOpening") == 0) {
                // The file values are parsed with a fixed precision of 2, independent of the model
                // precision used for typed input.
                parameter.setFromString(key.value, 2);
                setMaxOpeningValue(parameter.getHecDouble());
                key.used = true;
            } else if (key.key.compareToIgnoreCase("PercentGageName") == 0) {
                setPercentGageName(key.value);
                key.used = true;
            } else if (key.key.compareToIgnoreCase("EndGateControl") == 0) {
                key.used = true;
                break;
            }
        }
    }

    /**
     * Writes a report to the passed PrintWriter instance
     *
     * @param out the writer to which the report is written.
     */
    @Override
    public void writeReport(PrintWriter out) {
        out.println("     Gate Control: " + getControlMethod().toString());
        if (maxOpening.isDefined()) {
            out.println("     Maximum Gate Opening: " + maxOpening.format(2));
        }
        out.println("     Percent Gage Name: " + snapshotListeners());
        out.println("     End Gate Control:");
    }

    /**
     * Gets the gate opening at the given time
     *
     * @param time the time at which the opening is to be computed
     * @return the opening at that time
     */
    @Override
    public double getValueAt(LocalDateTime time) {
        // -3.4028234663852886E38 is the missing-value marker here, and it is passed through
        // unchanged when the series has no value.
        double value = -3.4028234663852886E38;
        double derivative = getDerivativeAt(time);
        if (derivative != -3.4028234663852886E38) {
            // The series holds a percent, so 50 percent of a 4.0 maximum opening gives 0.01 * 50 *
            // 4.0 = 2.0.
            value = 0.01 * derivative * maxOpeningValue;
        }
        return value;
    }

    /**
     * Gets the percent opening from the percent series at the given time
     *
     * @param time the time of the value
     * @return the value at that time
     */
    @Override
    double getDerivativeAt(LocalDateTime time) {
        // The container starts at the missing marker, so a missing series or an unfilled time
        // returns the marker.
        doubleContainer container = new doubleContainer(-3.4028234663852886E38);
        DataEntry entry = getPercentSeries();
        if (entry != null) {
            entry.getView().readValues(time, time, 2, 0, container);
        }
        return container.value;
    }

    /**
     * Sends percent gage change notification to listeners.
     *
     * @param s the name of the percent gage
     */
    private void notifyPercentGage(String s) {
        updateAll();
        getListeners().stream()
                .filter(DescribedGateControl.class::isInstance)
                .map(DescribedGateControl.class::cast)
                .forEach(dgc -> dgc.setDescription(s));
    }

    /**
     * Notifies listeners of the max opening change.
     *
     * @param holder the holder of the new opening value
     */
    private void notifyMaxOpening(ParameterValue holder) {
        updateAll();
        getListeners().stream()
                .filter(DescribedGateControl.class::isInstance)
                .map(DescribedGateControl.class::cast)
                .forEach(dgc -> dgc.setQuantity(holder));
    }
}
