/*
 * Computes a sediment volume for each runoff event of a subbasin from an empirical log-linear
 * equation in the maximum hourly rainfall depth, relief ratio, subbasin acreage and a fire factor,
 * then scales it by a transposition factor. Each parameter is an instance copied from a static
 * template; loadRecords, applyStringValue and applyDoubleValue fill them, checkErrors validates
 * them against the chosen fire factor type, and writeSummary prints them. updateSeries must run
 * before getCount, because computeVolume reads the acreage, the relief ratio in FT/MI and the
 * burn-state TimeFactor that updateSeries caches. Changes to the fire factor type or the burn date
 * notify the base listeners and then each SedimentStepAdapter.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TextParameter;
import hms.model.basin.Subbasin;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Overview: Implements the Los Angeles Debris Flow method
 * that provides an empirical function of sediment production
 * based on the maximum 1-hour rainfall depth.</p>
 */
public class LosAngelesDebrisFlow extends AbstractErosion {

    /**
     * Template for the concentration exponent; constructors copy it into the per-instance field,
     * and the parameters list lets createParameter match it by type name.
     */
    private static final ModelParameter concentrationExponentSpec =
            new ModelParameter(
                    DebrisFlowParameter.CONCENTRATION_EXPONENT,
                    new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * Template for the flow threshold, labelled M3/S in SI and CFS in English; getCount hands the
     * value to SedimentEvent.findEvents to pick the events that are computed.
     */
    private static final ModelParameter flowRateThresholdSpec =
            new ModelParameter(
                    DebrisFlowParameter.FLOW_RATE_THRESHOLD,
                    new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final ModelParameter transpositionFactorSpec =
            new ModelParameter(
                    DebrisFlowParameter.TRANSPOSITION_FACTOR,
                    new ParameterValue(0.01, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * The relief ratio has OTHER_DIMENSION with M/KM and FT/MI labels, which is why setUnitSystem
     * converts its value through DebrisFlowParameter.RELIEF_RATIO itself instead of only switching
     * the unit system.
     */
    private static final ModelParameter reliefRatioSpec =
            new ModelParameter(
                    DebrisFlowParameter.RELIEF_RATIO,
                    new ParameterValue(0.01, 700.0, 2, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI")
            );

    private static final ModelParameter fireFactorSpec =
            new ModelParameter(
                    DebrisFlowParameter.FIRE_FACTOR,
                    new ParameterValue(1.0, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "")
            );

    /**
     * Percent burn is entered as a percentage; updateSeries divides it by 100, so 40 becomes a
     * fraction of 0.4 for the TimeFactor.
     */
    private static final ModelParameter percentBurnSpec =
            new ModelParameter(
                    DebrisFlowParameter.PERCENT_BURN,
                    new ParameterValue(-0.01, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%")
            );

    /**
     * The gradation curve is text, not a number; applyStringValue passes its text to setLabel
     * instead of parsing it.
     */
    private static final TextParameter gradationCurveSpec =
            new TextParameter(DebrisFlowParameter.GRADATION_CURVE);

    /**
     * Registry of the seven templates, filled once by the static block; createParameter scans it
     * in this order and takes the first case-insensitive type-name match.
     */
    private static final List<Parameter<?>> parameters = new ArrayList<>();

    static {
        parameters.add(concentrationExponentSpec);
        parameters.add(flowRateThresholdSpec);
        parameters.add(transpositionFactorSpec);
        parameters.add(reliefRatioSpec);
        parameters.add(fireFactorSpec);
        parameters.add(percentBurnSpec);
        parameters.add(gradationCurveSpec);
    }

    private final ModelParameter concentrationExponent;

    private final ModelParameter flowRateThreshold;

    private final ModelParameter transpositionFactor;

    private final ModelParameter reliefRatio;

    private final ModelParameter fireFactor;

    private final ModelParameter percentBurn;

    private final TextParameter gradationCurve;

    /**
     * One mutable HecTime for the life of the object: the setters change it in place, and
     * getBurnDate hands out this same object rather than a copy.
     */
    private final HecTime burnDate;

    //
    //==================================================================
    //
    // Working Data
    //
    //==================================================================
    //

    private DispersionMethod fireFactorType;

    /**
     * Holds the whole subbasin area in acres, set by updateSeries, not only the burned part;
     * computeVolume takes its log10.
     */
    private double burnedArea;

    /**
     * Relief ratio converted to FT/MI by updateSeries, the unit the volume equation expects
     * whatever unit system the parameter is in.
     */
    private double reliefRatioValue;

    /**
     * Built by updateSeries only when the fire factor type is PAK_LEE and read by computeVolume
     * only in that case, so it can stay null for user-specified fire factors.
     */
    private TimeFactor debrisFlowState;

    /**
     * Each parameter is copied from its template with the subbasin's decimal count; the flow
     * threshold defaults to 0.03 and the transposition factor to 1.0, and the fire factor type
     * starts as UNSPECIFIED, so checkErrors reports error 46560 until a type is chosen.
     */
    public LosAngelesDebrisFlow(Subbasin basinData) {
        super(basinData);
        int decimals = basinData.getDecimals();
        // The 0.03 default is checked in while the parameter holds 2 decimals; the subbasin's
        // decimal count is applied only afterward.
        flowRateThreshold = new ModelParameter(flowRateThresholdSpec);
        flowRateThreshold.setDecimals(2);
        flowRateThreshold.checkValue(new HecDouble(0.03, 3));
        flowRateThreshold.setDecimals(decimals);

        transpositionFactor = new ModelParameter(transpositionFactorSpec, decimals);
        transpositionFactor.checkValue(new HecDouble(1.0, 1));

        reliefRatio = new ModelParameter(reliefRatioSpec, decimals);
        fireFactor = new ModelParameter(fireFactorSpec, decimals);
        percentBurn = new ModelParameter(percentBurnSpec, decimals);

        concentrationExponent = new ModelParameter(concentrationExponentSpec, decimals);
        gradationCurve = new TextParameter(gradationCurveSpec);
        fireFactorType = DispersionMethod.UNSPECIFIED;
        burnDate = new HecTime();
    }

    /**
     * Copies every parameter into a new object, and the burn date into a new HecTime, so later
     * edits to either method do not show in the other; the working data are not copied and are
     * rebuilt by updateSeries.
     */
    public LosAngelesDebrisFlow(LosAngelesDebrisFlow source, Subbasin basinData) {
        super(source, basinData);
        flowRateThreshold = new ModelParameter(source.flowRateThreshold);
        transpositionFactor = new ModelParameter(source.transpositionFactor);
        reliefRatio = new ModelParameter(source.reliefRatio);
        percentBurn = new ModelParameter(source.percentBurn);
        fireFactor = new ModelParameter(source.fireFactor);
        concentrationExponent = new ModelParameter(source.concentrationExponent);
        gradationCurve = new TextParameter(source.gradationCurve);
        burnDate = new HecTime(source.getBurnDate());
        fireFactorType = source.getFireFactorType();
    }

    @Override
    public ErosionMethodType getErosionMethod() {
        return ErosionMethodType.LA_DEBRIS_FLOW;
    }

    /**
     * The index is applied as a decimal count, and only to the flow threshold and the relief
     * ratio.
     */
    @Override
    public void setMethodIndex(int index) {
        flowRateThreshold.setDecimals(index);
        reliefRatio.setDecimals(index);
    }

    /** The flow threshold and relief ratio are typed in the subbasin's units, so they are converted to it (the relief ratio by its own kind, as the base converts no ratio of other dimension). */
    @Override
    public void setUnitSystem(int unitSystem) {
        flowRateThreshold.setUnitSystem(unitSystem);
        final ParameterValue relief = reliefRatio.getParams();
        if (relief.isDefined()) {
            // Unit system 1 converts a defined relief ratio to its English value; any other value
            // converts it to SI, and an undefined value is left alone before the unit system is
            // switched.
            relief.set(unitSystem == 1 ? DebrisFlowParameter.RELIEF_RATIO.toEnglish(relief) : DebrisFlowParameter.RELIEF_RATIO.toSi(relief));
        }
        relief.setUnitSystem(unitSystem, false);
    }

    /**
     * Attaches the parameter values to another sediment method.
     * <p/>
     * This is intended to support changes in the sediment method for a subbasin.
     * If the methods are not the same, the parameters are not transferred.
     *
     * @param method The sediment method to which parameters are to be transfered.
     */
    @Override
    public synchronized void attachTo(AbstractErosion method) {
        // Values are taken only from another LosAngelesDebrisFlow; any other method leaves this
        // object unchanged. Each value goes through this object's own setter, so the fire type and
        // burn date notify listeners only when they differ.
        if (method instanceof LosAngelesDebrisFlow) {
            LosAngelesDebrisFlow ec = (LosAngelesDebrisFlow) method;
            setFireFactorType(ec.getFireFactorType());
            setBurnDate(ec.getBurnDate());
            setPercentBurn(ec.getPercentBurn().getValue());
            setFlowRateThreshold(ec.getFlowRateThreshold().getValue());
            setFireFactor(ec.getFireFactor().getValue());
            setReliefRatio(ec.getReliefRatio().getValue());
            // isErosionActive returns a copy of the transposition factor and computeDefault a copy
            // of the concentration exponent, so these two lines carry those parameters across.
            setTranspositionFactor(ec.isErosionActive().getValue());
            setConcentrationExponent(ec.computeDefault().getValue());
        }
    }

    /**
     * Returns 0 without reading the records; loadRecords does the parsing for this method.
     */
    @Override
    public int computeFromRecords(List<ParsedLine> records) {
        return 0;
    }

    @Override
    public void setActive(boolean flag) {
    }

    @Override
    public int checkErrors(MessageLog errors) {
        // Starts from the base class count and adds one for each error found below; warnings are
        // reported but never counted.
        int errorCount = super.checkErrors(errors);

        Object[] text = {getBasin().getName()};
        ParameterValue sensitivity;
        double area = getBasin().getArea().getEnglishValue().value();
        // The area in English units is compared with 0.1 to 3.0; an area of 5 gives warning 46550
        // with the text "5" and leaves the count unchanged.
        if (area < 0.1 || area > 3.0) {
            // Warn user that the subbasin area is outside the expected range.
            Object[] parms = new Object[2];
            parms[0] = getBasin().getName();
            // Uses the default-locale number format with at most two fraction digits, so 0.0456 is
            // shown as 0.05.
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            parms[1] = format.format(area);
            errors.reportError(46550, parms, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // isErosionActive yields the transposition factor; a missing value reports 46552 and a
        // value that fails validation reports 46553.
        sensitivity = isErosionActive();
        if (!sensitivity.isDefined()) {
            getBasin().reportError(46552, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (sensitivity.validate() != 0) {
            getBasin().reportError(46553, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        DispersionMethod fire = getFireFactorType();
        // USER_SPECIFIED checks only the fire factor, PAK_LEE checks the burn date and percent
        // burn, UNSPECIFIED is one error, and any other type throws.
        switch (fire) {
            case USER_SPECIFIED: {
                sensitivity = getFireFactor();
                if (!sensitivity.isDefined()) {
                    getBasin().reportError(46561, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } else if (sensitivity.validate() != 0) {
                    getBasin().reportError(46562, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
                break;
            }
            case PAK_LEE: {
                HecTime burn = getBurnDate();
                if (!burn.isDateDefined()) {
                    getBasin().reportError(46554, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } else {
                    Project2 project = getProject();
                    // The burn date is compared with the project end only when a project exists; a
                    // burn after the end is reported through the message log with both dates.
                    if (project != null) {
                        HecTime externalTime = project.getEndTime();
                        if (burn.greaterThan(externalTime)) {
                            Object[] args = new Object[3];
                            args[0] = burn.date();
                            args[1] = getBasin().getName();
                            args[2] = externalTime.date();
                            errors.reportError(46563, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            errorCount++;
                        }
                    }
                }
                sensitivity = getPercentBurn();
                if (!sensitivity.isDefined()) {
                    getBasin().reportError(46555, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } else if (sensitivity.validate() != 0) {
                    getBasin().reportError(46556, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
                break;
            }
            case UNSPECIFIED:
                getBasin().reportError(46560, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount += 1;
                break;
            default:
                throw new IllegalArgumentException("Unknown fire factor type: " + fire);
        }

        sensitivity = getReliefRatio();
        if (!sensitivity.isDefined()) {
            getBasin().reportError(46557, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (sensitivity.validate() != 0) {
            getBasin().reportError(46558, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        sensitivity = getFlowRateThreshold();
        if (!sensitivity.isDefined()) {
            getBasin().reportError(46564, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (sensitivity.validate() != 0) {
            getBasin().reportError(46565, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if (sensitivity.getConvertedValue().value() < 0.035) {
            getBasin().reportError(46565, text, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        return errorCount;
    }

    @Override
    public void updateSeries() {
        // Base series are updated first, then the values computeVolume needs for every event are
        // cached once here.
        super.updateSeries();

        /* Get the area of the subbasin in Acres. */
        final double acresPerSquareMile = 640.0;
        // The area in square miles is multiplied by 640 to give acres. For example, 2 becomes
        // 1280. The whole subbasin area is used, not the burned percent.
        double area = getBasin().getArea().getEnglishValue().value();
        burnedArea = area * acresPerSquareMile;

        // The equation takes the relief ratio in FT/MI.
        reliefRatioValue = DebrisFlowParameter.RELIEF_RATIO.toEnglish(reliefRatio.getParameterValue()).value();
        // Only PAK_LEE needs the TimeFactor; it pairs the burn date with the burned fraction, so
        // 25 percent gives 0.25.
        if (getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
            HecTime fireDate = getBurnDate();
            double fraction = percentBurn.getParameterValue().doubleValue() / 100.0;
            debrisFlowState = new TimeFactor(fireDate, fraction);
        }
    }

    /**
     * Computes the sediment volume of each event above the flow rate threshold
     * and passes the events on for deposition.
     *
     * @return Zero.
     */
    @Override
    public int getCount() {
        // count is never incremented, so the method always returns 0; its work is filling each
        // event's meanValue and passing the events to computeDepositions.
        int count = 0;
        Subbasin subbasin = getBasin();
        ParameterValue exceedance = getFlowRateThreshold();
        List<SedimentEvent> events = SedimentEvent.findEvents(subbasin, exceedance);
        // When no event exceeds the threshold a note is issued, and computeDepositions still runs
        // with the empty list.
        if (events.size() == 0) {
            Object[] parms = {subbasin.getName()};
            ErrorProcessor.notifyError(46559, parms, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        // Cubic yards to cubic meters, since the equation yields cubic yards per unit of area.
        final double cubicYardsToCubicMeters = 0.764554858;
        double routedArea = subbasin.getArea().getEnglishValue().value();
        int deposition = 0;
        for (SedimentEvent event : events) {
            // deposition counts the earlier events that produced a positive volume; it is passed
            // to computeVolume for the PAK_LEE factor, so each event's fire factor can depend on
            // how many came before it.
            double volume = computeVolume(event, deposition);
            if (volume > 0.0) ++deposition;
            // Unit volume times area in square miles times the conversion; a unit volume of 1000
            // over 2 square miles gives 1000 × 2 × 0.7646 ≈ 1529 cubic meters.
            event.meanValue = volume * routedArea * cubicYardsToCubicMeters;
        }
        computeDepositions(events);


        return count;
    }

    /**
     * Returns the volume from the empirical equation scaled by the transposition factor; it relies
     * on burnedArea, reliefRatioValue and, for PAK_LEE, debrisFlowState having been set by
     * updateSeries.
     */
    private double computeVolume(SedimentEvent event, int deposition) {
        final double millimetersPerInch = 25.4;
        // The maximum hourly depth arrives in millimeters and is turned into inches, so 25.4 mm
        // becomes 1 inch.
        double depth = event.maxHourly / millimetersPerInch;


        double factor;
        DispersionMethod fireFactorType = getFireFactorType();
        // A user-specified fire factor is used as entered; PAK_LEE asks the TimeFactor for a
        // factor at the event start given the earlier deposition count; UNSPECIFIED throws here,
        // which checkErrors reports beforehand.
        switch (fireFactorType) {
            case USER_SPECIFIED:
                factor = getFireFactor().doubleValue();
                break;
            case PAK_LEE:
                factor = debrisFlowState.computeFactor(event.startTime, deposition);
                break;
            default:
                throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());
        }
        double fireFactorValue = factor;

        // log10 of volume = 0.65·log10(100·depth) + 0.62·log10(relief) + 0.18·log10(acres) +
        // 0.12·fire factor; depth 1 in, relief 1000, 1000 acres and fire factor 3 give 1.3 + 1.86
        // + 0.54 + 0.36 = 4.06, about 11482. A zero depth makes the log negative infinity, so the
        // volume is 0 and the event is not counted as a deposition.
        double exponent = 0.65 * Math.log10(depth * 100.) + 0.62 * Math.log10(reliefRatioValue) + 0.18 * Math.log10(burnedArea) + 0.12 * fireFactorValue;
        double unitVolume = Math.pow(10., exponent);

        double transport = transpositionFactor.getParameterValue().doubleValue();
        // The default transposition factor of 1.0 leaves the equation's volume unchanged.
        unitVolume *= transport;

        return unitVolume;
    }

    /**
     * Writes the sediment settings to a general output stream.
     * Retention methods are responsible for additional parameters beyond the routing method.
     * Each new parameter is printed indented from column 0,
     * consistent with the general format of hms text data.
     *
     * @param writer the general output stream.
     */
    @Override
    public synchronized void writeSummary(PrintWriter writer) {
        // Parameters print in a fixed order: concentration exponent, transposition factor, fire
        // factor type, the fire factor only for USER_SPECIFIED, relief ratio, burn date and
        // percent burn only for PAK_LEE, flow threshold, and then the end marker.
        super.writeSummary(writer);
        writeParameter(writer, computeDefault());
        writeParameter(writer, isErosionActive());

        DispersionMethod fireFactorType = getFireFactorType();
        writer.println("     Fire Factor Type: " + fireFactorType.toString());
        if (this.fireFactorType.equals(DispersionMethod.USER_SPECIFIED)) {
            writeParameter(writer, getFireFactor());
        }
        writeParameter(writer, getReliefRatio());

        if (this.fireFactorType.equals(DispersionMethod.PAK_LEE)) {
            HecTime burn = getBurnDate();
            if (burn.isDefined()) {
                writer.println("     Burn Date: " + burn.date());
            }
            writeParameter(writer, getPercentBurn());
        }

        writeParameter(writer, getFlowRateThreshold());
        writer.println("     End Erosion:");
    }

    /**
     * Undefined values are skipped; defined ones print as key, colon, and the value with two
     * decimals.
     */
    private void writeParameter(PrintWriter writer, ParameterValue parameter) {
        if (parameter.isDefined()) {
            writer.println("     " + parameter.getDescriptor().getKey() + ": " + parameter.format(2));
        }
    }

    @Override
    public void loadRecords(List<ParsedLine> records) {
        // The base class consumes its records first; only records still marked unused are examined
        // here.
        super.loadRecords(records);
        ParameterValue temp = new ParameterValue();
        for (ParsedLine record : records) {
            if (record.used) continue;
            // A key that names no debris-flow parameter maps to UNDEFINED, and the record is then
            // tried against the text keys below.
            DebrisFlowParameter type = DebrisFlowParameter.fromName(record.key);
            switch (type) {
                case CONCENTRATION_EXPONENT:
                    record.used = true;
                    // The one temp value is reused; each parse overwrites it before its value is
                    // handed to the private setter.
                    temp.parse(record.value, 2);
                    setConcentrationExponent(temp.getValue());
                    break;
                case FIRE_FACTOR:
                    record.used = true;
                    temp.parse(record.value, 2);
                    setFireFactor(temp.getValue());
                    break;
                case FLOW_RATE_THRESHOLD:
                    record.used = true;
                    temp.parse(record.value, 2);
                    setFlowRateThreshold(temp.getValue());
                    break;
                case TRANSPOSITION_FACTOR:
                    record.used = true;
                    temp.parse(record.value, 2);
                    setTranspositionFactor(temp.getValue());
                    break;
                case RELIEF_RATIO:
                    record.used = true;
                    temp.parse(record.value, 2);
                    setReliefRatio(temp.getValue());
                    break;
                case PERCENT_BURN:
                    record.used = true;
                    temp.parse(record.value, 2);
                    setPercentBurn(temp.getValue());
                    break;
                case UNDEFINED:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown parameter type: " + type);
            }
            // Records already consumed by the switch skip the text-key checks.
            if (record.used) continue;
            if (record.key.equalsIgnoreCase("BurnDate")) {
                record.used = true;
                // The burn date goes through setBurnDate(HecTime), which fixes the time of day at
                // noon.
                setBurnDate(new HecTime(record.value));
            } else if (record.key.equalsIgnoreCase("FireFactorType")) {
                record.used = true;
                setFireFactorType(DispersionMethod.fromName(record.value));
            } else if (record.key.equalsIgnoreCase("EndErosion")) {
                record.used = true;
                // EndErosion stops the loop, so records after it are left for later readers.
                break;
            }
        }
    }

    /** A copy of the transposition factor, as the editors name it. */
    public ParameterValue getTranspositionFactor() {
        return isErosionActive();
    }

    /**
     * @return a copy of the transposition factor.
     */
    public synchronized ParameterValue isErosionActive() {
        // A copy is returned, so a caller changing it does not alter the stored parameter.
        return new ParameterValue(transpositionFactor.getParameterValue());
    }

    public synchronized int setTranspositionFactor(String text) {
        return assignStringValue(transpositionFactor, text);
    }

    private synchronized int setTranspositionFactor(HecDouble value) {
        return assignDoubleValue(transpositionFactor, value);
    }

    public synchronized DispersionMethod getFireFactorType() {
        return fireFactorType;
    }

    public synchronized void setFireFactorType(DispersionMethod method) {
        // Setting the same type again returns early, so listeners hear only of real changes.
        if (this.fireFactorType.equals(method)) return;
        this.fireFactorType = method;
        notifyFireFactorType(this.fireFactorType);
    }

    public synchronized ParameterValue getFireFactor() {
        return new ParameterValue(fireFactor.getParameterValue());
    }

    public synchronized int setFireFactor(String text) {
        return assignStringValue(fireFactor, text);
    }

    private synchronized int setFireFactor(HecDouble value) {
        return assignDoubleValue(fireFactor, value);
    }

    public synchronized HecTime getBurnDate() {
        // Unlike the other getters this returns the stored object itself, so a caller's changes
        // reach this method.
        return burnDate;
    }

    /**
     * Sets the burn date from text; the time of day is set to noon.
     *
     * @param text the new date.
     * @return the result of parsing the date.
     */
    public synchronized int setBurnDate(String text) {

        HecTime inputDate = new HecTime(burnDate);
        inputDate.set(text);
        // Dates are compared by Julian day only: a new text on the same day as the stored date
        // returns 0 and changes nothing.
        if (burnDate.julian() == inputDate.julian()) return 0;
        int result = burnDate.set(text);
        // Every accepted date has its time of day set to 12:00.
        burnDate.setTime("1200");
        notifyBurnDate(burnDate);
        return result;
    }

    private synchronized void setBurnDate(HecTime date) {

        HecTime inputDate = new HecTime(burnDate);
        inputDate.set(date);
        // Same-day input is ignored here too, without notifying listeners.
        if (burnDate.julian() == inputDate.julian()) return;

        burnDate.set(date);
        burnDate.setTime("1200");
        notifyBurnDate(burnDate);
    }

    public synchronized ParameterValue getPercentBurn() {
        return new ParameterValue(percentBurn.getParameterValue());
    }

    public synchronized int setPercentBurn(String text) {
        return assignStringValue(percentBurn, text);
    }

    private synchronized int setPercentBurn(HecDouble value) {
        return assignDoubleValue(percentBurn, value);
    }

    public synchronized ParameterValue getReliefRatio() {
        return new ParameterValue(reliefRatio.getParameterValue());
    }

    public synchronized int setReliefRatio(String text) {
        return assignStringValue(reliefRatio, text);
    }

    private synchronized int setReliefRatio(HecDouble value) {
        return assignDoubleValue(reliefRatio, value);
    }

    public synchronized ParameterValue getFlowRateThreshold() {
        return new ParameterValue(flowRateThreshold.getParameterValue());
    }

    public synchronized int setFlowRateThreshold(String text) {
        return assignStringValue(flowRateThreshold, text);
    }

    private synchronized int setFlowRateThreshold(HecDouble value) {
        return assignDoubleValue(flowRateThreshold, value);
    }

    /**
     * @return a copy of the concentration exponent.
     */
    @Override
    public synchronized ParameterValue computeDefault() {
        return new ParameterValue(concentrationExponent.getParameterValue());
    }

    public synchronized int setConcentrationExponent(String text) {
        return assignStringValue(concentrationExponent, text);
    }

    private synchronized void setConcentrationExponent(HecDouble value) {
        assignDoubleValue(concentrationExponent, value);
    }

    @Override
    public void reset() {
        // Only the accumulator is replaced; parameters and cached working data are kept.
        accumulator = new MassAccumulator();
    }

    private void notifyFireFactorType(DispersionMethod method) {
        // The base listeners are told first, then each SedimentStepAdapter in the copied listener
        // list receives the new type through onEvent.
        super.notifyListeners();
        copyListeners().stream().filter(SedimentStepAdapter.class::isInstance)
                .map(SedimentStepAdapter.class::cast)
                .forEach(listener -> listener.onEvent(method));
    }

    private void notifyBurnDate(HecTime method) {
        // The base listeners are told first, then each SedimentStepAdapter receives the stored
        // burn date object through onTimeUpdate.
        super.notifyListeners();
        copyListeners().stream().filter(SedimentStepAdapter.class::isInstance)
                .map(SedimentStepAdapter.class::cast)
                .forEach(listener -> listener.onTimeUpdate(method));
    }

    @Override
    void attachOutput(Parameter<?> check) {
        // Each numeric debris-flow parameter is sent to a different adapter callback; the base
        // notification happens for any debris-flow owner, but adapters are called only when the
        // value is a ParameterValue.
        Object owner = check.getOwner();
        if (owner instanceof DebrisFlowParameter) {
            DebrisFlowParameter parameterType = (DebrisFlowParameter) owner;
            super.notifyListeners();
            Object data = check.getValue();
            if (data instanceof ParameterValue) {
                ParameterValue parameter = (ParameterValue) data;
                copyListeners().stream().filter(SedimentStepAdapter.class::isInstance)
                        .map(SedimentStepAdapter.class::cast)
                        .forEach(listener -> {
                            switch (parameterType) {
                                case CONCENTRATION_EXPONENT:
                                    listener.onValue(parameter);
                                    break;
                                case FIRE_FACTOR:
                                    listener.onAfterStep(parameter);
                                    break;
                                case FLOW_RATE_THRESHOLD:
                                    listener.onFinish(parameter);
                                    break;
                                case TRANSPOSITION_FACTOR:
                                    listener.onStepEnd(parameter);
                                    break;
                                case RELIEF_RATIO:
                                    listener.onStepStart(parameter);
                                    break;
                                case PERCENT_BURN:
                                    listener.onBeforeStep(parameter);
                                    break;
                                default:
                                    break;
                            }
                        });
            }
        }
    }

    @Override
    public int applyStringValue(Parameter<?> parameter, String text) {
        Object owner = parameter.getOwner();
        // Gradation curve text sets the label and counts as one applied value; any other text is
        // parsed as a number and handled by applyDoubleValue.
        if (owner == DebrisFlowParameter.GRADATION_CURVE) {
            setLabel(text);
            return 1;
        }
        HecDouble value = new HecDouble(text);
        return applyDoubleValue(parameter, value);
    }

    @Override
    public int applyDoubleValue(Parameter<?> parameter, HecDouble value) {
        // Returns 1 when a numeric debris-flow parameter was set and 0 when the owner is not a
        // DebrisFlowParameter; the gradation curve reaching this switch throws.
        int count = 0;
        Object owner = parameter.getOwner();
        if (owner instanceof DebrisFlowParameter) {
            DebrisFlowParameter parameterType = (DebrisFlowParameter) owner;
            switch (parameterType) {
                case CONCENTRATION_EXPONENT:
                    setConcentrationExponent(value);
                    ++count;
                    break;
                case FIRE_FACTOR:
                    setFireFactor(value);
                    ++count;
                    break;
                case FLOW_RATE_THRESHOLD:
                    setFlowRateThreshold(value);
                    ++count;
                    break;
                case TRANSPOSITION_FACTOR:
                    setTranspositionFactor(value);
                    ++count;
                    break;
                case RELIEF_RATIO:
                    setReliefRatio(value);
                    ++count;
                    break;
                case PERCENT_BURN:
                    setPercentBurn(value);
                    ++count;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + parameterType);
            }
        }
        return count;
    }

    @Override
    public ParameterValue computeOutput(Parameter<?> parameter) {
        // An owner that is not a DebrisFlowParameter gets an empty ParameterValue; each match
        // returns a copy of the stored value, and the gradation curve throws.
        ParameterValue pValue = new ParameterValue();
        Object owner = parameter.getOwner();
        if (owner instanceof DebrisFlowParameter) {
            DebrisFlowParameter pt = (DebrisFlowParameter) owner;
            switch (pt) {
                case CONCENTRATION_EXPONENT:
                    pValue = computeDefault();
                    break;
                case FIRE_FACTOR:
                    pValue = getFireFactor();
                    break;
                case FLOW_RATE_THRESHOLD:
                    pValue = getFlowRateThreshold();
                    break;
                case TRANSPOSITION_FACTOR:
                    pValue = isErosionActive();
                    break;
                case RELIEF_RATIO:
                    pValue = getReliefRatio();
                    break;
                case PERCENT_BURN:
                    pValue = getPercentBurn();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + pt);
            }
        }
        return pValue;
    }

    @Override
    public ParameterOwner resolve(ModelParameter pValue) {
        ParameterOwner result = null;
        Object owner = pValue.getOwner();
        // Any parameter owned by a DebrisFlowParameter resolves to this method; all others give
        // null.
        if (owner instanceof DebrisFlowParameter) result = this;
        return result;
    }

    @Override
    public List<Parameter<?>> getOutputs() {
        ModelParameter model;
        // Every output is a copy; the fire factor is listed only for USER_SPECIFIED, so the list
        // holds six or seven entries with the gradation curve last.
        List<Parameter<?>> outputs = new ArrayList<>();
        model = new ModelParameter(concentrationExponent);
        outputs.add(model);
        model = new ModelParameter(percentBurn);
        outputs.add(model);
        model = new ModelParameter(flowRateThreshold);
        outputs.add(model);
        model = new ModelParameter(reliefRatio);
        outputs.add(model);
        model = new ModelParameter(transpositionFactor);
        outputs.add(model);
        if (DispersionMethod.USER_SPECIFIED == fireFactorType) {
            model = new ModelParameter(fireFactor);
            outputs.add(model);
        }
        TextParameter text = new TextParameter(gradationCurve);
        outputs.add(text);
        return outputs;
    }

    public static Parameter<?> createParameter(String name, int decimals) {
        Parameter<?> result = null;
        // Match is on type name ignoring case; a numeric template is copied with the requested
        // decimals, a text template is copied without them, and a name with no match throws.
        for (Parameter<?> possible : parameters) {
            if (possible.getTypeName().equalsIgnoreCase(name)) {
                if (possible instanceof ModelParameter) {
                    result = new ModelParameter((ModelParameter) possible, decimals);
                } else if (possible instanceof TextParameter) {
                    result = new TextParameter((TextParameter) possible);
                }
                break;
            }
        }

        if (result == null) {
            throw new IllegalArgumentException(name
                    + " is not a valid LosAngelesDebrisFlow parameter");
        }

        return result;
    }


}
