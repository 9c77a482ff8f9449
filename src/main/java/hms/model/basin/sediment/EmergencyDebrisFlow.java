/*
 * Erosion method for one subbasin that holds four numeric parameters (concentration exponent, flow
 * rate threshold, relief and total burn area) plus a gradation curve name, each copied from a
 * static template. Values come in through loadRecords, the public String setters, or
 * applyStringValue and applyDoubleValue. They go out through the getters, computeOutput,
 * getOutputs and writeSummary, and attachOutput forwards a change to the typed callbacks of
 * DebrisFlowObserver listeners. A run needs updateSeries before getCount: updateSeries caches burn
 * area and relief in SI units, and getCount finds sediment events above the threshold, gives each
 * an erosion value from those cached numbers and passes them to computeDepositions.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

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
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent the USGS Emergency Assessment
 */
public class EmergencyDebrisFlow extends AbstractErosion {

    /**
     * Static templates fix each parameter's type and unit dimension with SI and English unit
     * labels (M3/S and CFS for the threshold, M and FT for relief, KM2 and MI2 for burn area);
     * every instance field and every parameter from createParameter is copied from one of them.
     */
    private static final ModelParameter concentrationExponentTemplate
            = new ModelParameter(EmergencyParamType.CONCENTRATION_EXPONENT,
            new ParameterValue(0.1, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));

    private static final ModelParameter flowRateThresholdTemplate
            = new ModelParameter(EmergencyParamType.FLOW_RATE_THRESHOLD,
            new ParameterValue(0.001, 1000.0, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

    private static final ModelParameter reliefTemplate
            = new ModelParameter(EmergencyParamType.RELIEF,
            new ParameterValue(0.01, 5000.0, 2, UnitDimension.LENGTH_MEDIUM, "M", "FT"));

    private static final ModelParameter totalBurnAreaTemplate
            = new ModelParameter(EmergencyParamType.TOTAL_BURN_AREA,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.AREA_LARGE, "KM2", "MI2"));

    private static final TextParameter gradationCurveTemplate
            = new TextParameter(EmergencyParamType.GRADATION_CURVE);

    /**
     * Searched in insertion order by createParameter; filled once by the static block below.
     */
    private static final List<Parameter<?>> parameterTemplates = new ArrayList<>();

    private final ModelParameter concentrationExponent;

    private final ModelParameter flowRateThreshold;

    private final ModelParameter relief;

    private final ModelParameter totalBurnArea;

    private final TextParameter gradationCurve;

    /**
     * Both caches stay 0 until updateSeries runs, also in an instance built by the copy
     * constructor, so getCount reads 0 or old values if it is called first.
     */
    private double totalBurnAreaValue; // cached by updateSeries()

    private double reliefValue; // cached by updateSeries()

    static {
        parameterTemplates.add(concentrationExponentTemplate);
        parameterTemplates.add(flowRateThresholdTemplate);
        parameterTemplates.add(reliefTemplate);
        parameterTemplates.add(totalBurnAreaTemplate);
        parameterTemplates.add(gradationCurveTemplate);
    }

    /**
     * Builds fresh parameters at the basin's precision; the flow rate threshold alone gets 0.03
     * passed through checkValue while its decimals are 2, and only afterwards switches to the
     * basin precision.
     */
    public EmergencyDebrisFlow(Subbasin basin) {
        super(basin);
        int decimals = basin.getPrecision();
        flowRateThreshold = new ModelParameter(flowRateThresholdTemplate);
        flowRateThreshold.setDecimals(2);
        flowRateThreshold.checkValue(new HecDouble(0.03, 3));
        flowRateThreshold.setDecimals(decimals);
        relief = new ModelParameter(reliefTemplate, decimals);
        totalBurnArea = new ModelParameter(totalBurnAreaTemplate, decimals);
        concentrationExponent = new ModelParameter(concentrationExponentTemplate, decimals);
        gradationCurve = new TextParameter(gradationCurveTemplate);
    }


    /**
     * Copies each parameter from the other method through the parameter copy constructors, for a
     * new subbasin; the cached burn area and relief are not carried over and stay 0 until
     * updateSeries.
     */
    public EmergencyDebrisFlow(EmergencyDebrisFlow other, Subbasin newBasin) {
        super(other, newBasin);
        flowRateThreshold = new ModelParameter(other.flowRateThreshold);
        relief = new ModelParameter(other.relief);
        totalBurnArea = new ModelParameter(other.totalBurnArea);
        concentrationExponent = new ModelParameter(other.concentrationExponent);
        gradationCurve = new TextParameter(other.gradationCurve);
    }

    @Override
    public ErosionMethodType getErosionMethod() {
        return ErosionMethodType.USGS_EMERGENCY_ASSESSMENT;
    }

    /**
     * Sets the decimal count of the threshold, relief and burn area to the given number; the
     * concentration exponent keeps the decimals it was built with.
     */
    @Override
    public void setMethodIndex(int methodDecimals) {
        // Flow,Relief,Burn
        flowRateThreshold.setDecimals(methodDecimals);
        relief.setDecimals(methodDecimals);
        totalBurnArea.setDecimals(methodDecimals);
    }

    /**
     * Takes the four numeric values from another instance of this method, the exponent read
     * through computeDefault; the gradation curve is not copied, and any other erosion method is
     * ignored.
     */
    @Override
    public synchronized void attachTo(AbstractErosion other) {
        if (other instanceof EmergencyDebrisFlow otherMethod) {
            setFlowRateThreshold(otherMethod.getFlowRateThreshold().getHecValue());
            setRelief(otherMethod.getRelief().getHecValue());
            setTotalBurnArea(otherMethod.getTotalBurnArea().getHecValue());
            setConcentrationExponent(otherMethod.computeDefault().getHecValue());
        }
    }

    @Override
    public int computeFromRecords(List<ParsedLine> records) {
        return 0;
    }

    /**
     * Adds to the base error count one per failing parameter; for each of burn area, relief and
     * threshold an undefined value and a nonzero status are checked in turn, so each parameter
     * adds at most one report.
     */
    @Override
    public int checkErrors(MessageLog log) {
        int count = super.checkErrors(log);
        Object[] args = new Object[1];
        args[0] = getBasin().getName();
        ParameterValue parameterValue = getTotalBurnArea();
        if (!parameterValue.isDefined()) {
            log.report(46651, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (parameterValue.getStatus() != 0) {
            log.report(46652, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        parameterValue = getRelief();
        if (!parameterValue.isDefined()) {
            log.report(46653, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (parameterValue.getStatus() != 0) {
            log.report(46653, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        // Threshold problems go to the basin's report instead of the log; a defined threshold with
        // zero status whose display value is below 0.035 is also rejected, so 0.03 in display
        // units counts as an error while 0.04 passes.
        parameterValue = getFlowRateThreshold();
        if (!parameterValue.isDefined()) {
            getBasin().report(46657, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (parameterValue.getStatus() != 0) {
            getBasin().report(46658, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (parameterValue.getDisplayValue().value() < 0.035) {
            getBasin().report(46658, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        return count;
    }

    /**
     * Caches burn area and relief as SI doubles after the base update, so computeUnitErosion reads
     * plain numbers for every event.
     */
    @Override
    public void updateSeries() {
        super.updateSeries();
        // Cache the parameter values used by the erosion equation
        totalBurnAreaValue = totalBurnArea.getParams().getSiValue().value();
        reliefValue = relief.getParams().getSiValue().value();
    }

    /** The flow threshold, relief and burn area are typed in the subbasin's units; the equation takes M and KM2. */
    @Override
    public void setUnitSystem(int unitSystem) {
        // Only these three carry units; the concentration exponent is non-dimensional and is left
        // as is.
        flowRateThreshold.setUnitSystem(unitSystem);
        relief.setUnitSystem(unitSystem);
        totalBurnArea.setUnitSystem(unitSystem);
    }

    @Override
    public void setActive(boolean active) {
    }

    /**
     * Finds the basin's sediment events above the flow rate threshold, sets each event's meanValue
     * from computeUnitErosion and hands the list to computeDepositions; with no events a note is
     * issued and computeDepositions still runs on the empty list. The returned count stays 0.
     */
    @Override
    public int getCount() {
        int result = 0;
        Subbasin basin = getBasin();
        ParameterValue threshold = getFlowRateThreshold();
        List<SedimentEvent> events = SedimentEvent.findEvents(basin, threshold);
        if (events.size() == 0) {
            Object[] args = new Object[1];
            args[0] = basin.getName();
            ErrorProcessor.notifyError(46655, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        for (SedimentEvent event : events) {
            event.meanValue = computeUnitErosion(event);
        }
        computeDepositions(events);
        return result;
    }

    /**
     * Evaluates exp(4.22 + 0.39*sqrt(maxQuarterHour) + 0.36*ln(burn area) + 0.13*sqrt(relief))
     * with the cached SI values; with burn area 1 KM2, relief 0 and maxQuarterHour 0 it gives
     * exp(4.22), about 68.0, and a burn area of 0 makes ln return negative infinity, so the result
     * is 0.
     */
    private double computeUnitErosion(SedimentEvent event) {
        double a = 4.22;
        double b = 0.39;
        double c = 0.36;
        double d = 0.13;
        return Math.exp(a + b * Math.sqrt(event.maxQuarterHour) + c * Math.log(totalBurnAreaValue) + d * Math.sqrt(reliefValue));
    }

    /**
     * Drops the accumulated mass by starting a fresh MassAccumulator.
     */
    @Override
    public void reset() {
        accumulator = new MassAccumulator();
    }

    /**
     * Writes the exponent, relief, burn area and threshold in that order, each only when defined,
     * then closes the block with an End Erosion line; the gradation curve is not written.
     */
    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);
        writeParameter( out, computeDefault());
        writeParameter( out, getRelief());
        writeParameter( out, getTotalBurnArea());
        writeParameter( out, getFlowRateThreshold());
        out.println("     End Erosion:");
    }

    private void writeParameter(PrintWriter out, ParameterValue pv) {
        if (pv.isDefined()) {
            out.println("     " + pv.getParameter().getKey() + ": " + pv.formatValue(2));
        }
    }

    /**
     * Consumes unused records whose key, with blanks removed, matches a numeric parameter
     * case-insensitively, e.g. TotalBurnArea or totalburnarea for the burn area; each value is
     * parsed into one reused ParameterValue and stored through the private HecDouble setters.
     */
    @Override
    public void loadRecords(List<ParsedLine> records) {
        super.loadRecords(records);
        ParameterValue parsed = new ParameterValue();
        for (ParsedLine rec : records) {
            if (!rec.used) {
                // Keys that match no parameter come back as UNDEFINED and leave the record unused.
                EmergencyParamType pt = EmergencyParamType.fromNoBlanksName(rec.key);
                switch (pt) {
                case CONCENTRATION_EXPONENT:
                    rec.used = true;
                    parsed.parse(rec.value,2);
                    setConcentrationExponent(parsed.getHecValue());
                    break;
                case RELIEF:
                    rec.used = true;
                    parsed.parse(rec.value,2);
                    setRelief(parsed.getHecValue());
                    break;
                case TOTAL_BURN_AREA:
                    rec.used = true;
                    parsed.parse(rec.value,2);
                    setTotalBurnArea(parsed.getHecValue());
                    break;
                case FLOW_RATE_THRESHOLD:
                    rec.used = true;
                    parsed.parse(rec.value,2);
                    setFlowRateThreshold(parsed.getHecValue());
                    break;
                case UNDEFINED:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown parameter type: " + pt);
                }
                // An unmatched EndErosion record is claimed and ends the loop, so records after it
                // stay unused here.
                if (!rec.used && rec.key.equalsIgnoreCase("EndErosion")) {
                    rec.used = true;
                    break;
                }
            }
        }
    }

    /**
     * Each getter builds a new ParameterValue from the parameter's current values while holding
     * the instance lock.
     */
    public synchronized ParameterValue getTotalBurnArea() {
        return new ParameterValue(totalBurnArea.getParams());
    }

    /** The burn area, under the name the erosion editors read it by. */
    public ParameterValue isErosionActive() {
        return getTotalBurnArea();
    }

    /**
     * Public setters take text and private overloads take HecDouble; both delegate to the base
     * class assign helpers and return their result.
     */
    public synchronized int setTotalBurnArea(String totalBurnAreaString) {
        return assignStringValue(totalBurnArea, totalBurnAreaString);
    }

    private synchronized int setTotalBurnArea(HecDouble d) {
        return assignDoubleValue(totalBurnArea, d);
    }

    public synchronized ParameterValue getRelief() {
        return new ParameterValue(relief.getParams());
    }

    public synchronized int setRelief(String reliefString) {
        return assignStringValue(relief, reliefString);
    }

    private synchronized int setRelief(HecDouble d) {
        return assignDoubleValue(relief, d);
    }

    public synchronized ParameterValue getFlowRateThreshold() {
        return new ParameterValue(flowRateThreshold.getParams());
    }

    public synchronized int setFlowRateThreshold(String flowRateString) {
        return assignStringValue(flowRateThreshold, flowRateString);
    }

    private synchronized int setFlowRateThreshold(HecDouble d) {
        return assignDoubleValue(flowRateThreshold, d);
    }

    /**
     * Returns the concentration exponent; attachTo, writeSummary and computeOutput all read the
     * exponent through this method.
     */
    @Override
    public synchronized ParameterValue computeDefault() {
        return new ParameterValue(concentrationExponent.getParams());
    }

    public synchronized int setConcentrationExponent(String expString) {
        return assignStringValue(concentrationExponent, expString);
    }

    /**
     * Unlike the other HecDouble setters, the result of the assign helper is discarded.
     */
    private synchronized void setConcentrationExponent(HecDouble d) {
        assignDoubleValue(concentrationExponent, d);
    }

    /**
     * For a parameter owned by this method's type, notifies all listeners, then, if its value is a
     * ParameterValue, calls each DebrisFlowObserver found in copyListeners(): the exponent goes to
     * onValue, the other three numeric parameters to their own callbacks, and gradation curve or
     * undefined changes reach no callback.
     */
    @Override
    void attachOutput(Parameter<?> output) {
        if (output.getOwner() instanceof EmergencyParamType pt) {
            super.notifyListeners();
            if (output.getValue() instanceof ParameterValue pv) {
                copyListeners().stream()
                        .filter(DebrisFlowObserver.class::isInstance)
                        .map(DebrisFlowObserver.class::cast)
                        .forEach(l -> {
                            switch (pt) {
                            case CONCENTRATION_EXPONENT:
                                l.onValue(pv);
                                break;
                            case RELIEF:
                                l.onReliefChanged(pv);
                                break;
                            case TOTAL_BURN_AREA:
                                l.onTotalBurnAreaChanged(pv);
                                break;
                            case FLOW_RATE_THRESHOLD:
                                l.onFlowRateThresholdChanged(pv);
                                break;
                            default:
                                break;
                            }
                        });
            }
        }
    }

    /**
     * A gradation curve value becomes the method's label and counts as one accepted; any other
     * text is turned into a HecDouble and goes through applyDoubleValue.
     */
    @Override
    public int applyStringValue(Parameter<?> target, String value) {
        int accepted = 0;
        if (target.getOwner() == EmergencyParamType.GRADATION_CURVE) {
            setLabel(value);
            accepted = 1;
        } else {
            accepted = applyDoubleValue(target, new HecDouble(value));
        }
        return accepted;
    }

    /**
     * Returns 1 for the four numeric parameters and 0 when the target's owner is not an
     * EmergencyParamType; a gradation curve or undefined target throws IllegalArgumentException.
     */
    @Override
    public int applyDoubleValue(Parameter<?> target, HecDouble value) {
        int accepted = 0;
        if (target.getOwner() instanceof EmergencyParamType requestedType) {
            switch (requestedType) {
            case CONCENTRATION_EXPONENT:
                setConcentrationExponent(value);
                accepted++;
                break;
            case RELIEF:
                setRelief(value);
                accepted++;
                break;
            case TOTAL_BURN_AREA:
                setTotalBurnArea(value);
                accepted++;
                break;
            case FLOW_RATE_THRESHOLD:
                setFlowRateThreshold(value);
                accepted++;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + requestedType);
            }
        }
        return accepted;
    }

    /**
     * Same dispatch as applyDoubleValue but reading: an owner outside EmergencyParamType yields an
     * empty ParameterValue, and a gradation curve or undefined target throws.
     */
    @Override
    public ParameterValue computeOutput(Parameter<?> target) {
        ParameterValue result = new ParameterValue();
        if (target.getOwner() instanceof EmergencyParamType requestedType) {
            switch (requestedType) {
            case CONCENTRATION_EXPONENT:
                ParameterValue value = computeDefault();
                result = value;
                break;
            case RELIEF:
                result = getRelief();
                break;
            case TOTAL_BURN_AREA:
                result = getTotalBurnArea();
                break;
            case FLOW_RATE_THRESHOLD:
                result = getFlowRateThreshold();
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + requestedType);
            }
        }
        return result;
    }

    /**
     * Claims any parameter whose owner is an EmergencyParamType and returns null for all others.
     */
    @Override
    public ParameterOwner resolve(ModelParameter source) {
        EmergencyDebrisFlow result = null;
        if (source.getOwner() instanceof EmergencyParamType) {
            result = this;
        }
        return result;
    }

    /**
     * Returns a new list of parameters made by their copy constructors, ordered exponent,
     * threshold, relief, burn area, gradation curve.
     */
    @Override
    public List<Parameter<?>> getOutputs() {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(new ModelParameter(concentrationExponent));
        list.add(new ModelParameter(flowRateThreshold));
        list.add(new ModelParameter(relief));
        list.add(new ModelParameter(totalBurnArea));
        list.add(new TextParameter(gradationCurve));
        return list;
    }

    /**
     * Matches expectedName case-insensitively against each template's type name; numeric templates
     * are copied at the given decimals, the text template as it is, and no match throws
     * IllegalArgumentException.
     */
    public static Parameter<?> createParameter(String expectedName, int decimals) {
        for (Parameter<?> p : parameterTemplates) {
            if (p.getTypeName().equalsIgnoreCase(expectedName)) {
                if (p instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) p, decimals);
                } else if (p instanceof TextParameter) {
                    return new TextParameter((TextParameter) p);
                }
            }
        }
        throw new IllegalArgumentException(expectedName + " is not a valid UsgsEmergencyAssessmentDebrisFlow parameter");
    }

}
