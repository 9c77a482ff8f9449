/*
 * Computes relative humidity by the precipitation index method. Each step uses the wet humidity
 * when the element's precipitation, scaled to a daily rate, exceeds a threshold, and the dry
 * humidity otherwise. The three parameters are read from and written to the model file and
 * validated before a run. They are changed through synchronized setters that parse text with the
 * program's decimal separator and then notify the model and any PrecipIndexHumidityListener.
 * resetElementCounters must run before any rate is computed, because it caches the interval that
 * the daily-rate conversion divides by. Elements that are not visible take their humidity from the
 * gage of the same name instead.
 */
package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The precipitation index humidity method.
 * This is the observable object.
 * @see PrecipIndexHumidityListener
 */
public class PrecipIndexHumidityMethod extends ElementBase {
    /** Track which messages have been reported, to avoid flooding the logs. */
    private final Set<String> loggedMessages = new HashSet<>();

    /** Cache the time interval. */
    private int timeStepMinutes;

    /** Rate above which the increased humidity value is used, in daily units. */
    private final ModelParameter precipRateThreshold;
    /** Wet humidity value. */
    private final ModelParameter wetHumidity;
    /** Dry humidity value. */
    private final ModelParameter dryHumidity;

    PrecipIndexHumidityMethod(MetModel parent) {
        super(parent);

        // The timeStepMinutes field stays 0 until resetElementCounters runs, and computeDailyRate
        // divides by it.
        final int unitSystem = getUnitSystem();

        // The defaults are static fields declared at the end of the class; they are initialized
        // when the class loads, so they exist before any constructor runs.
        precipRateThreshold = new ModelParameter(defaultPrecipRateThreshold, unitSystem);
        wetHumidity = new ModelParameter(defaultWetHumidity, unitSystem);
        dryHumidity = new ModelParameter(defaultDryHumidity, unitSystem);

    }

    /**
     * timeStepMinutes is not copied, and the copy starts with an empty message history, so the
     * copy also needs resetElementCounters before computing.
     */
    PrecipIndexHumidityMethod(PrecipIndexHumidityMethod copyMethod, MetModel parent) {
        super(copyMethod, parent);
        precipRateThreshold = new ModelParameter(copyMethod.precipRateThreshold);
        wetHumidity = new ModelParameter(copyMethod.wetHumidity);
        dryHumidity = new ModelParameter(copyMethod.dryHumidity);
    }

    @Override
    public DewPointMethodType getDewPointType() {
        return DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY;
    }

    @Override
    public boolean isStormBased() {
        return true;
    }

    @Override
    public HumidityMeasureType getVariable() {
        return HumidityMeasureType.RELATIVE_HUMIDITY;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes() {
        // Builds a new set on each call, holding precipitation only, because computeDailyRate
        // reads each element's precipitation from the model.
        Set<MetComponentType2> set = new HashSet<>();
        set.add(MetComponentType2.PRECIPITATION);
        return set;
    }

    @Override
    public AbstractGageMet createElementData(final MetComponent met) {
        // The new element data is stamped with this method's modified time.
        hms.model.met.gage.AbstractGageMet gage =
                new PrecipitationIndexHumidityElement(met, getUnitSystem());
        gage.setLastModified(getModifiedTime());
        return gage;
    }

    @Override
    public AbstractGageMet copyElementData(final AbstractGageMet old, MetComponent met) {
        // The copy takes the new component's name, not the name of the element it was copied from.
        AbstractGageMet copy = new PrecipitationIndexHumidityElement(old, met);
        copy.setName(met.getName());
        return copy;
    }

    /**
     * Each parameter adds at most one error: one code when its value is invalid, another when it
     * is valid but carries errors. A separate check reports a conflict between wet and dry
     * humidity. For example, an invalid wet humidity with no other problems adds 1 to the element
     * errors counted by the base class.
     */
    @Override
    public int validateElements(List<? extends MetComponent> met) {
        int count = 0;

        ParameterValue value = precipRateThreshold.getParams();

        if (!value.isValid()) {
            report(24760, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (value.getErrorCount() != 0) {
            report(24761, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        ParameterValue wetNumberValue = wetHumidity.getParams();

        if (!wetNumberValue.isValid()) {
            report(24762, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (wetNumberValue.getErrorCount() != 0) {
            report(24763, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        ParameterValue dryNumberValue = dryHumidity.getParams();

        if (!dryNumberValue.isValid()) {
            report(24764, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (dryNumberValue.getErrorCount() != 0) {
            report(24765, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        if (wetNumberValue.conflictsWith(dryNumberValue)) {
            report(24766, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        return count + super.validateElements(met);
    }

    @Override
    public void resetElementCounters(List<? extends MetComponent> met) {
        super.resetElementCounters(met);
        // Caches the run interval after the base settings are applied; a 60-minute run stores 60,
        // which computeDailyRate divides by.
        timeStepMinutes = getProject().getInterval();
    }

    @Override
    public void applyTimeWindow(List<? extends MetComponent> met, String name,
            Set<MetComponentType2> met_types) {
        // When the execution time is defined and later than the latest time of all components,
        // nothing is loaded. Otherwise each component is checked alone, through the reused
        // single-element list. A component's series is loaded when the execution time is undefined
        // or not later than that component's own latest time.
        Project2 project = getProject();
        HecTime executionTime = project.getExecutionTime();

        if (executionTime.isDefined() && executionTime.greaterThan(getLatestTime(met))) {
            return;
        }

        List<MetComponent> tmp = new ArrayList<>();

        for (MetComponent component : met) {
            tmp.clear();
            tmp.add(component);

            if (!executionTime.isDefined() || !executionTime.greaterThan(getLatestTime(tmp))) {
                component.getDewPoint().loadSeries(project);
            }
        }
    }

    @Override
    public double computeHumidity(Element2 element, TimeStep timeStep) {
        // The rate is a relative humidity percentage. DewPointMath turns it into a vapor pressure
        // using the element's step temperature, then inverts that pressure to a dew point. For
        // example, a vapor pressure of 0.6108 gives a log term of 0 and a dew point of 0.
        return DewPointMath.dewPointFromHumidity(computeRate(element, timeStep), getModel()
                .temperatureValue(element, timeStep));
    }

    @Override
    public double[] computeHumidities(Element2[] element, TimeStep timeStep) {
        // The rates are relative humidity percentages. Each is turned into a dew point using the
        // step temperature of the element at the same index.
        double[] results = computeRates(element, timeStep);

        for (int i = 0; i < results.length; i++) {
            results[i] = DewPointMath.dewPointFromHumidity(results[i],
                    getModel().temperatureValue(element[i], timeStep));
        }

        return results;
    }

    /**
     * For a visible element, a daily rate strictly above the threshold selects the wet humidity; a
     * rate equal to the threshold selects the dry humidity. A non-visible element reads the
     * humidity recorded by the gage that has its basin's name. If no gage has that name, an error
     * is reported and ModelException2 is thrown.
     */
    @Override
    public double computeRate(Element2 element, TimeStep timeStep) {
        double returnValue;

        if (element.isVisible()) {
            if (computeDailyRate(element, timeStep) > getPrecipRateThreshold().getModelValue().value()) {
                // above the threshold use the wet humidity, otherwise the dry humidity
                returnValue = getWetHumidity().getModelValue().value();
            } else {
                returnValue = getDryHumidity().getModelValue().value();
            }
        } else {
            final String name = element.getBasin().getName();
            final AbstractGageMet gage = findElement(name);

            if (gage == null) {
                Object[] args = new Object[] {name};
                report(24525, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }

            returnValue = gage.getHumidityAt(timeStep);

            // A gage value below 1.0 is either replaced by 1.0 with a warning or treated as a
            // fatal error, depending on the model's missing-data setting. Each warning is shown
            // once per distinct formatted message, that is, per step label and element name.
            if (returnValue < 1.0) {
                if (getModel().isMissingDataToDefault()) {
                    Object[] args = new Object[] {timeStep.getLabel(), name};
                    final String messageKey =
                            ErrorProcessor.getFormattedMessage(
                                    ErrorLevel.WARNING, 22190, args);

                    if (!loggedMessages.contains(messageKey)) {
                        // keep track of reported warning messages to reduce noise
                        ErrorProcessor.notifyError(22190, args, ErrorLevel.WARNING,
                                ErrorDestination.DISPLAYLIST);
                        loggedMessages.add(messageKey);
                    }

                    returnValue = 1.0;
                } else {
                    Object[] args = new Object[] {timeStep.getLabel(), name};
                    ErrorProcessor.notifyError(22192, args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    throw new ModelException2();
                }
            }
        }

        return returnValue;
    }

    /**
     * Each slot is computed independently by computeRate. An exception from one element stops the
     * whole call, so no partial array is returned.
     */
    @Override
    public double[] computeRates(Element2[] element, TimeStep timeStep) {
        double[] ret = new double[element.length];
        Arrays.fill(ret, Double.NaN);

        for (int i = 0; i < element.length; i++) {
            ret[i] = computeRate(element[i], timeStep);
        }

        return ret;
    }

    /**
     * The base class collects every dew point series of the model; loadRecords then adds nothing
     * for this method.
     */
    @Override
    public void collectRecords(DataSource2 source) {
        super.collectRecords(source);
        loadRecords(source);
    }

    /**
     * Links data sources. Does nothing.
     * @param source A data source.
     */
    @Override
    public void loadRecords(DataSource2 source) {
        // gage based methods do not know how to link a data source
    }

    /**
     * Keys are matched without regard to case. Matched lines are marked used so that other readers
     * skip them, and unknown keys are left unused. Reading stops at the first "End" line. While
     * the method is not dirty, the setters' notifyListenersModified calls do not reach the series,
     * although listener callbacks still fire.
     */
    @Override
    public void readParameters(List<ParsedLine> parsedLines) {
        // do not create dirty models
        setDirty(false);

        readLastModifiedProperties(parsedLines);

        for (ParsedLine parsedLine : parsedLines) {
            if (parsedLine.used) {
                continue;
            } else if (parsedLine.key.equalsIgnoreCase("PrecipitationRateThreshold")) {
                setPrecipRateThreshold(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("WetHumidity")) {
                setWetHumidity(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("DryHumidity")) {
                setDryHumidity(parsedLine.value);
                parsedLine.used = true;
            } else if (parsedLine.key.equalsIgnoreCase("End")) {
                parsedLine.used = true;
                break;
            }
        }

        // unprevent creation of dirty models
        setDirty(true);
    }

    /**
     * Writes the header, then the three parameter summaries, then "End:", which readParameters
     * uses to stop. This method is synchronized like the setters, so a concurrent edit cannot
     * interleave with the summaries.
     */
    @Override
    public synchronized int writeParameters(PrintWriter out) {
        super.writeParameters(out);
        precipRateThreshold.writeSummary(out);
        wetHumidity.writeSummary(out);
        dryHumidity.writeSummary(out);
        out.println("End:");
        return 0;
    }

    /**
     * Takes a snapshot under the lock on listeners. Callbacks then run on the copy, outside the
     * lock, so a listener added or removed during a callback does not disturb the iteration.
     */
    private List<PrecipIndexHumidityListener> getPrecipIndexListeners() {
        List<PrecipIndexHumidityListener> elementListeners;
        
        synchronized (listeners) {
            elementListeners = listeners.stream()
                                        .filter(PrecipIndexHumidityListener.class::isInstance)
                                        .map(PrecipIndexHumidityListener.class::cast)
                                        .collect(Collectors.toList());
        }
        
        return elementListeners;
    }

    @Override
    public int countOf(List<BasinElement2> elements) {
        return 0;
    }

    /**
     * The given number becomes the decimal setting of all three parameters.
     */
    @Override
    public void setCount(int numElements) {
        precipRateThreshold.setDecimals(numElements);
        wetHumidity.setDecimals(numElements);
        dryHumidity.setDecimals(numElements);
    }

    /**
     * Provides access to the parameter information defining the
     * precip rate threshold.
     * @return The parameters.
     */
    public synchronized ParameterValue getPrecipRateThreshold() {
        return precipRateThreshold.getParams();
    }

    /**
     * Provides access to the parameter information defining the
     * wet humidity.
     * @return The parameters.
     */
    public synchronized ParameterValue getWetHumidity() {
        return wetHumidity.getParams();
    }

    /**
     * Provides access to the parameter information defining the
     * dry humidity.
     * @return The parameters.
     */
    public synchronized ParameterValue getDryHumidity() {
        return dryHumidity.getParams();
    }

    /**
     * Set the precip rate threshold.
     * @param input Number as a string.
     */
    public synchronized void setPrecipRateThreshold(String input) {
        // An input equal to the current text returns early, with no parse and no notification. For
        // example, re-entering "10" when the threshold already shows "10" fires no events.
        if (getPrecipRateThreshold().toString().equals(input)) {
            return;
        }

        final int separator =
                ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

        // Parsed with the program's decimal separator mode.
        getPrecipRateThreshold().parse(input, separator);
        notifyRateThresholdChanged(getPrecipRateThreshold());
    }

    /**
     * Set the wet humidity.
     * @param input Number as a string.
     */
    public synchronized void setWetHumidity(String input) {
        if (getWetHumidity().toString().equals(input)) {
            return;
        }

        final int separator =
                ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

        // Parsed with the same decimal separator mode as the threshold, then reported to the wet
        // humidity callbacks.
        getWetHumidity().parse(input, separator);
        notifyWetHumidityChanged(getWetHumidity());
    }

    /**
     * Set the dry humidity.
     * @param input Number as a string.
     */
    public synchronized void setDryHumidity(String input) {
        if (getDryHumidity().toString().equals(input)) {
            return;
        }

        final int separator =
                ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

        // Parsed with the same decimal separator mode as the threshold, then reported to the dry
        // humidity callbacks.
        getDryHumidity().parse(input, separator);
        notifyDryHumidityChanged(getDryHumidity());
    }

    /**
     * The model is notified first, and only then each precipitation index listener. The listener's
     * onRateThresholdChanged passes the call on to onThresholdChanged.
     */
    private void notifyRateThresholdChanged(ParameterValue params) {
        notifyListenersModified();

        for (PrecipIndexHumidityListener listener : getPrecipIndexListeners()) {
            listener.onRateThresholdChanged(params);
        }
    }

    private void notifyWetHumidityChanged(ParameterValue params) {
        notifyListenersModified();

        for (PrecipIndexHumidityListener listener : getPrecipIndexListeners()) {
            listener.onWetHumidityChanged(params);
        }
    }

    private void notifyDryHumidityChanged(ParameterValue params) {
        notifyListenersModified();

        for (PrecipIndexHumidityListener listener : getPrecipIndexListeners()) {
            listener.onDryHumidityChanged(params);
        }
    }

    /**
     * Scales a per-step depth to a daily depth using the 1440 minutes in a day. For example, 2 mm
     * in a 15-minute step gives 2 / 15 × 1440 = 192 per day, which computeRate compares against
     * the threshold.
     */
    private double computeDailyRate(Element2 element, TimeStep timeStep) {
        // Compute daily rate based on the current time interval
        return (getModel().precipValue(
                element, timeStep) / timeStepMinutes) * 1440.0;
    }

    // default values
    private static final ModelParameter defaultPrecipRateThreshold =
            new ModelParameter(PrecipIndexParameter.PRECIPITATION_RATE_THRESHOLD,
                    new ParameterValue(0.0, 6000.0, 4, 
                            UnitDimension.LENGTH_SHORT, "MM/DAY", "IN/DAY"));
    /**
     * The threshold carries daily length units, matching computeDailyRate. Wet and dry humidity
     * are built from identical percentage arguments.
     */
    private static final ModelParameter defaultWetHumidity =
            new ModelParameter(PrecipIndexParameter.WET_HUMIDITY,
                    new ParameterValue(1.0, 100.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "%", "%"));
    private static final ModelParameter defaultDryHumidity =
            new ModelParameter(PrecipIndexParameter.DRY_HUMIDITY,
                    new ParameterValue(1.0, 100.0, 2,
                            UnitDimension.NON_DIMENSIONAL, "%", "%"));
}
