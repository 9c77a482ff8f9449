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
 * Debris Flow implementation.
 */
public class MsdpmDebrisFlow extends AbstractErosion {

    /**
     * The default exponent of sediment concentration.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter CONCENTRATION_EXPONENT_PARAM = new ModelParameter(
            ErosionParameter.CONCENTRATION_EXPONENT,
            new ParameterValue(0.10d, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));


    /**
     * Flow rate threshold required to initiate debris flow.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter FLOW_RATE_THRESHOLD_PARAM = new ModelParameter(
            ErosionParameter.FLOW_RATE_THRESHOLD,
            new ParameterValue(0.001, 1000.0d, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));


    /**
     * Volumetric Sediment Transposition Factor.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter TRANSPOSITION_FACTOR_PARAM = new ModelParameter(
            ErosionParameter.TRANSPOSITION_FACTOR,
            new ParameterValue(0.01d, 100.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));


    /**
     * Relief ratio of the subbasin.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter RELIEF_RATIO_PARAM = new ModelParameter(
            ErosionParameter.RELIEF_RATIO,
            new ParameterValue(0.01d, 700.0d, 2, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));

    /**
     * Factor used to quantify burning.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter FIRE_FACTOR_PARAM = new ModelParameter(
            ErosionParameter.FIRE_FACTOR,
            new ParameterValue(1.0d, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));


    /**
     * Percent Basin Burn Severity.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter PERCENT_BURN_PARAM = new ModelParameter(
            ErosionParameter.PERCENT_BURN,
            new ParameterValue(-0.01d, 100.0d, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));


    /**
     * Minimum rainfall required to initiate debris flow.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter MINIMUM_RAINFALL_PARAM = new ModelParameter(
            ErosionParameter.MINIMUM_RAINFALL,
            new ParameterValue(0.0d, 500.0d, 2, UnitDimension.LENGTH_SHORT, "MM", "IN"));


    /**
     * Minimum rainfall intensity to initiate debris flow.  This is a storage parameter for the data dictionary.
     */
    private static final ModelParameter RAINFALL_INTENSITY_PARAM = new ModelParameter(
            ErosionParameter.RAINFALL_INTENSITY,
            new ParameterValue(0.0d, 500.0d, 2, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));


    /**
     * Particle size gradation curve.  This is a storage parameter for the data dictionary.
     */
    private static final TextParameter GRADATION_CURVE_PARAM = new TextParameter(ErosionParameter.GRADATION_CURVE);


    /**
     * List of parameter definitions for use as a storage mechanism by the data dictionary.
     */
    private static final List<Parameter<?>> parameterDefinitions = new ArrayList<>();


    /**
     * Static constructor to register model definitions with Data Dictionary storage.
     */
    static {
        // The order here is the order in which getParameter searches for a name.
        parameterDefinitions.add(CONCENTRATION_EXPONENT_PARAM);
        parameterDefinitions.add(FLOW_RATE_THRESHOLD_PARAM);
        parameterDefinitions.add(TRANSPOSITION_FACTOR_PARAM);
        parameterDefinitions.add(RELIEF_RATIO_PARAM);
        parameterDefinitions.add(FIRE_FACTOR_PARAM);
        parameterDefinitions.add(PERCENT_BURN_PARAM);
        parameterDefinitions.add(MINIMUM_RAINFALL_PARAM);
        parameterDefinitions.add(RAINFALL_INTENSITY_PARAM);
        parameterDefinitions.add(GRADATION_CURVE_PARAM);
    }


    /**
     * The exponent of sediment concentration.
     */
    private final ModelParameter concentrationExponent;


    /**
     * The flow rate threshold to initiate erosion.
     */
    private final ModelParameter flowRateThreshold;


    /**
     * Volumetric Sediment Transposition Factor.
     */
    private final ModelParameter transpositionFactor;


    /**
     * The relief ratio of the subbasin.
     */
    private final ModelParameter reliefRatio;

    /**
     * Factor used to quantify burning.
     */
    private final ModelParameter fireFactor;


    /**
     * Percent Basin Burn Severity.
     */
    private final ModelParameter percentBurn;


    /**
     * The minimum rainfall required to initiate debris flow.
     */
    private final ModelParameter minimumRainfall;


    /**
     * Minimum rainfall intensity to initiate debris flow.
     */
    private final ModelParameter rainfallIntensity;


    /**
     * The sediment particle gradation curve.
     */
    private final TextParameter gradationCurve;


    /**
     * The burn date.
     */
    private final HecTime burnDate;


    /**
     * The current fire factor method. It must be checked by checkErrors before getCount, because
     * UNSPECIFIED makes computeFactor throw.
     */
    private DispersionMethod fireFactorType;


    /**
     * The basin area times 100, as cached by updateSeries.
     */
    private double basinArea;


    /**
     * The relief ratio value for this debris flow method.
     */
    private double reliefRatioValue;


    /**
     * The minimum rainfall value for this debris flow method.
     */
    private double minimumRainfallValue;


    /**
     * The minimum rainfall intensity value for this debris flow method.
     */
    private double rainfallIntensityValue;


    /**
     * The burn profile for this debris flow method.
     */
    private TimeFactor burnProfile;


    /**
     * Default constructor.  Initializes needed model parameters with default values.
     *
     * @param subbasin
     *   Subbasin that owns this method.
     */
    public MsdpmDebrisFlow(Subbasin subbasin) {
        super(subbasin);
        final int index = subbasin.getIndex();

        flowRateThreshold = new ModelParameter(FLOW_RATE_THRESHOLD_PARAM);
        // The default value is set while the parameter carries index 2, and only then is the
        // subbasin index applied.
        flowRateThreshold.setIndex(2);
        // The default threshold is 0.03 with 3 decimals. Note that checkErrors rejects defined
        // values below 0.035.
        flowRateThreshold.setValue(new HecDouble(0.03d, 3));
        flowRateThreshold.setIndex(index);
        transpositionFactor = new ModelParameter(TRANSPOSITION_FACTOR_PARAM, index);
        // The transposition factor starts at 1, which leaves the magnitude formula unscaled.
        transpositionFactor.setValue(new HecDouble(1.0d, 1));
        reliefRatio = new ModelParameter(RELIEF_RATIO_PARAM, index);
        fireFactor = new ModelParameter(FIRE_FACTOR_PARAM, index);
        percentBurn = new ModelParameter(PERCENT_BURN_PARAM, index);
        minimumRainfall = new ModelParameter(MINIMUM_RAINFALL_PARAM, index);
        rainfallIntensity = new ModelParameter(RAINFALL_INTENSITY_PARAM, index);
        concentrationExponent = new ModelParameter(CONCENTRATION_EXPONENT_PARAM, index);
        gradationCurve = new TextParameter(GRADATION_CURVE_PARAM);
        // A new method starts with no fire factor type, so checkErrors fails until a type is
        // chosen.
        fireFactorType = DispersionMethod.UNSPECIFIED;
        burnDate = new HecTime();
    }


    /**
     * Copy constructor.
     *
     * @param methodToCopy
     *   The MSDPM Debris Flow method to copy.
     * @param newOwner
     *   The new owner of the copy.
     */
    public MsdpmDebrisFlow(final MsdpmDebrisFlow methodToCopy, Subbasin newOwner) {
        // Each parameter is copied, so editing the copy does not change the source method.
        super(methodToCopy, newOwner);

        flowRateThreshold = new ModelParameter(methodToCopy.flowRateThreshold);
        transpositionFactor = new ModelParameter(methodToCopy.transpositionFactor);
        reliefRatio = new ModelParameter(methodToCopy.reliefRatio);
        percentBurn = new ModelParameter(methodToCopy.percentBurn);
        fireFactor = new ModelParameter(methodToCopy.fireFactor);
        minimumRainfall = new ModelParameter(methodToCopy.minimumRainfall);
        rainfallIntensity = new ModelParameter(methodToCopy.rainfallIntensity);
        concentrationExponent = new ModelParameter(methodToCopy.concentrationExponent);
        gradationCurve = new TextParameter(methodToCopy.gradationCurve);

        // The burn date is copied so that the two methods do not share one mutable HecTime.
        burnDate = new HecTime(methodToCopy.getBurnDate());
        fireFactorType = methodToCopy.getFireFactorType();
    }


    /**
     * Returns the erosion method associated with this concrete implementation.
     *
     * @return
     *   The erosion method for this debris flow method.
     */
    @Override
    public ErosionMethodType getErosionMethod() {
        return ErosionMethodType.MSDPM;
    }


    /**
     * Property setter for the subbasin index.
     *
     * @param index
     *   The new index to assign to this debris flow method.
     */
    @Override
    public void setMethodIndex(final int index) {
        // Every numeric parameter is re-indexed here.
        flowRateThreshold.setIndex(index);
        transpositionFactor.setIndex(index);
        fireFactor.setIndex(index);
        percentBurn.setIndex(index);
        concentrationExponent.setIndex(index);
        reliefRatio.setIndex(index);
        minimumRainfall.setIndex(index);
        rainfallIntensity.setIndex(index);
    }


    /** The flow threshold, relief ratio and rainfall are typed in the subbasin's units, so they are converted to it (the relief ratio by its own kind, as the base converts no ratio of other dimension). */
    @Override
    public void setUnitSystem(final int unitSystem) {
        flowRateThreshold.setUnitSystem(unitSystem);
        final ParameterValue relief = reliefRatio.getParams();
        if (relief.isDefined()) {
            relief.set(unitSystem == 1 ? ErosionParameter.RELIEF_RATIO.toEnglish(relief) : ErosionParameter.RELIEF_RATIO.toSi(relief));
        }
        relief.setUnitSystem(unitSystem, false);
        minimumRainfall.setUnitSystem(unitSystem);
        rainfallIntensity.setUnitSystem(unitSystem);
    }


    /**
     * Copies the parameter values of another MSDPM debris flow method.
     *
     * @param erosionToAttach
     *   The erosion method whose values are copied.
     */
    @Override
    synchronized public void attachTo(final AbstractErosion erosionToAttach) {
        // Input of any other erosion type is ignored without a message.
        if (erosionToAttach instanceof MsdpmDebrisFlow msdpmDebris) {
            // Each value passes through its setter, so listeners are notified just as they would
            // be for a user edit. The gradation curve is not copied.
            setFireFactorType(msdpmDebris.getFireFactorType());
            setBurnDate(msdpmDebris.getBurnDate());
            setPercentBurn(msdpmDebris.getPercentBurn().toHecDouble());
            setFlowRateThreshold(msdpmDebris.getFlowRateThreshold().toHecDouble());
            setFireFactor(msdpmDebris.getFireFactor().toHecDouble());
            setMinimumRainfall(msdpmDebris.getMinimumRainfall().toHecDouble());
            setRainfallIntensity(msdpmDebris.getRainfallIntensity().toHecDouble());
            setReliefRatio(msdpmDebris.getReliefRatio().toHecDouble());
            // isErosionActive returns the transposition factor, so this copies that value.
            setTranspositionFactor(msdpmDebris.isErosionActive().toHecDouble());
            // computeDefault returns the concentration exponent.
            setConcentrationExponent(msdpmDebris.computeDefault().toHecDouble());
        }
    }


    /**
     * Not used by this method; always returns zero.
     */
    @Override
    public int computeFromRecords(List<ParsedLine> records) {
        // Always returns zero without reading the records.
        return 0;
    }


    /**
     * Check internal values for errors.
     *
     * @param messageLog
     *   A log in which to store any messages resulting from this operation.
     *
     * @return
     *   The number of errors found.
     */
    @Override
    public int checkErrors(MessageLog messageLog) {
        int errors = super.checkErrors(messageLog);

        Object[] messageArgs = new Object[1];
        messageArgs[0] = getBasin().getName();

        // The subbasin area: the debris flow equations hold for areas of 0.1 to 3.0.
        double scaleFactor = getBasin().getArea().value();
        // A scale factor outside 0.1 to 3.0 only logs a warning and is not counted as an error.
        if ((scaleFactor < 0.1d) || (scaleFactor > 3.0d)) {
            Object[] rangeArgs = new Object[2];
            rangeArgs[0] = getBasin().getName();
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);
            rangeArgs[1] = formatter.format(scaleFactor);
            messageLog.addMessage(46600, rangeArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        ParameterValue tempParamValue = isErosionActive();
        if (!tempParamValue.isDefined()) {
            messageLog.addMessage(46602, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (tempParamValue.getStatus() != 0) {
            messageLog.addMessage(46603, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // This local variable hides the field and takes its value through the synchronized getter.
        DispersionMethod fireFactorType = getFireFactorType();
        switch (fireFactorType) {
            case USER_SPECIFIED :
                tempParamValue = getFireFactor();
                if (!tempParamValue.isDefined()) {
                    // The fire factor messages in this block go to the basin rather than to the
                    // supplied log, unlike most of the checks in this method.
                    getBasin().addMessage(46615, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                } else if (tempParamValue.getStatus() != 0) {
                    getBasin().addMessage(46616, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
                break;
            case PAK_LEE :
                HecTime tempTimeValue = getBurnDate();
                if (!tempTimeValue.isDateDefined()) {
                    messageLog.addMessage(46604, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                } else {
                    Project2 tempProject = getProject();
                    // The burn date is compared with the project end only when a project is
                    // available. Without a project, a defined date always passes.
                    if (tempProject != null) {
                        HecTime endTimeOfProject = tempProject.getEndTime();
                        // A burn date after the end of the project is an error. A burn date on the
                        // end itself is accepted.
                        if (tempTimeValue.greaterThan(endTimeOfProject)) {
                            Object[] errorArgs = new Object[3];
                            errorArgs[0] = tempTimeValue.date();
                            errorArgs[1] = getBasin().getName();
                            errorArgs[2] = endTimeOfProject.date();
                            messageLog.addMessage(46617, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            errors++;
                        }
                    }
                }

                tempParamValue = getPercentBurn();
                if (!tempParamValue.isDefined()) {
                    messageLog.addMessage(46605, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                } else if (tempParamValue.getStatus() != 0) {
                    messageLog.addMessage(46606, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errors++;
                }
                break;
            case UNSPECIFIED :
                // Choosing no fire factor type is always counted as an error.
                getBasin().addMessage(46614, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
                break;
            default :
                // Any new DispersionMethod constant must be handled here and also in
                // computeFactor.
                throw new IllegalArgumentException("Unknown fire factor type: " + fireFactorType);
        }

        tempParamValue = getReliefRatio();
        if (!tempParamValue.isDefined()) {
            messageLog.addMessage(46607, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (tempParamValue.getStatus() != 0) {
            messageLog.addMessage(46608, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        tempParamValue = getRainfallIntensity();
        if (!tempParamValue.isDefined()) {
            messageLog.addMessage(46611, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else if (tempParamValue.getStatus() != 0) {
            messageLog.addMessage(46612, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        tempParamValue = getMinimumRainfall();
        if (!tempParamValue.isDefined()) {
            messageLog.addMessage(46609, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (tempParamValue.getStatus() != 0) {
            messageLog.addMessage(46610, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        tempParamValue = getFlowRateThreshold();
        if (!tempParamValue.isDefined()) {
            getBasin().addMessage(46618, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (tempParamValue.getStatus() != 0) {
            getBasin().addMessage(46619, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (tempParamValue.getNumericValue().value() < 0.035d) {
            getBasin().addMessage(46619, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        return errors;
    }


    /**
     * Caches the parameter values used during the computation.
     */
    @Override
    public void updateSeries() {
        // Caches the values that computeFactor reads, so it must run before getCount.
        super.updateSeries();

        final double hundredPercent = 100.0d;
        // The basin area is multiplied by 100 before it enters the magnitude formula. For example,
        // an area of 2.5 becomes 250, which is then raised to the power 1.023.
        // The formula takes the area in KM2, the relief ratio in M/KM and the rainfall in MM.
        basinArea = getBasin().getArea().getSiValue().value() * hundredPercent;
        reliefRatioValue = ErosionParameter.RELIEF_RATIO.toSi(reliefRatio.getValue()).value();

        // burnProfile is rebuilt only for Pak-Lee. Under another type it keeps whatever value it
        // had before.
        if (getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
            HecTime tempDate = getBurnDate();
            double tempPercent = percentBurn.getValue().getDouble();
            // The percentage is turned into a fraction, so 40 percent becomes 0.4.
            double fractionBurned = tempPercent / hundredPercent;
            burnProfile = new TimeFactor(tempDate, fractionBurned);
        }

        // These thresholds are cached once here, so changes made after updateSeries do not affect
        // the current computation.
        minimumRainfallValue = getMinimumRainfall().getSiValue().value();
        rainfallIntensityValue = getRainfallIntensity().getSiValue().value();
    }


    /**
     * Not used by this method.
     *
     * @param active
     *   Ignored.
     */
    @Override
    public void setActive(boolean active) {}


    /**
     * Computes the debris flow magnitude of each sediment event and the resulting depositions.
     *
     * @return
     *   Always zero.
     */
    @Override
    public int getCount() {
        // The return value is always zero; the results are written into the events.
        int result = 0;
        Subbasin subbasin = getBasin();
        // Events are found using the flow rate threshold. An empty list only produces a note: the
        // loop does nothing, and depositions are still computed for the empty list.
        List<SedimentEvent> events = SedimentEvent.findEvents(subbasin, getFlowRateThreshold());
        if (events.size() == 0) {
            Object[] args = new Object[1];
            args[0] = subbasin.getName();
            ErrorProcessor.notifyError(46613, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        // Counts the events so far that produced a positive magnitude.
        int activeEvents = 0;
        for (SedimentEvent event : events) {
            // The count is passed before it is incremented, so the first event always sees zero
            // earlier active events.
            double magnitude = computeFactor(event, activeEvents);
            if (magnitude > 0.0d) activeEvents++;
            // The magnitude is stored on the event so that computeDepositions can read it.
            event.meanValue = magnitude;
        }

        computeDepositions(events);
        return result;
    }


    /**
     * Returns the magnitude of one event, or zero when the rainfall thresholds are not exceeded.
     * activeEvents is the number of earlier events in this run that had a positive magnitude.
     */
    private double computeFactor(final SedimentEvent event, final int activeEvents) {
        // Get the fire factor from the user value or the burn profile
        double fireFactorValue;
        switch (getFireFactorType()) {
            case USER_SPECIFIED -> fireFactorValue = getFireFactor().getDouble();
            // The Pak-Lee value depends on the event start time and on how many earlier events
            // produced a positive magnitude. Events must therefore be computed in list order.
            // burnProfile is built only in updateSeries, so updateSeries must run before this
            // method under Pak-Lee.
            case PAK_LEE -> fireFactorValue = burnProfile.computeFactor(event.startTime, activeEvents);
            // An UNSPECIFIED type reaches this branch and throws. checkErrors reports that type as
            // an error, so it is expected to be run first.
            default -> throw new IllegalArgumentException("Unknown fire factor type: " + getFireFactorType());
        }

        double factor = 0.0d;

        double maxHourly = event.maxHourly;

        // Both tests are strict, so an event whose peak hourly rainfall or total exactly equals
        // its threshold gets a zero magnitude. A zero magnitude also leaves the active-event count
        // unchanged for later events.
        if ((maxHourly > rainfallIntensityValue) && (event.total > minimumRainfallValue)) {
            // The magnitude is a product of power terms: peak hourly rainfall to 0.541, relief
            // ratio to 0.134, scaled area to 1.023, e raised to 0.290 times the fire factor, and
            // the transposition factor. For example, a fire factor of 1 contributes exp(0.29),
            // about 1.336, and a fire factor of 0 contributes 1. A zero relief ratio or a zero
            // area gives a zero magnitude.
            factor = Math.pow(maxHourly, 0.541d) *
                    Math.pow(reliefRatioValue, 0.134d) *
                    Math.pow(basinArea, 1.023d) *
                    Math.exp(0.290d * fireFactorValue) *
                    transpositionFactor.getValue().getDouble();
        }

        return factor;
    }


    /**
     * Resets this debris flow method's sediment accumulator.
     */
    @Override
    public void reset() {
        // Replaces the accumulator entirely instead of clearing the old one.
        accumulator = new MassAccumulator();
    }


    /**
     * Create a sediment summary.
     *
     * @param printWriter
     *   Writer to accept the sediment summary.
     */
    @Override
    synchronized public void writeSummary(PrintWriter printWriter) {
        super.writeSummary(printWriter);

        writeParameter(printWriter, computeDefault());
        printWriter.println("     Fire Factor Type: " + getFireFactorType().toString());
        writeParameter(printWriter, getFireFactor());
        writeParameter(printWriter, isErosionActive());
        writeParameter(printWriter, getMinimumRainfall());
        writeParameter(printWriter, getRainfallIntensity());
        writeParameter(printWriter, getReliefRatio());
        writeParameter(printWriter, getPercentBurn());
        writeParameter(printWriter, getFlowRateThreshold());
        HecTime tempDate = getBurnDate();
        // The burn date line is printed only when a date has been set.
        if (tempDate.isDefined()) {
            printWriter.println("     Burn Date: " + tempDate.date());
        }
        printWriter.println("     End Erosion:");
    }


    /**
     * Undefined values are skipped, and defined values are printed with their unit name and 2
     * decimals.
     */
    private void writeParameter(PrintWriter printWriter, ParameterValue value) {
        if (value.isDefined()) {
            printWriter.println("     " + value.getDescriptor().getKey() + ": " + value.format(2));
        }
    }


    /**
     * Define the values of the load collection records.
     *
     * @param records
     *   A list of records to load.
     */
    @Override
    public void loadRecords(final List<ParsedLine> records) {
        super.loadRecords(records);

        // Reused value holder for parsing.
        ParameterValue tempParameterValue = new ParameterValue();
        for (ParsedLine parsedLine : records) {
            // Lines already consumed by the superclass or by earlier handling are skipped.
            if (parsedLine.used) continue;
            ErosionParameter erosionParameter = ErosionParameter.fromNoBlanksName(parsedLine.key);
            // Keys that are not erosion parameters map to UNDEFINED and fall through to the plain
            // key checks below.
            switch (erosionParameter) {
                case UNDEFINED:
                    // Continue with the logic
                    break;
                case CONCENTRATION_EXPONENT:
                    parsedLine.used = true;
                    // The same holder is reused for every line, and each value is parsed with 2
                    // decimals.
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setConcentrationExponent(tempParameterValue.toHecDouble());
                    break;
                case FIRE_FACTOR:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setFireFactor(tempParameterValue.toHecDouble());
                    break;
                case TRANSPOSITION_FACTOR:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setTranspositionFactor(tempParameterValue.toHecDouble());
                    break;
                case MINIMUM_RAINFALL:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setMinimumRainfall(tempParameterValue.toHecDouble());
                    break;
                case RAINFALL_INTENSITY:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setRainfallIntensity(tempParameterValue.toHecDouble());
                    break;
                case RELIEF_RATIO:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setReliefRatio(tempParameterValue.toHecDouble());
                    break;
                case PERCENT_BURN:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setPercentBurn(tempParameterValue.toHecDouble());
                    break;
                case FLOW_RATE_THRESHOLD:
                    parsedLine.used = true;
                    tempParameterValue.setValue(parsedLine.value, 2);
                    setFlowRateThreshold(tempParameterValue.toHecDouble());
                    break;
                default:
                    // Erosion parameters without a case here, such as the gradation curve, throw
                    // instead of being ignored.
                    throw new IllegalArgumentException("Unknown parameter type: " + erosionParameter);
            }

            // A line handled by the switch goes no further, so the plain key checks below only see
            // UNDEFINED keys.
            if (parsedLine.used) continue;
            // Plain keys are compared without regard to case.
            if (parsedLine.key.equalsIgnoreCase("BurnDate")) {
                parsedLine.used = true;
                setBurnDate(new HecTime(parsedLine.value));
                continue;
            }
            if (parsedLine.key.equalsIgnoreCase("FireFactorType")) {
                parsedLine.used = true;
                setFireFactorType(DispersionMethod.fromName(parsedLine.value));
                continue;
            }
            // EndErosion marks the end of this block. Any records after it are left unmarked for
            // other readers.
            if (parsedLine.key.equalsIgnoreCase("EndErosion")) {
                parsedLine.used = true;
                break;
            }
        }
    }


    /**
     * Retrieves the concentration exponent.
     *
     * @return
     *   The value of the exponent that determines the concentration.  Return type is a copy of the Parameter Value.
     */
    @Override
    synchronized public ParameterValue computeDefault() {
        // Returns a new ParameterValue, so changes made by the caller do not reach the stored
        // parameter.
        return new ParameterValue(concentrationExponent.getValue());
    }


    /**
     * Set the concentration exponent.
     *
     * @param value
     *   The value to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setConcentrationExponent(final String value) {
        return assignStringValue(concentrationExponent, value);
    }
    
    
    /**
     * Set the concentration exponent.
     * 
     * @param value
     *   The value to set, parsed to an appropriate unit of measure.
     */
    synchronized private void setConcentrationExponent(final HecDouble value) {
        assignDoubleValue(concentrationExponent, value);
    }


    /** A copy of the transposition factor, as the editors name it. */
    public ParameterValue getTranspositionFactor() {
        return isErosionActive();
    }

    public ParameterValue getTransposition() {
        return isErosionActive();
    }

    public ParameterValue getConcExponent() {
        return computeDefault();
    }

    public int setTransposition(final String value) {
        return setTranspositionFactor(value);
    }

    public int setConcExponent(final String value) {
        return setConcentrationExponent(value);
    }

    /**
     * Retrieves the value of Volumetric Sediment Transposition Factor.
     *
     * @return
     *   The volumetric sediment transposition factor represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue isErosionActive() {
        return new ParameterValue(transpositionFactor.getValue());
    }


    /**
     * Set the value of the volumetric sediment transposition factor.
     *
     * @param value
     *   The volumetric sediment transposition factor to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setTranspositionFactor(final String value) {
        return assignStringValue(transpositionFactor, value);
    }
    
    
    /**
     * Set the value of the volumetric sediment transposition factor.
     *
     * @param value
     *   The volumetric sediment transposition factor to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setTranspositionFactor(final HecDouble value) {
        return assignDoubleValue(transpositionFactor, value);
    }
    
    
    /**
     * Retrieves the minimum rainfall required for sediment routing.
     *
     * @return
     *   The minimum rainfall required for sediment routing, represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getMinimumRainfall() {
        return new ParameterValue(minimumRainfall.getValue());
    }


    /**
     * Set the value of the minimum rainfall for sediment routing.
     *
     * @param value
     *   The minimum rainfall for sediment routing to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setMinimumRainfall(final String value) {
        return assignStringValue(minimumRainfall, value);
    }


    /**
     * Set the value of the minimum rainfall for sediment routing.
     *
     * @param value
     *   The minimum rainfall for sediment routing to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setMinimumRainfall(final HecDouble value) {
        return assignDoubleValue(minimumRainfall, value);
    }


    /**
     * Retrieves the minimum rainfall intensity required for sediment routing.
     *
     * @return
     *   The minimum rainfall intensity required for sediment routing, represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getRainfallIntensity() {
        return new ParameterValue(rainfallIntensity.getValue());
    }


    /**
     * Set the minimum rainfall intensity required for sediment routing.
     *
     * @param value
     *   The minimum rainfall intensity required for sediment routing to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setRainfallIntensity(final String value) {
        return assignStringValue(rainfallIntensity, value);
    }
    
    
    /**
     * Set the minimum rainfall intensity required for sediment routing.
     *
     * @param value
     *   The minimum rainfall intensity required for sediment routing to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setRainfallIntensity(final HecDouble value) {
        return assignDoubleValue(rainfallIntensity, value);
    }


    /**
     * Retrieves the way fire factor is used by the component.
     *
     * @return
     *   The fire factor method.
     */
    synchronized public DispersionMethod getFireFactorType() {
        return fireFactorType;
    }


    /**
     * Set the way fire factor is used by the component.
     *
     * @param type
     *   The fire factor method to use (Pak-Lee, user-specified or unspecified).
     */
    synchronized public void setFireFactorType(final DispersionMethod type) {
        final DispersionMethod oldMethod = fireFactorType;
        // Setting the current type again does nothing and does not notify listeners.
        if (oldMethod.equals(type)) return;
        fireFactorType = type;
        onFireFactorTypeChanged(fireFactorType);
    }


    /**
     * Retrieves the fire factor when set by the user.  This value is not used
     * if the fire factor method is Pak-Lee.
     *
     * @return
     *   The fire factor represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getFireFactor() {
        return new ParameterValue(fireFactor.getValue());
    }


    /**
     * Set the user-specified fire factor.
     *
     * @param value
     *   The fire factor value to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setFireFactor(final String value) {
        return assignStringValue(fireFactor, value);
    }


    /**
     * Set the user-specified fire factor.
     *
     * @param value
     *   The fire factor value to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setFireFactor(HecDouble value) {
        return assignDoubleValue(fireFactor, value);
    }


    /**
     * Retrieves the burn date for the component.  This value is used
     * only if the fire factor method is Pak-Lee.
     *
     * @return
     *   The burn date.
     */
    synchronized public HecTime getBurnDate() {
        // The stored instance itself is returned, so a caller that changes it bypasses the change
        // check and the listener notification.
        return burnDate;
    }


    /**
     * Set the burn date for the component.  This value is used
     * only if the fire factor method is Pak-Lee.
     *
     * @param value
     *   The burn date value to set.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setBurnDate(String value) {
        // Parse into a copy first to see whether the date changes at all.
        HecTime tempBurnDate = new HecTime(burnDate);
        tempBurnDate.set(value);
        // Only the day is compared. A value on the same day but at a different time changes
        // nothing and returns 0 without notifying listeners.
        if (burnDate.julian() == tempBurnDate.julian()) return 0;
        int result = burnDate.set(value);
        // Every stored burn date is fixed at 1200, so only its day matters.
        burnDate.setTime("1200");
        // Listeners are told only when the day actually changes.
        onBurnDateChanged(burnDate);

        return result;
    }
    
    
    /**
     * Set the burn date for the component.  This value is used
     * only if the fire factor method is Pak-Lee.
     *
     * @param value
     *   The burn date value to set.
     */
    synchronized private void setBurnDate(HecTime value) {
        // Set a copy first to see whether the date changes at all.
        HecTime tempBurnDate = new HecTime(burnDate);
        tempBurnDate.set(value);
        // Only the day is compared, so setting a different time on the same day is ignored.
        if (burnDate.julian() == tempBurnDate.julian()) return;
        burnDate.set(value);
        burnDate.setTime("1200");
        onBurnDateChanged(burnDate);
    }


    /**
     * Retrieves the percentage of basin burned.  This value is not used
     * if the fire factor method is the user-specified method.
     *
     * @return
     *   The basin burn percentage represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getPercentBurn() {
        return new ParameterValue(percentBurn.getValue());
    }


    /**
     * Set the basin burn percent severity.
     *
     * @param value
     *   The basin burn percentage to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setPercentBurn(final String value) {
        return assignStringValue(percentBurn, value);
    }
    
    
    /**
     * Set the basin burn percent severity.
     *
     * @param value
     *   The basin burn percentage to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setPercentBurn(final HecDouble value) {
        return assignDoubleValue(percentBurn, value);
    }


    /**
     * Retrieves the relief ratio for this Sediment Basin component.
     *
     * @return
     *   The relief ratio for this Sediment Basin component represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getReliefRatio() {
        return new ParameterValue(reliefRatio.getValue());
    }


    /**
     * Set the relief ratio for this Sediment Basin component.
     *
     * @param value
     *   The relief ratio value to set for this sediment basin component, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setReliefRatio(final String value) {
        return assignStringValue(reliefRatio, value);
    }
    
    
    /**
     * Set the relief ratio for this Sediment Basin component.
     *
     * @param value
     *   The relief ratio value to set for this sediment basin component, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setReliefRatio(final HecDouble value) {
        return assignDoubleValue(reliefRatio, value);
    }


    /**
     * Retrieves the flow rate threshold.  Minimum flow
     * required to initiate erosion.
     *
     * @return
     *   The flow rate threshold represented as a double-precision value with associated metadata.
     */
    synchronized public ParameterValue getFlowRateThreshold() {
        return new ParameterValue(flowRateThreshold.getValue());
    }


    /**
     * Set the flow rate threshold.
     *
     * @param value
     *   The flow rate threshold to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized public int setFlowRateThreshold(final String value) {
        return assignStringValue(flowRateThreshold, value);
    }
    
    
    /**
     * Set the flow rate threshold.
     *
     * @param value
     *   The flow rate threshold to set, parsed to an appropriate unit of measure.
     *
     * @return
     *   Return the status of the operation represented as an integer.
     */
    synchronized private int setFlowRateThreshold(final HecDouble value) {
        return assignDoubleValue(flowRateThreshold, value);
    }


    private void onFireFactorTypeChanged(final DispersionMethod value) {
        // General listeners are notified first, and then only DebrisFlowListener instances get the
        // typed callback.
        super.notifyListeners();
        // The callbacks iterate over a copy of the listeners, so a listener may register or remove
        // listeners while being notified.
        copyListeners()
                .stream()
                .filter(DebrisFlowListener.class::isInstance)
                .map(DebrisFlowListener.class::cast)
                .forEach(listener -> listener.onFireFactorTypeChanged(value));
    }


    private void onBurnDateChanged(final HecTime value) {
        super.notifyListeners();
        copyListeners()
                .stream()
                .filter(DebrisFlowListener.class::isInstance)
                .map(DebrisFlowListener.class::cast)
                .forEach(listener -> listener.onBurnDateChanged(value));
    }


    /**
     * Notifies the debris flow listeners of a changed parameter value.
     *
     * @param parameter
     *   Parameter whose value changed.
     */
    @Override
    void attachOutput(final Parameter<?> parameter) {
        // Non-erosion keys are ignored completely. Erosion keys always notify general listeners,
        // even when the value is not a ParameterValue.
        if (parameter.getDescriptor() instanceof ErosionParameter erosionParameter) {
            super.notifyListeners();
            if (parameter.getValue() instanceof ParameterValue parameterValue) {
                copyListeners()
                        .stream()
                        .filter(DebrisFlowListener.class::isInstance)
                        .map(DebrisFlowListener.class::cast)
                        .forEach(listener -> {
                            switch (erosionParameter) {
                                // A change to the concentration exponent is reported through
                                // onValue, since there is no dedicated callback for it.
                                case CONCENTRATION_EXPONENT -> listener.onValue(parameterValue);
                                case FIRE_FACTOR -> listener.onFireFactorChanged(parameterValue);
                                case TRANSPOSITION_FACTOR -> listener.onTranspositionFactorChanged(parameterValue);
                                case MINIMUM_RAINFALL -> listener.onMinimumRainfallChanged(parameterValue);
                                case RAINFALL_INTENSITY -> listener.onRainfallIntensityChanged(parameterValue);
                                case RELIEF_RATIO -> listener.onReliefRatioChanged(parameterValue);
                                case PERCENT_BURN -> listener.onPercentBurnChanged(parameterValue);
                                case FLOW_RATE_THRESHOLD -> listener.onFlowRateThresholdChanged(parameterValue);
                                // Other erosion keys, such as the gradation curve, get no typed
                                // callback.
                                default -> { }
                            }
                        });
            }
        }
    }


    @Override
    public int applyStringValue(final Parameter<?> parameter, final String value) {
        // The gradation curve text is stored as the label and counts as one applied value. Every
        // other key is parsed as a number.
        if (parameter.getDescriptor() == ErosionParameter.GRADATION_CURVE) {
            setLabel(value);
            return 1;
        } else {
            // Non-numeric text is passed to HecDouble unchanged, and the numeric path decides how
            // many values were applied.
            return applyDoubleValue(parameter, new HecDouble(value));
        }
    }


    @Override
    public int applyDoubleValue(Parameter<?> parameter, HecDouble value) {
        // Returns 1 when an erosion parameter was set and 0 for keys that are not erosion
        // parameters. An erosion key without a case here, including the gradation curve, throws.
        int count = 0;
        if (parameter.getDescriptor() instanceof ErosionParameter erosionParameter) {
            switch (erosionParameter) {
                case CONCENTRATION_EXPONENT :
                    setConcentrationExponent(value);
                    count++;
                    break;
                case FIRE_FACTOR :
                    setFireFactor(value);
                    count++;
                    break;
                case TRANSPOSITION_FACTOR :
                    setTranspositionFactor(value);
                    count++;
                    break;
                case MINIMUM_RAINFALL :
                    setMinimumRainfall(value);
                    count++;
                    break;
                case RAINFALL_INTENSITY :
                    setRainfallIntensity(value);
                    count++;
                    break;
                case RELIEF_RATIO :
                    setReliefRatio(value);
                    count++;
                    break;
                case PERCENT_BURN :
                    setPercentBurn(value);
                    count++;
                    break;
                case FLOW_RATE_THRESHOLD :
                    setFlowRateThreshold(value);
                    count++;
                    break;
                default :
                    throw new IllegalArgumentException("parameter type = " + erosionParameter);
            }
        }
        return count;
    }


    @Override
    public ParameterValue computeOutput(Parameter<?> parameter) {
        // A key that is not an erosion parameter yields an empty ParameterValue.
        ParameterValue parameterValue = new ParameterValue();
        if (parameter.getDescriptor() instanceof ErosionParameter erosionParameter) {
            switch (erosionParameter) {
                case CONCENTRATION_EXPONENT :
                    parameterValue = computeDefault();
                    break;
                case FIRE_FACTOR :
                    parameterValue = getFireFactor();
                    break;
                case TRANSPOSITION_FACTOR :
                    parameterValue = isErosionActive();
                    break;
                case MINIMUM_RAINFALL :
                    parameterValue = getMinimumRainfall();
                    break;
                case RAINFALL_INTENSITY :
                    parameterValue = getRainfallIntensity();
                    break;
                case RELIEF_RATIO :
                    parameterValue = getReliefRatio();
                    break;
                case PERCENT_BURN :
                    parameterValue = getPercentBurn();
                    break;
                case FLOW_RATE_THRESHOLD :
                    parameterValue = getFlowRateThreshold();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + erosionParameter);
            }
        }
        return parameterValue;
    }


    @Override
    public ParameterOwner resolve(ModelParameter parameter) {
        // This method claims every erosion key and returns null for any other key.
        ParameterOwner owner = null;
        if (parameter.getKey() instanceof ErosionParameter) {
            owner = this;
        }
        return owner;
    }


    @Override
    public List<Parameter<?>> getOutputs() {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(new ModelParameter(concentrationExponent));
        list.add(new ModelParameter(percentBurn));
        list.add(new ModelParameter(flowRateThreshold));
        list.add(new ModelParameter(reliefRatio));
        list.add(new ModelParameter(transpositionFactor));
        list.add(new ModelParameter(minimumRainfall));
        list.add(new ModelParameter(rainfallIntensity));
        // The fire factor is listed only when the user supplies it directly. The other outputs are
        // always listed as copies.
        if (DispersionMethod.USER_SPECIFIED == fireFactorType) {
            list.add(new ModelParameter(fireFactor));
        }
        list.add(new TextParameter(gradationCurve));
        return list;
    }


    /**
     * Look up a parameter definition by name.
     *
     * @param parameterKey
     *   The name of the parameter to look up.
     * @param index
     *   The index given to a numeric parameter copy.
     *
     * @return
     *   Return the associated model parameter.
     */
    public static Parameter<?> getParameter(final String parameterKey, final int index) {
        // Names are matched without regard to case. Numeric definitions are copied with the given
        // index, while text definitions ignore the index.
        for (Parameter<?> param : parameterDefinitions) {
            if (param.getTypeName().equalsIgnoreCase(parameterKey)) {
                if (param instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) param, index);
                } else if (param instanceof TextParameter) {
                    return new TextParameter((TextParameter) param);
                }
            }
        }
        // An unmatched name throws rather than returning null.
        throw new IllegalArgumentException(parameterKey + " is not a valid MsdpmDebrisFlow parameter");
    }
}
