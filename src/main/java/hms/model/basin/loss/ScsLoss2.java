/*
 * Computes each time step's precipitation loss for one subbasin with the SCS curve number
 * relation. It also manages the curve number, initial abstraction and percent impervious
 * parameters that drive that relation. Values arrive through the text setters, applyProperties,
 * setParameterValue or copyFrom, and notifyParameterChange pushes changes to ScsLossListener
 * instances. reinitialize turns the curve number into potential retention and initial abstraction
 * in millimetres. setSimulating seeds the cumulative precipitation. Each record call then advances
 * that total and leaves the step's loss in the base class field, which accumulateStep adds into
 * storage. snapshot/restoreState and saveState/loadState carry the cumulative total across
 * restarts.
 */
package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonIgnore;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueKind;
import hms.util.ParsedLine;
import hms.util.ParseUtil;
import hms.model.ParameterOwner;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataUtil;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implementation of the SCS loss method.
 */
public class ScsLoss2 extends HydrologyEvent implements BasinSimulation {

    private static final Logger LOGGER = Logger.getLogger(ScsLoss2.class.getName());

    /**
     * Shared templates: the constructor copies the curve number and initial abstraction templates
     * and re-indexes the copies, and it builds lossParameter from the percent impervious template.
     */
    private static final hms.model.ModelParameter curveNumberTemplate;
    private static final hms.model.ModelParameter initialAbstractionTemplate;
    private static final hms.model.ModelParameter percentImperviousTemplate;
    /**
     * Holds exactly the three templates, in this order; findParameter searches it by name.
     */
    private static final List<Parameter<?>> PARAMETERS;

    static {
        curveNumberTemplate = new hms.model.ModelParameter(ScsLossParameter.CURVE_NUMBER,
                        new ParameterValue(1.00D, 99.00D, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
        initialAbstractionTemplate = new hms.model.ModelParameter(ScsLossParameter.INITIAL_ABSTRACTION,
                        new ParameterValue(0.00D, 500.00D, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
        percentImperviousTemplate = new hms.model.ModelParameter(ScsLossParameter.PERCENT_IMPERVIOUS,
                        new ParameterValue(0.00D, 100.00D, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
        PARAMETERS = new ArrayList<>();
        PARAMETERS.add(curveNumberTemplate);
        PARAMETERS.add(initialAbstractionTemplate);
        PARAMETERS.add(percentImperviousTemplate);
    }


    private final hms.model.ModelParameter curveNumberParam;
    private final hms.model.ModelParameter initialAbstractionParam;

    /**
     * Running total of adjusted precipitation since the run began. setSimulating seeds it, and
     * record reads it and adds each step to it.
     */
    private double cumulativePrecip; // internal variable.
    /**
     * Filled by readParameters from state-file lines. setSimulating takes its first value when
     * state is loaded, and reset sets it to null.
     */
    private ParameterValue cumulativePrecipSeries; // from cumulative precip time series.

    /**
     * Copy taken by snapshot and put back by restoreState.
     */
    private double savedCumulativePrecip;
    /**
     * In reinitialize this multiplies the given initial abstraction, both the SI value that is
     * kept and the value used in the ratio check.
     */
    protected double curveNumberScaleFactor;
    /**
     * In reinitialize this multiplies the potential retention after it has been converted to
     * millimetres.
     */
    protected double initialAbstractionScaleFactor;
    /**
     * In reinitialize this multiplies the curve number inside the retention formula, in both
     * numerator and denominator.
     */
    protected double potentialRetentionScaleFactor;
    /**
     * Potential retention and initial abstraction in millimetres, set by reinitialize and read by
     * record. This initialAbstraction hides the base class field of the same name.
     */
    private double potentialRetention;
    private double initialAbstraction;

    public ScsLoss2(Subbasin element) {
        super(element);
        final int unitIndex = element.getIndex();

        curveNumberParam = new hms.model.ModelParameter(curveNumberTemplate);
        curveNumberParam.setIndex(unitIndex);
        initialAbstractionParam = new hms.model.ModelParameter(initialAbstractionTemplate);
        initialAbstractionParam.setIndex(unitIndex);
        lossParameter = new hms.model.ModelParameter(percentImperviousTemplate);
        lossParameter.setIndex(unitIndex);

        // Percent impervious starts at zero for a new instance.
        lossParameter.setValue(new HecDouble(0.00D, -1));
        // setSimulating overwrites this with zero or the loaded state value.
        cumulativePrecip = -Float.MAX_VALUE;
        cumulativePrecipSeries = new ParameterValue(ValueKind.CUMULATIVE, element.getDecimals());

        curveNumberScaleFactor = 1.00D;
        initialAbstractionScaleFactor = 1.00D;
        potentialRetentionScaleFactor = 1.00D;
    }

    /**
     * Copies the parameters, the cumulative total and its series from original, but the three
     * scale factors restart at 1 instead of being taken from it.
     */
    public ScsLoss2(ScsLoss2 original, Subbasin element) {
        super(original, element);
        curveNumberParam = new hms.model.ModelParameter(original.getCurveNumberParam());
        initialAbstractionParam = new hms.model.ModelParameter(original.getInitialAbstractionParam());

        cumulativePrecip = original.cumulativePrecip;
        cumulativePrecipSeries = new ParameterValue(original.cumulativePrecipSeries);
        curveNumberScaleFactor = 1.00D;
        initialAbstractionScaleFactor = 1.00D;
        potentialRetentionScaleFactor = 1.00D;
    }

    @Override
    public void update() {

    }

    @Override
    public void reset() {
        // After reset the series is null, which is why setIndex checks it before re-indexing.
        cumulativePrecipSeries = null;
        super.reset();
    }

    @Override
    public void prepare() {
        // Each prepare call replaces the accumulator with a new one bound to this method.
        accumulator = new BasinAccumulatorBase(this);
    }

    private hms.model.ModelParameter getCurveNumberParam() {
        return curveNumberParam;
    }

    private hms.model.ModelParameter getInitialAbstractionParam() {
        return initialAbstractionParam;
    }

    public int setCurveNumber(String value) {
        return setParameterText(getCurveNumberParam(), value);
    }

    public int setCurveNumber(HecDouble value) {
        return updateValue(getCurveNumberParam(), value);
    }

    void setCurveNumber(double newValue) {
        setCurveNumber(new HecDouble(newValue, -1));
    }

    public int setInitialAbstraction(String value) {
        return setParameterText(getInitialAbstractionParam(), value);
    }

    public int setInitialAbstraction(HecDouble value) {
        return updateValue(getInitialAbstractionParam(), value);
    }

    void setInitialAbstraction(double newValue) {
        setInitialAbstraction(new HecDouble(newValue, -1));
    }

    /**
     * Keeps the index of both parameters and of the state series in step with the base class
     * index.
     */
    @Override
    public synchronized void setIndex(int index) {
        getCurveNumberParam().setIndex(index);
        getInitialAbstractionParam().setIndex(index);
        if (cumulativePrecipSeries != null) {
            cumulativePrecipSeries.setIndex(index);
        }
        super.setIndex(index);
    }

    /**
     * Each scale-factor setter stores the value and then calls scaleFactorChanged.
     */
    void setCurveNumberScaleFactor(double newValue) {
        curveNumberScaleFactor = newValue;
        scaleFactorChanged();
    }

    void setInitialAbstractionScaleFactor(double newValue) {
        initialAbstractionScaleFactor = newValue;
        scaleFactorChanged();
    }

    void setPotentialRetentionScaleFactor(double newValue) {
        potentialRetentionScaleFactor = newValue;
        scaleFactorChanged();
    }

    public ParameterValue getCurveNumber() {
        // The copy of the parameter value is built while holding the lock, so the caller gets a
        // value that is not shared with the parameter.
        lock.lock();
        try {
            return new ParameterValue(getCurveNumberParam().getParameterValue());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getInitialAbstraction() {
        lock.lock();
        try {
            return new ParameterValue(getInitialAbstractionParam().getParameterValue());
        } finally {
            lock.unlock();
        }
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.SCS_LOSS;
    }


    /**
     * Method:                      validate
     * Purpose:                     Ensures that parameters actually contain relevant data
     */
    @Override
    public int validate() {
        // Adds to the base class count. It reports one error when the curve number is unset, or is
        // set with a precision other than 0, and one when initial abstraction is set with a
        // precision other than 0. An unset initial abstraction is not an error, because
        // reinitialize then derives it.
        int errors;
        errors = super.validate();

        Object[] params = new Object[1];
        params[0] = subbasin.getName();

        ParameterValue curveNumberValue = getCurveNumberParam().getParameterValue();
        if (!curveNumberValue.isSet()) {
            reportError(41740, params,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (curveNumberValue.getPrecision() != 0) {
            reportError(41741, params,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        ParameterValue initAbsValue = getInitialAbstractionParam().getParameterValue();
        if (initAbsValue.isSet()
                        && initAbsValue.getPrecision() != 0) {
            reportError(41742, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        return errors;
    }

    @Override
    public boolean isDefined() {
        return false;
    }

    /**
     * Method:                      initializeParameters
     * Purpose:                     performs post-load fix-ups
     */
    @Override
    public void reinitialize() {
        super.reinitialize();
        // Reads the curve number without a null check, so it is expected to be set, as validate
        // requires.
        double curveNumber = getCurveNumberParam().getParameterValue().getValue().value();
        // S in inches is 1000/CN - 10, then converted to millimetres. With all factors at 1 and
        // CN=80: (1000-800)/80 = 2.5 in, and 2.5 × 25.4 = 63.5 mm.
        potentialRetention = (1000.00D - 10.00D * curveNumber * potentialRetentionScaleFactor)
                        / (curveNumber * potentialRetentionScaleFactor);
        potentialRetention *= 25.4D * initialAbstractionScaleFactor;  // inches to mm.

        ParameterValue initAbsValue = getInitialAbstractionParam().getParameterValue();
        // With no value given, Ia is 0.2 S: 12.7 mm for the example above.
        if (!initAbsValue.isSet()) {
            initialAbstraction = 0.2D * potentialRetention;
        } else {
            initialAbstraction = initAbsValue.getSiValue().value() * curveNumberScaleFactor;
            // Divides the given Ia in inches by S in inches from the unscaled curve number. For
            // CN=80, Ia=0.5 in gives 0.5/2.5 = 0.2, inside the range. Ia=1.0 in gives 0.4 and
            // triggers the warning.
            double ia_to_s_ratio = initAbsValue.getEnglishValue().value() * curveNumberScaleFactor / (1000.00D / curveNumber - 10.00D);
            Object[] params = new Object[2];
            params[0] = subbasin.getName();
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(DataUtil.getNumberLocale());
            // Zero is built by hand as 0, the locale's decimal separator and 0, so it reads 0.0 or
            // 0,0 instead of a bare 0. Other ratios are formatted to at most 4 fraction digits.
            if (ia_to_s_ratio == 0.00D) {
                char[] sep = new char[1];
                sep[0] = df.getDecimalFormatSymbols().getDecimalSeparator();
                params[1] = "0" + new String(sep) + "0";
            } else {
                df.setMaximumFractionDigits(4);
                params[1] = df.format(ia_to_s_ratio);
            }
            // Only a warning is raised: the given Ia is kept even when the ratio is outside 0.095
            // to 0.380.
            if (ia_to_s_ratio < 0.095D || ia_to_s_ratio > 0.380D)
            {
                ErrorProcessor.notifyError(41743, params,
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    @Override
    public void setSimulating(boolean bFlag) {
        // If the state was read for a different loss method, a warning is raised and bFlag is
        // cleared. The run then starts from zero instead of the loaded state.
        if (bFlag && !getStoredMethodType().equals(getLossRateType())) {
            Object[] errorMsgArg = new Object[2];
            errorMsgArg[0] = getStoredMethodType().getName();
            errorMsgArg[1] = getOwner().getName();
            reportError(41747, errorMsgArg,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            bFlag = false;
        }
        // Loaded state seeds the running total; otherwise the total starts at zero, which is also
        // the result when called with false.
        if (bFlag && isStateLoaded()) {
            cumulativePrecip = cumulativePrecipSeries.getFirst().value();
        } else {
            cumulativePrecip = 0D;
        }
    }

    @Override
    public synchronized void copyFrom(HydrologyEvent o) {
        // Events of other loss methods are ignored entirely, including the base class copy.
        if (o.getMethodType().equals(LossMethod.SCS_LOSS)) {
            ScsLoss2 temp = (ScsLoss2) o;
            setInitialAbstraction(temp.getInitialAbstraction().toHecDouble());
            setCurveNumber(temp.getCurveNumber().toHecDouble());

            // Each scale-factor setter is called only when the value differs, so
            // scaleFactorChanged fires only for an actual change.
            if (temp.curveNumberScaleFactor != this.curveNumberScaleFactor) {
                setCurveNumberScaleFactor(temp.curveNumberScaleFactor);
            }
            if (temp.initialAbstractionScaleFactor != this.initialAbstractionScaleFactor) {
                setInitialAbstractionScaleFactor(temp.initialAbstractionScaleFactor);
            }
            if (temp.potentialRetentionScaleFactor != this.potentialRetentionScaleFactor) {
                setPotentialRetentionScaleFactor(temp.potentialRetentionScaleFactor);
            }
            super.copyFrom(o);
        }
    }

    @Override
    public synchronized int printDetails(PrintWriter writer) {
        int retVal = super.printDetails(writer);
        // The two parameters are written only when the base class returns 0.
        if (retVal == 0) {
            getCurveNumberParam().write(writer);
            getInitialAbstractionParam().write(writer);
        }
        return retVal;
    }

    @Override
    public int printSummary(PrintWriter writer) {
        // The cumulative total and the closing line are appended only after a base summary that
        // returned 0.
        int retVal = super.printSummary(writer);
        if (retVal == 0) {
            writer.println("    Cumulative Precip: " + cumulativePrecip);
            writer.println("  End Loss:");
        }
        return retVal;
    }

    @Override
    public void saveState(TreeNode tree) {
        // Adds one CumulativePrecip value to the base class summary container; loadState reads the
        // same key back.
        ContainerNode node = super.createSummary();
        tree.addChild(node);

        node.addValue(new DoubleValueNode("CumulativePrecip", cumulativePrecip));
    }

    @Override
    public void loadState(TreeNode tree) {
        ContainerNode node = findContainer(tree);
        // A missing container or child leaves the current total unchanged.
        if (node != null) {
            DoubleValueNode value = (DoubleValueNode) node.getChild("CumulativePrecip");
            if (value != null) {
                cumulativePrecip = value.getValue();
            }
        }
    }

    @Override
    public boolean applyProperties(List<ParsedLine> lines) {
        // Skips lines that are already consumed and sets the value for each recognized parameter
        // key. A bare Loss line is consumed as a header, and an end key stops the scan. Any other
        // line stays unused for another reader. The method always returns false.
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            // Unrecognized keys map to UNDEFINED and fall through to default without being
            // consumed.
            switch (ScsLossParameter.forName(line.key)) {
                case CURVE_NUMBER:
                    setCurveNumber(hms.model.ModelParameter.fromString(line.value));
                    line.used = true;
                    break;
                case INITIAL_ABSTRACTION:
                    setInitialAbstraction(hms.model.ModelParameter.fromString(line.value));
                    line.used = true;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(hms.model.ModelParameter.fromString(line.value));
                    line.used = true;
                    break;
                default:
                    break;
            }
            if (line.used)
            {
                continue;
            } else if (line.key.compareToIgnoreCase("Loss") == 0) {
                line.used = true;
            } else if (ParseUtil.isEndKey(line.key)) {
                break;
            }
        }
        return false;
    }

    @Override
    public int readParameters(String header, List<ParsedLine> lines) {
        // The header names the method the state was saved for. Only when it matches SCS does the
        // loop read CumulativePrecip lines up to EndLoss and mark the state as loaded for
        // setSimulating.
        setStateMethodType(LossMethod.fromString(header));
        if (getStoredMethodType().equals(getLossRateType())) {
            for (ParsedLine line : lines) {
                if (line.used) continue;

                if (line.key.compareToIgnoreCase("CumulativePrecip") == 0) {
                    line.used = true;
                    cumulativePrecipSeries.setValue(line.value, 2);
                }
                else if (line.key.compareToIgnoreCase("EndLoss") == 0) {
                    line.used = true;
                    break;
                }
            }
            setStateLoaded(true);

            return 0;
        } else {
            // Otherwise the lines go to processRecords; either way the method returns 0.
            processRecords(lines);
        }
        return 0;
    }


    @Override
    protected void notifyParameterChange(Parameter<?> parameter) {
        super.notifyParameterChanged(parameter);

        final List<?> eventListeners;
        // The listener list is copied under its lock, so the callbacks below run without holding
        // it.
        synchronized (listeners) {
            eventListeners = new ArrayList<>(listeners);
        }
        // One value object is built per change and passed to every listener.
        final ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        final ScsLossParameter type = (ScsLossParameter) parameter.getDescriptor();
        // Only ScsLossListener instances are called, and only for the three parameter descriptors;
        // other descriptors reach no callback.
        eventListeners.stream()
                        .filter(ScsLossListener.class::isInstance)
                        .map(ScsLossListener.class::cast)
                        .forEach(listener -> {
                            switch (type) {
                                case CURVE_NUMBER:
                                    listener.setCurveNumber(value);
                                    break;
                                case INITIAL_ABSTRACTION:
                                    listener.setInitialAbstraction(value);
                                    break;
                                case PERCENT_IMPERVIOUS:
                                    listener.setPercentImpervious(value);
                                    break;
                                default:
                                    break;
                            }
                        });
    }

    @Override
    protected void onParameterAdded(Parameter<?> parameter) {

    }

    @Override
    protected void onParameterRemoved(Parameter<?> parameter) {

    }

    @Override
    public double getStorageValue() {
        // The storage, output, surface and current values reported here are always 0. The storage
        // field used by clear, accumulateStep and prepareStep is kept separately.
        return 0.00D;
    }

    @Override
    public double getOutputValue() {
        return 0.00D;
    }

    @Override
    public double getSurfaceValue() {
        return 0.00D;
    }

    @Override
    public double getCurrentValue()
    {
        return 0.00D;
    }

    @Override
    public void clear() {
        storage = 0.00D;
    }

    @Override
    public void accumulateStep() {
        // Adds the step loss left by record to the running storage.
        storage += super.initialAbstraction;
    }

    @Override
    public void prepareStep(TimeStep ts) {
        // Writes the accumulated storage as the step's average in the storage series.
        getStorageSeries().setAverage(ts, storage);
    }

    @Override
    public void snapshot() {
        // Only the cumulative total is saved; Ia, S and the step loss are not.
        savedCumulativePrecip = cumulativePrecip;
    }

    @Override
    public void restoreState() {
        cumulativePrecip = savedCumulativePrecip;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void resetState() {
    }

    @Override
    public void setInitialValue(double hours) {
    }

    /**
     * All loss work happens in record, so this method does nothing.
     */
    @Override
    public int computeRate(double hours, double millimeters) {
        /* nothing to do here */
        return 0;
    }

    /**
     * Computes the runoff resulting from the input precipitation using the SCS Curve Number Equation
     * and keeps the unaccounted-for precipitation as the infiltration/loss
     * amount of the step. The runoff is computed from the cumulative
     * precipitation rather than stepwise.
     * <p>
     * Here:                        <br>
     * 1.  counter = cumulative rainfall  <br>
     * 2.  runoff = (counter - i.a.)^2 / (counter - i.a. + s), when counter exceeds i.a.  <br>
     * 3.  loss = step rainfall - increase of runoff  <br>
     * <p>
     * Where s = 25.4 * ((1000 / curve number) - 10), in mm
     *
     * @param dAdjustCum  the adjusted (meteorological model adjusted LF) precipitation
     * @return 0
     */
    @Override
    public int record(LocalDateTime now, double duration, double dAdjustCum) {
        // Runoff is computed from the totals before and after the step, and the difference is the
        // runoff produced by this step.
        double previousCum = cumulativePrecip;

        double previousLoss = 0.0d;
        double nextLoss = 0.0d;
        // While the total stays at or below Ia, runoff is 0 and the whole step is loss. For
        // example, with Ia=12.7 mm and a total starting at 0, a 5 mm step gives a loss of 5 mm.
        if (previousCum > initialAbstraction) {
            previousLoss = Math.pow(previousCum - initialAbstraction, 2) /
                            (previousCum - initialAbstraction + potentialRetention);
        }

        double nextCum = previousCum + dAdjustCum;
        if (nextCum > initialAbstraction) {
            nextLoss = Math.pow(nextCum - initialAbstraction, 2) /
                            (nextCum - initialAbstraction + potentialRetention);
        }

        // Example: Ia=10, S=50, P from 20 to 30: Q goes from 100/60=1.667 to 400/70=5.714, so the
        // loss is 10-4.048=5.952 mm.
        // The step's loss is the base's initialAbstraction (getLoss), which the Ia field shadows.
        super.initialAbstraction = dAdjustCum - (nextLoss - previousLoss);
        // The total advances by the full adjusted step, not by the runoff.
        cumulativePrecip = nextCum;
        return 0;
    }

    @Override
    public int checkLimit(double dIgnore) {
        // No limit applies here: ratio is cleared and the method returns 0.
        ratio = 0.00D;
        return 0;
    }

    @Override
    public int setParameterValue(Parameter<?> parm, HecDouble value) {
        // Returns 1 when the descriptor is handled and 0 when it is not an ScsLossParameter.
        // POTENTIAL_RETENTION and UNDEFINED throw.
        int retVal = 0;
        if (parm.getDescriptor() instanceof ScsLossParameter) {
            switch ((ScsLossParameter) parm.getDescriptor()) {
                case CURVE_NUMBER:
                    setCurveNumber(value);
                    ++retVal;
                    break;
                case INITIAL_ABSTRACTION:
                    setInitialAbstraction(value);
                    ++retVal;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(value);
                    ++retVal;
                    break;
                // Each scale-factor descriptor sets the field whose role in reinitialize matches
                // it. CURVE_NUMBER_SF sets the factor on the curve number in the retention
                // formula, INITIAL_ABSTRACTION_SF the factor on the given Ia, and
                // POTENTIAL_RETENTION_SF the factor on retention in millimetres.
                case CURVE_NUMBER_SF:
                    setPotentialRetentionScaleFactor(value.value());
                    ++retVal;
                    break;
                case INITIAL_ABSTRACTION_SF:
                    setCurveNumberScaleFactor(value.value());
                    ++retVal;
                    break;
                case POTENTIAL_RETENTION_SF:
                    setInitialAbstractionScaleFactor(value.value());
                    ++retVal;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parm.getType());
            }
        }
        return retVal;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parm) {
        // Descriptors of another type get an empty ParameterValue; scale-factor, retention and
        // undefined descriptors throw.
        ParameterValue toReturn = new ParameterValue();
        if (parm.getDescriptor() instanceof ScsLossParameter) {
            switch ((ScsLossParameter) parm.getDescriptor()) {
                case CURVE_NUMBER:
                    toReturn = getCurveNumber();
                    break;
                case INITIAL_ABSTRACTION:
                    toReturn = getInitialAbstraction();
                    break;
                case PERCENT_IMPERVIOUS:
                    toReturn = getPercentImperviousValue();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parm.getType());
            }
        }
        return toReturn;
    }

    @Override
    public ParameterOwner transform(hms.model.ModelParameter p) {
        ScsLoss2 result = null;
        // Answers only for its own index and an SCS descriptor; otherwise it returns null.
        if (getIndex() == p.getIndex() && p.getDescriptor() instanceof ScsLossParameter) {
            result = this;
        }
        return result;
    }

    @Override
    public void setPercentIndex(int baseIndex) {
        // The base index also becomes the unit index of both parameters.
        super.setPercentIndex(baseIndex);
        getCurveNumberParam().setUnitIndex(baseIndex);
        getInitialAbstractionParam().setUnitIndex(baseIndex);
    }

    @Override
    public List<hms.model.ModelParameter> getDisplayParameters() {
        // The display, summary and input lists hold only the curve number and Ia; getAllParameters
        // also adds percent impervious.
        List<hms.model.ModelParameter> parameters = new ArrayList<>();
        parameters.add(getCurveNumberParam());
        parameters.add(getInitialAbstractionParam());
        return parameters;
    }

    @Override
    public List<hms.model.ModelParameter> getSummaryParameters() {
        List<hms.model.ModelParameter> parameters = new ArrayList<>();
        parameters.add(getCurveNumberParam());
        parameters.add(getInitialAbstractionParam());
        return parameters;
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        List<Parameter<?>> parameters = new ArrayList<>();
        parameters.add(getCurveNumberParam());
        parameters.add(getInitialAbstractionParam());
        parameters.add(getPercentImperviousParam());
        return parameters;
    }

    @Override
    public List<hms.model.ModelParameter> getInputParameters() {
        List<hms.model.ModelParameter> parameters = new ArrayList<>();
        parameters.add(getCurveNumberParam());
        parameters.add(getInitialAbstractionParam());
        return parameters;
    }

    @Override
    public List<hms.model.ModelParameter> getOutputParameters() {
        List<hms.model.ModelParameter> parameters = new ArrayList<>();
        // Output holds the two scale factors, looked up by descriptor.
        parameters.add(getParameter(ScsLossParameter.INITIAL_ABSTRACTION_SF));
        parameters.add(getParameter(ScsLossParameter.CURVE_NUMBER_SF));
        return parameters;
    }

    @Override
    public ParameterBounds getBounds(hms.model.ModelParameter parameter) {
        // Bounds start from the current value. The curve number gets a minimum of 35, Ia gets
        // 0.001, and percent impervious keeps its defaults. Other descriptors throw, and for
        // retention and the scale factors getParameterValue already throws before this point.
        ParameterValue p = getParameterValue(parameter);
        ParameterBounds bounds = new ParameterBounds(p);
        if (parameter.getDescriptor() instanceof ScsLossParameter) {
            switch ((ScsLossParameter) parameter.getDescriptor()) {
                case CURVE_NUMBER:
                    bounds.setMinimum(35d, 0);
                    break;
                case PERCENT_IMPERVIOUS:
                    break;
                case INITIAL_ABSTRACTION:
                    bounds.setMinimum(0.001d, 3);
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parameter.getType());
            }
        }
        return bounds;
    }

    public static Parameter<?> findParameter(String name, int unitIndex) {
        // Matches template names without regard to case and returns a new parameter carrying the
        // given unit index. It throws when no template matches.
        for (Parameter<?> template : PARAMETERS) {
            if (template.getName().equalsIgnoreCase(name) && template instanceof hms.model.ModelParameter) {
                return new hms.model.ModelParameter((hms.model.ModelParameter) template, unitIndex);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid ScsLoss parameter");
    }

    /**
     * The three Spec getters are excluded from Jackson serialization; ScsLossListener.update reads
     * them to replay current values.
     */
    @JsonIgnore
    public ParameterValue getInitialAbstractionSpec() {
        return getInitialAbstraction();
    }

    @JsonIgnore
    public ParameterValue getCurveNumberSpec() {
        return getCurveNumber();
    }

    @JsonIgnore
    public ParameterValue getPercentImperviousSpec() {
        return getPercentImperviousArea();
    }

    public int loadInitialAbstraction(String value) {
        return setInitialAbstraction(value);
    }

    public int loadCurveNumber(String value) {
        return setCurveNumber(value);
    }

    public int loadPercentImpervious(String value) {
        return findIndex(value);
    }
}
