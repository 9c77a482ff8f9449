/*
 * Computes the exponential infiltration loss for one subbasin and manages its four model
 * parameters, their scale factors and a running accumulated loss. The constructor copies each
 * parameter from a static template, and the parameters are then changed through text setters,
 * value setters, applyProperties or setParameterValue and checked by validate. Before a run,
 * setSimulating seeds accumulatedLoss from a loaded state or from zero, and reinitialize turns the
 * parameters into scaled metric working values. During the run, record computes each step's loss
 * rate from those values, accumulateStep adds it to storage and prepareStep writes storage to the
 * series. snapshot and restoreState save and bring back the accumulated loss, while saveState,
 * loadState and readParameters carry it through files.
 */
package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonIgnore;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>Title: Exponential Loss</p>
 * <p />
 * <p>Description: Exponential Loss Algorithm </p>
 */
public class ExponentialLoss extends HydrologyEvent implements BasinSimulation, LapseRateMetMethod {
    private static final Logger LOGGER = Logger.getLogger(ExponentialLoss.class.getName());

    /**
     * Template for the initial loss, a short length shown as MM or IN. It is never handed out
     * itself: the constructor and the static factories copy it, so each subbasin gets its own
     * value.
     */
    private static final ModelParameter INITIAL_LOSS_PARAM = new ModelParameter(ExponentialParameter.INITIAL_LOSS,
                                                                                new ParameterValue(0.0,
                                                                                                   300.0,
                                                                                                   4,
                                                                                                   UnitDimension.LENGTH_SHORT,
                                                                                                   "MM",
                                                                                                   "IN"));
    /**
     * Template for the precipitation exponent, a plain number. Its value also sets the unit power
     * that toSi and toEnglish use for the start loss coefficient.
     */
    private static final ModelParameter PRECIP_EXPONENT_PARAM = new ModelParameter(ExponentialParameter.PRECIP_EXPONENT, new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
    /**
     * Template for the loss coefficient ratio. Its metric and English forms are linked by a power
     * of 25.4 in toSi and toEnglish, not by a simple factor.
     */
    private static final ModelParameter LOSS_COEFF_RATIO_PARAM = new ModelParameter(ExponentialParameter.LOSS_COEFF_RATIO,
                                                                                    new ParameterValue(0.950,
                                                                                                       3.0,
                                                                                                       3,
                                                                                                       UnitDimension.OTHER_DIMENSION,
                                                                                                       "",
                                                                                                       ""));
    /**
     * Template for the start loss coefficient. The unit label (MM/HR)^(1-x) is why a unit change
     * multiplies or divides it by 25.4 raised to one minus the precipitation exponent.
     */
    private static final ModelParameter START_LOSS_COEFF_PARAM = new ModelParameter(ExponentialParameter.START_LOSS_COEFF,
                                                                                    new ParameterValue(0.0,
                                                                                                       100.0,
                                                                                                       3,
                                                                                                       UnitDimension.OTHER_DIMENSION,
                                                                                                       "(MM/HR)^(1-x)",
                                                                                                       "(IN/HR)^(1-x)"));
    /**
     * Template for percent impervious. An instance keeps this value in the inherited lossParameter
     * field, not in a field of its own.
     */
    private static final ModelParameter PERCENT_IMPERVIOUS_PARAM = new ModelParameter(ExponentialParameter.PERCENT_IMPERVIOUS, new ParameterValue(0.0, 100.0, 2,
                    UnitDimension.NON_DIMENSIONAL, "%",
                    "%"));


    /**
     * Per-instance copies of the templates. The constructors create them, and setComponentId and
     * setBasinIndex keep them tagged with the owning subbasin.
     */
    private final ModelParameter initialLossParam;
    private final ModelParameter precipExponentParam;
    private final ModelParameter lossCoeffRatioParam;
    private final ModelParameter startLossCoeffParam;

    /**
     * Multipliers that reinitialize applies to the working values. Each starts at 1.0, which
     * leaves a value unscaled, and each setter calls notifyChanged.
     */
    private double initialLossScaleFactor = 1.0;
    private double precipExponentScaleFactor = 1.0;
    private double lossCoeffRatioScaleFactor = 1.0;
    private double startLossCoeffScaleFactor = 1.0;

    /**
     * Loss summed over the run; record raises it and uses it as the deficit. It holds a large
     * negative value until setSimulating sets it to zero or to the loaded state.
     */
    private double accumulatedLoss;
    /**
     * Accumulated loss read from a file by readParameters, with two decimals. setSimulating copies
     * its internal value into accumulatedLoss once the state has been marked as loaded.
     */
    private final ParameterValue state;
    /**
     * Value saved by snapshot and handed back by restoreState and resetState.
     */
    private double savedAccumulatedLoss;
    /**
     * Working values set by reinitialize and read by record: the scaled exponent, the ratio and
     * initial loss in metric units, and unitFactor, which is 0.2 divided by 25.4 raised to the
     * exponent.
     */
    private double precipExponentValue;
    private double lossCoeffRatioValue;
    private double initialLossValue;
    private double unitFactor;
    /**
     * Start loss coefficient in metric units after scaling. reinitialize converts it from English
     * units when it was entered that way.
     */
    private double startLossCoeffValue;
    /**
     * The five templates that newParameter and createParameter search by name. The scale-factor
     * parameters are not in this list.
     */
    private static final List<hms.model.Parameter<?>> PARAMETERS;

    static {
        // Filled once when the class loads, in the order initial loss, exponent, ratio, start
        // coefficient, percent impervious.
        PARAMETERS = new ArrayList<>();
        PARAMETERS.add(INITIAL_LOSS_PARAM);
        PARAMETERS.add(PRECIP_EXPONENT_PARAM);
        PARAMETERS.add(LOSS_COEFF_RATIO_PARAM);
        PARAMETERS.add(START_LOSS_COEFF_PARAM);
        PARAMETERS.add(PERCENT_IMPERVIOUS_PARAM);
    }
    
    public ExponentialLoss(Subbasin sa) {
        super(sa);
        
        // The subbasin's index becomes the component id of each parameter. setParameterValue,
        // getParameterValue and transform match on it, so a parameter aimed at another subbasin is
        // ignored.
        int compId = sa.getIndex();
        initialLossParam = new ModelParameter(INITIAL_LOSS_PARAM);
        initialLossParam.setComponentId(compId);

        lossCoeffRatioParam = new ModelParameter(LOSS_COEFF_RATIO_PARAM);
        // This instance becomes the converter of the ratio and the start coefficient. Their unit
        // changes then go through toSi and toEnglish here, which read this instance's exponent.
        lossCoeffRatioParam.getParameterValue().setConverter(this);
        lossCoeffRatioParam.setComponentId(compId);

        precipExponentParam = new ModelParameter(PRECIP_EXPONENT_PARAM);
        precipExponentParam.setComponentId(compId);

        startLossCoeffParam = new ModelParameter(START_LOSS_COEFF_PARAM);
        startLossCoeffParam.getParameterValue().setConverter(this);
        startLossCoeffParam.setComponentId(compId);

        lossParameter = new ModelParameter(PERCENT_IMPERVIOUS_PARAM);
        lossParameter.setComponentId(compId);
        // Percent impervious starts at zero, with precision -1.
        lossParameter.setValue(new HecDouble(0.0, -1));

        // The state value is cumulative and uses the subbasin's decimals.
        state = new ParameterValue(hms.ValueKind.CUMULATIVE, subbasin.getDecimals());
        // Large negative start value. setSimulating must run before record, because only
        // setSimulating replaces it with zero or the loaded state.
        accumulatedLoss = -3.4028234663852886E38;
    }

    
    /**
     * 
     * @param other
     * @param newSA
     */
    public ExponentialLoss(ExponentialLoss other, Subbasin newSA) {
        super(other, newSA);

        // Each parameter is rebuilt from the other instance's parameter, so the two instances do
        // not share a ModelParameter object.
        this.initialLossParam = new ModelParameter(other.getInitialLossParam());
        this.lossCoeffRatioParam = new ModelParameter(other.getLossCoeffRatioParam());
        this.precipExponentParam = new ModelParameter(other.getPrecipExponentParam());
        this.startLossCoeffParam = new ModelParameter(other.getStartLossCoeffParam());

        // The converters are pointed at this copy, so conversions read this copy's exponent and
        // not the source instance's exponent.
        lossCoeffRatioParam.getParameterValue().setConverter(this);
        startLossCoeffParam.getParameterValue().setConverter(this);

        // The state value, accumulated loss and all four scale factors come across as well. The
        // working values are not copied; reinitialize computes them again.
        state = new ParameterValue(other.state);
        accumulatedLoss = other.accumulatedLoss;
        initialLossScaleFactor = other.initialLossScaleFactor;
        precipExponentScaleFactor = other.precipExponentScaleFactor;
        lossCoeffRatioScaleFactor = other.lossCoeffRatioScaleFactor;
        startLossCoeffScaleFactor = other.startLossCoeffScaleFactor;
    }
    
    @Override
    public void update() {
    }

    @Override
	public void refreshBasin() {
        super.refreshBasin();
    }

    /**
     * 
     * @return LossMethod.EXPONENTIAL
     */
    @Override
	public LossMethod getLossRateType() {
        // copyFrom and readParameters compare against this type to decide whether another loss or
        // a file entry belongs to this method.
        return LossMethod.EXPONENTIAL;
    }

    @Override
	public void prepare() {
        // A new accumulator is built for each prepare call, bound to this instance.
        accumulator = new BasinAccumulatorBase(this);
    }

    private ModelParameter getInitialLossParam() {
        return initialLossParam;
    }

    private ModelParameter getLossCoeffRatioParam() {
        return lossCoeffRatioParam;
    }

    private ModelParameter getPrecipExponentParam() {
        return precipExponentParam;
    }

    private ModelParameter getStartLossCoeffParam() {
        return startLossCoeffParam;
    }

    /** 
	 * @param compId
	 */
	@Override
	public synchronized void setPercentIndex(int compId) {
        // state is final and set by both constructors, so this check passes once construction is
        // done.
        if (state != null) {
            state.setIndex(compId);
        }

        // The four parameters of this class are given the new id here. super.setPercentIndex then
        // handles whatever the parent class owns.
        getInitialLossParam().setComponentId(compId);
        getLossCoeffRatioParam().setComponentId(compId);
        getPrecipExponentParam().setComponentId(compId);
        getStartLossCoeffParam().setComponentId(compId);

        super.setPercentIndex(compId);
    }

    /**
     * Converts a metric start loss coefficient or loss coefficient ratio to English units.
     * @param value
     * @return the converted value
     */
    @Override
	public HecDouble toEnglish(ParameterValue value) {

        // Leaves the value as a plain copy unless the unit system is 2, which this method treats
        // as metric.
        HecDouble convertedValue;

        int originalUnits = value.getUnitSystem();
        convertedValue = new HecDouble(value.getValue());
        if (originalUnits == 2) {
            if (value.getDescriptor().equals(ExponentialParameter.START_LOSS_COEFF)) {
            	double exponent = getPrecipExponentParam().getValue().getValue().value();
            	// When the exponent holds the large negative sentinel, zero is used instead, so
            	// the divisor becomes plain 25.4.
            	if (exponent == -3.4028234663852886E38) {
            		exponent = 0.0;
            	}
            	double oldValue = value.getValue().value();
            	int precision = value.getValue().precision();
            	// Example: 2.52 with exponent 0.5 gives 2.52 / 25.4^0.5 = 2.52 / 5.04 ≈ 0.5. One
            	// decimal is added because the English number is smaller.
            	double newValue = oldValue / Math.pow(25.4, (1.0 - exponent));
            	precision++;
            	convertedValue.set(newValue, precision);
            } else if (value.getDescriptor().equals(ExponentialParameter.LOSS_COEFF_RATIO)) {
            	double oldValue = value.getDoubleValue();
            	if (oldValue != 0) {
            		// Raises the ratio to the power 25.4 by way of base-10 logs. Example: 1.0277
            		// becomes about 2.0. A ratio of zero is left as it is, because its logarithm
            		// is undefined.
            		convertedValue.set(Math.pow(10.0, (25.4 * (Math.log(oldValue) / Math.log(10.0)))), value.getValue().precision());
            	}
            }
        }

        return convertedValue;
    }

	
    /**
     * Converts an English start loss coefficient or loss coefficient ratio to metric units.
     * @param value
     * @return the converted value
     */
    @Override
	public HecDouble toSi(ParameterValue value) {
        // Mirror of toEnglish. It acts only when the unit system is 1, treated as English, and
        // otherwise returns the value unchanged.
        HecDouble convertedValue;

        int originalUnits = value.getUnitSystem();
        convertedValue = new HecDouble(value.getValue());
        if (originalUnits == 1) {
            if (value.getDescriptor().equals(ExponentialParameter.START_LOSS_COEFF)) {
            	double exponent = getPrecipExponentParam().getValue().getValue().value();
            	if (exponent == -3.4028234663852886E38) {
            		exponent = 0.0;
            	}
            	double oldValue = value.getValue().value();
            	int precision = value.getValue().precision();
            	// Example: 0.5 with exponent 0.5 gives 0.5 × 5.04 ≈ 2.52. One decimal is dropped
            	// because the metric number is larger.
            	double newValue = oldValue * Math.pow(25.4, (1.0 - exponent));
            	precision--;
            	convertedValue.set(newValue, precision);
            } else if (value.getDescriptor().equals(ExponentialParameter.LOSS_COEFF_RATIO)) {
            	double oldValue = value.getDoubleValue();
            	if (oldValue != 0) {
            		// Takes the 25.4th root of the ratio. Example: log10 2 = 0.30103, divided by
            		// 25.4 gives 0.011852, and 10 to that power is about 1.0277.
            		convertedValue.set(Math.pow(10.0, (Math.log(oldValue) / Math.log(10.0)) / 25.4), value.getValue().precision());
            	}
            }
        }

        return convertedValue;
    }

    
    /**
     * 
     * @param twin
     */
    @Override
	public synchronized void copyFrom(HydrologyEvent twin) {
        // Another loss of a different method is ignored, and in that case super.copyFrom is not
        // called either.
        if (twin.getMethod().equals(LossMethod.EXPONENTIAL)) {
        	ExponentialLoss twinLoss = (ExponentialLoss) twin;
            setInitialLoss(twinLoss.getInitialLoss().getValue());
            setLossCoeffRatio(twinLoss.getLossCoeffRatio().getValue());
            setStartLossCoeff(twinLoss.getStartLossCoeff().getValue());
            setPrecipExponent(twinLoss.getPrecipExponent().getValue());
            
            // A scale factor is set only when it differs from this one. Equal factors therefore
            // raise no notifyChanged.
            if (twinLoss.initialLossScaleFactor != this.initialLossScaleFactor) {
                setInitialLossScaleFactor(twinLoss.initialLossScaleFactor);
            }

            if (twinLoss.precipExponentScaleFactor != this.precipExponentScaleFactor) {
                setPrecipExponentScaleFactor(twinLoss.precipExponentScaleFactor);
            }

            if (twinLoss.lossCoeffRatioScaleFactor != this.lossCoeffRatioScaleFactor) {
                setLossCoeffRatioScaleFactor(twinLoss.lossCoeffRatioScaleFactor);
            }

            if (twinLoss.startLossCoeffScaleFactor != this.startLossCoeffScaleFactor) {
                setStartLossCoeffScaleFactor(twinLoss.startLossCoeffScaleFactor);
            }
            
            // The parent's share is copied last, after this class's own values.
            super.copyFrom(twin);
        }
    }

	
	/**
	 * 
	 * @param name
	 * @param parsedLines
	 * @return
	 */
	@Override
	public int readParameters(String name, List<ParsedLine> parsedLines) {
		// The method name from the file is kept even when it does not match. setSimulating later
		// compares it with getLossRateType.
		setFileMethod(LossMethod.fromName(name));
        if (getFileMethod().equals(getLossRateType())) {
            // When the file names this method, the lines are read as a saved state block. A line
            // already used is skipped, and the scan stops at EndLoss.
            for (ParsedLine line : parsedLines) {
                if (line.used) {
                	continue;
                }

                if (line.key.compareToIgnoreCase("Loss") == 0) {
                	line.used = true;
                } else if (line.key.equalsIgnoreCase("AccumulatedLoss")) {
                	line.used = true;
                    // The accumulated loss from the file is stored with two decimals and only
                    // becomes the run's starting loss in setSimulating.
                    state.setValue(line.value, 2);
                } else if (line.key.compareToIgnoreCase("EndLoss") == 0) {
                	line.used = true;
                    break;
                }
            }

            // Marked as loaded even when no AccumulatedLoss line was found. In that case state
            // keeps its earlier value.
            setStateLoaded(true);
            return 0;
        }

        // For another method name, the lines are treated as parameter properties instead of as
        // state.
        applyProperties(parsedLines);
		return 0;
	}

	/**
	 * 
	 * @param writer
	 * @return
	 */
	@Override
	public int printSummary(PrintWriter writer) {
        // A nonzero result from the parent is passed back, and then nothing of this class is
        // written.
        int retval = super.printSummary(writer);

        if (retval != 0) {
            return retval;
        }

        writer.println("    Accumulated Loss: " + accumulatedLoss);
        writer.println("  End Loss:");

        return 0;
    }

	/**
	 * 
	 * @param container
	 */
	@Override
	public void saveState(TreeNode container) {
        // Writes one AccumulatedLoss child under the state node that the parent creates. loadState
        // reads that same key.
        ContainerNode lcn = super.createStateNode();
        container.addChild(lcn);
        lcn.addValue(new DoubleValueNode("AccumulatedLoss", accumulatedLoss));
    }

	
	/**
	 * 
	 * @param container
	 */
	@Override
	public void loadState(TreeNode container) {
        // When the state node or its AccumulatedLoss child is missing, accumulatedLoss keeps its
        // current value.
        ContainerNode lcn = findStateNode(container);
        if (lcn != null) {
            DoubleValueNode acn = (DoubleValueNode) lcn.getChild("AccumulatedLoss");
            if (acn != null) {
                accumulatedLoss = acn.getValue();
            }
        }
    }

	
	/**
	 * 
	 * @return the number of errors found
	 */
	@Override
	public int validate() {
        
		// Starts from the parent's error count and adds at most one error for each of the four
		// parameters: one code when the value is undefined, the next code when it is out of range.
		int errorCount = 0;
    	errorCount = errorCount + super.validate();
        Object[] args = new Object[1];
        // The subbasin name is the only argument placed in each error message.
        args[0] = subbasin.getName();

        ParameterValue pValue = getInitialLossParam().getValue();
        if (!pValue.isDefined()) {
            reportError(46000, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            if (pValue.checkRange() != 0) {
                reportError(46001, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        pValue = getStartLossCoeffParam().getValue();
        if (!pValue.isDefined()) {
            reportError(46002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            if (pValue.checkRange() != 0) {
                reportError(46003, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        pValue = getLossCoeffRatioParam().getValue();
        if (!pValue.isDefined()) {
            reportError(46004, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            if (pValue.checkRange() != 0) {
                reportError(46005, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        pValue = getPrecipExponentParam().getValue();
        if (!pValue.isDefined()) {
            reportError(46006, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            if (pValue.checkRange() != 0) {
                reportError(46007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        return errorCount;
    }

    @Override
	public void reinitialize() {
        super.reinitialize();
        // The exponent is taken in internal units and scaled. The ratio goes through toSi before
        // scaling, and the initial loss is taken in SI units, so record works in metric
        // throughout.
        precipExponentValue = getPrecipExponentParam().getValue().getInternalValue().value() * precipExponentScaleFactor;
        lossCoeffRatioValue = toSi(getLossCoeffRatioParam().getValue()).value() * lossCoeffRatioScaleFactor;
        initialLossValue = getInitialLossParam().getValue().getSiValue().value() * initialLossScaleFactor;
        // Example: an exponent of 0 gives 0.2, and an exponent of 0.5 gives 0.2 / 5.04 ≈ 0.0397.
        unitFactor = 0.2 / Math.pow(25.4, precipExponentValue);
        ParameterValue value = getStartLossCoeffParam().getValue();
        startLossCoeffValue = value.getValue().value();
        // a coefficient given in English units is converted to metric
        if (value.getUnitSystem() == 1) {
            // Uses the scaled exponent, so a changed exponent scale factor also changes the
            // converted coefficient.
            startLossCoeffValue *= Math.pow(25.4,
                                            (1.0 - precipExponentValue));
        }

        // The scale factor is applied after conversion, so it multiplies the metric value.
        startLossCoeffValue *= startLossCoeffScaleFactor;
   }
    
    /**
     * 
     * @param param
     * @param newState
     */
    @Override
	public void setModelParameter(ModelParameter param, boolean newState) {
        // Only the initial loss parameter changes the enabled flag; other descriptors leave it as
        // it is.
        if (param.getDescriptor() instanceof ExponentialParameter) {
        	ExponentialParameter eparam = (ExponentialParameter) param.getDescriptor();
            switch (eparam) {
                case INITIAL_LOSS:
                    setEnabled(newState);
                default:
                    break;
            }
        }
    }

	/** 
	 * @param newState 
	 */
	@Override
	public void setSimulating(boolean newState) {
        // A file method that does not match this loss method raises warning 42561 with the method
        // and parent names, and the run then starts as if not simulating.
        if (newState && !getFileMethod().equals(getLossRateType())) {
            Object[] args = new Object[2];
            args[0] = getFileMethod().getName();
            args[1] = getParent().getName();
            reportError(42561, args,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            newState = false;
        }

        // The loaded state is used only when simulating starts and readParameters has marked the
        // state as loaded. Every other case, including a stop, resets the loss to zero.
        if (newState && isStateLoaded()) {
            accumulatedLoss = state.getInternalValue().value();
        } else {
            accumulatedLoss = 0.0;
        }
    }

	@Override
	public boolean isDefined() {
        return false;
    }

	/**
	 * 
	 * @param writer
	 * @return
	 */
	@Override
	public synchronized int printDetails(PrintWriter writer) {

        // A nonzero result from the parent stops the output. Otherwise the four parameters are
        // written in the order exponent, initial loss, start coefficient, ratio.
        int retval = super.printDetails(writer);
        if (retval != 0) {
            return retval;
        }

        getPrecipExponentParam().write(writer);
        getInitialLossParam().write(writer);
        getStartLossCoeffParam().write(writer);
        getLossCoeffRatioParam().write(writer);

        return retval;
    }

	/**
	 * 
	 * @param lines
	 * @return
	 */
	@Override
	public boolean applyProperties(List<ParsedLine> lines) {
		
        String parameter = "";
        // Each line not yet used is matched by name against ExponentialParameter. A matched line
        // is parsed, stored and marked as used.
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            switch (ExponentialParameter.fromName(line.key)) {
                case INITIAL_LOSS:
                    setInitialLoss(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                case PRECIP_EXPONENT:
                    setPrecipExponent(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                case LOSS_COEFF_RATIO:
                    setLossCoeffRatio(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                case START_LOSS_COEFF:
                    setStartLossCoeff(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                default:
                    break;
            }

            if (line.used) {
                continue;
            }

            // An unmatched key is checked as an end marker, and the loop stops at the first one.
            // Other unmatched lines are left unused for other readers.
            parameter = line.key;

            if (hms.util.ParseUtil.isEndKey(parameter)) {
                break;
            }
        }

        // This method returns false whether or not any line was applied.
        return false;
    }
    
    public ParameterValue getInitialLoss() {
    	// Each getter builds a new ParameterValue from the stored one while holding the shared
    	// lock, so it does not read during a concurrent update under the same lock.
    	lock.lock();
    	try {
    		return new ParameterValue(getInitialLossParam().getValue());
    	}
    	finally {
    		lock.unlock();
    	}
    }

    public ParameterValue getLossCoeffRatio() {
    	lock.lock();
    	try {
    		return new ParameterValue(getLossCoeffRatioParam().getValue());
    	}
    	finally {
    		lock.unlock();
    	}
    }

    public ParameterValue getPrecipExponent() {
    	lock.lock();
    	try {
    		return new ParameterValue(getPrecipExponentParam().getValue());
    	}
    	finally {
    		lock.unlock();
    	}
    }

    public ParameterValue getStartLossCoeff() {
    	lock.lock();
    	try {
    		return new ParameterValue(getStartLossCoeffParam().getValue());
    	}
    	finally {
    		lock.unlock();
    	}
    }

    /**
     * 
     * @param value
     * @return
     */
    public int setInitialLoss(String value) {
        // Text setters pass the raw string to setParameterText; the HecDouble setters go through
        // updateValue. Both are inherited, and their int results are returned as they are.
        return setParameterText(getInitialLossParam(), value);
    }
    
    /**
     * 
     * @param value
     * @return
     */
    public int setInitialLoss(HecDouble value) {
        return updateValue(getInitialLossParam(), value);
    }

    /**
     * 
     * @param value
     * @return
     */
    public int setLossCoeffRatio(String value) {
        return setParameterText(getLossCoeffRatioParam(), value);
    }

    /**
     * 
     * @param value
     * @return
     */
    public int setLossCoeffRatio(HecDouble value) {
        return updateValue(getLossCoeffRatioParam(), value);
    }
    
    /**
     * 
     * @param value
     * @return
     */
    public int setPrecipExponent(String value) {
        return setParameterText(getPrecipExponentParam(), value);
    }

    /**
     * 
     * @param value
     * @return
     */
    public int setPrecipExponent(HecDouble value) {
        return updateValue(getPrecipExponentParam(), value);
    }
    
    /**
     * 
     * @param value
     * @return
     */
    public int setStartingCoefficient(String value) {
        // The editor-facing names below each forward to one of the core setters, so any check or
        // notification happens only in those setters.
        return setStartLossCoeff(value);
    }

    /** The initial loss over which the loss coefficient is raised. */
    public int setInitialIncrease(String value) {
        return setInitialLoss(value);
    }

    public int setCoefficientRatio(String value) {
        return setLossCoeffRatio(value);
    }

    public int setPrecipitationExponent(String value) {
        return setPrecipExponent(value);
    }

    public int setStartLossCoeff(String value) {
        return setParameterText(getStartLossCoeffParam(), value);
    }

    /**
     * 
     * @param value
     * @return
     */
    public int setStartLossCoeff(HecDouble value) {
        return updateValue(getStartLossCoeffParam(), value);
    }
    

    /**
     * 
     * @param factor
     */
    public void setInitialLossScaleFactor(double factor) {
        // Scale factors are stored directly with no range check. They take effect at the next
        // reinitialize.
        initialLossScaleFactor = factor;
        notifyChanged();
    }

    /**
     * Package-private, like the other two below. Outside the package, scale factors change through
     * setParameterValue or copyFrom.
     */
    void setPrecipExponentScaleFactor(double factor) {
        precipExponentScaleFactor = factor;
        notifyChanged();
    }

    void setLossCoeffRatioScaleFactor(double factor) {
        lossCoeffRatioScaleFactor = factor;
        notifyChanged();
    }

    void setStartLossCoeffScaleFactor(double factor) {
        startLossCoeffScaleFactor = factor;
        notifyChanged();
    }

    /**
     * 
     * @param param
     */
	@Override
	protected void notifyParameterChange(hms.model.Parameter<?> param) {
        // The parent is notified first. The listener list is then copied under its own lock, so
        // listeners are called without holding that lock.
        super.notifyParameterChanged(param);
        List<?> copyOfListeners;
        synchronized (listeners) {
            copyOfListeners = new ArrayList<>(listeners);
        }

        // One value and one descriptor are built before the loop, and every matching listener
        // receives the same ones.
        final ParameterValue value = new ParameterValue((ParameterValue) param.getValue());
        final ExponentialParameter eparam = (ExponentialParameter) param.getDescriptor();
        // Only listeners that implement ExponentialLossReporter are told. Each is called with the
        // method that matches the changed parameter.
        copyOfListeners.stream().filter(listener -> listener instanceof ExponentialLossReporter).map(ExponentialLossReporter.class::cast).forEach(el -> {
            switch (eparam) {
                case INITIAL_LOSS:
                    el.initialLossChanged(value);
                    break;

                case PRECIP_EXPONENT:
                    el.precipExponentChanged(value);
                    break;

                case LOSS_COEFF_RATIO:
                    el.lossCoeffRatioChanged(value);
                    break;

                case START_LOSS_COEFF:
                    el.startLossCoeffChanged(value);
                    break;

                case PERCENT_IMPERVIOUS:
                    el.percentImperviousChanged(value);
                    break;
                default:
                    break;
            }
        });
    }

    
    /**
     * 
     * @param param
     */
    @Override
	protected void onParameterRemoved(hms.model.Parameter<?> param) {
    }

    /**
     * 
     * @param param
     */
    @Override
	protected void onParameterAdded(hms.model.Parameter<?> param) {
    }

	@Override
	public double getStorageValue() {
		// These four values are always zero for this loss; the loss amount travels through
		// initialAbstraction and storage instead.
		return 0.0;
	}

	@Override
	public double getOutputValue() {
		return 0.0;
	}

	@Override
	public double getSurfaceValue() {
		return 0.0;
	}

	@Override
	public double getCurrentValue() {
		return 0.0;
	}

	@Override
	public void clear() {
		// Resets the storage that accumulateStep adds to.
		storage = 0.0;
	}

	@Override
	public void accumulateStep() {
		// Adds the loss rate set by the last record call.
		storage += initialAbstraction;
	}

	/**
	 * 
	 * @param step
	 */
	@Override
	public void prepareStep(TimeStep step) {
		// The running storage becomes the step's average value in the storage series.
		getStorageSeries().setAverage(step, storage);
	}

	@Override
	public void snapshot() {
		// Only accumulatedLoss is saved; storage and initialAbstraction are not part of the
		// snapshot.
		savedAccumulatedLoss = accumulatedLoss;
	}

	@Override
	public void restoreState() {
		accumulatedLoss = savedAccumulatedLoss;
	}

	@Override
	public void resetState() {
		accumulatedLoss = savedAccumulatedLoss;
	}

	@Override
	public boolean isReady() {
		// Always reports ready, because the working values are prepared in reinitialize and not
		// through this check.
		return true;
	}

	@Override
	public void setInitialValue(double value) {
		// no op
		
	}

	@Override
	public int computeRate(double precipRate, double minTimeIntervals) {
		// no op
		return 0;
		
	}

	@Override
	public int checkLimit(double gTimeIntervals) {
		// This loss sets no step limit: the ratio is cleared and 0 is returned.
		ratio = 0.0;
		return 0;
	}

	@Override
	public int record(LocalDateTime ldt, double precipRate, double runoffRate) {

		int ret = 0;
		
		// The loss gathered so far acts as the deficit. A larger deficit lowers the coefficient
		// because the ratio is raised to a higher power.
		double deficit = accumulatedLoss;

		// With no runoff, the step's loss is zero and accumulatedLoss does not change.
		if (runoffRate > 0.0) {
			// accumulated loss determines a loss coefficient (decreases as more
			// precip falls)
			double coeff = startLossCoeffValue / Math.pow(lossCoeffRatioValue, 0.1 * deficit);

			// Below the initial loss, a term is added that fades as the deficit nears it. Example:
			// start 2, ratio 1.03, deficit 10 gives 2 / 1.03 ≈ 1.942; with initial loss 20 and
			// unitFactor 0.2, the term is 0.25 × 0.2 × 20 = 1.0, so the coefficient becomes 2.942.
			if (deficit < initialLossValue) {
				coeff = coeff + Math.pow((1.0 - deficit / initialLossValue), 2) * unitFactor * initialLossValue;
			}

			// compute the loss
			double infilLossRate = precipRate * coeff * Math.pow(runoffRate / precipRate, precipExponentValue);

			// The loss can never be larger than runoffRate. Example: precip and runoff of 5 with
			// coefficient 2.942 give 14.71, which is capped to 5.
			if (infilLossRate > runoffRate) {
				infilLossRate = runoffRate;
			}

			initialAbstraction = infilLossRate;
			// The rate itself is added, not rate times interval, so accumulatedLoss is a sum of
			// rates over the steps.
			accumulatedLoss = accumulatedLoss + infilLossRate;
		} else {
			initialAbstraction = 0.0;
		}

		return ret;
	}

	@SuppressWarnings("boxing")
    @Override
	public int setParameterValue(Parameter<?> param, hec.heclib.util.HecDouble value) {
        int result = 0;
        // The parameter is handled only when its index matches this component and its descriptor
        // is an ExponentialParameter. Otherwise 0 is returned with no change.
        if ((getComponentId() == param.getIndex()) && (param.getDescriptor() instanceof hms.model.basin.loss.ExponentialParameter)) {
            ExponentialParameter eparam = (ExponentialParameter)param.getDescriptor();
            switch (eparam) {
                case INITIAL_LOSS:
                    setInitialLoss(value);
                    // Each case handled adds one to the result, so a match returns 1.
                    result++;
                    break;
                case PRECIP_EXPONENT:
                    setPrecipExponent(value);
                    result++;
                    break;
                case LOSS_COEFF_RATIO:
                    setLossCoeffRatio(value);
                    result++;
                    break;
                case START_LOSS_COEFF:
                    setStartLossCoeff(value);
                    result++;
                    break;
                case PERCENT_IMPERVIOUS:
                    setPercentImpervious(value);
                    result++;
                    break;
                case INITIAL_LOSS_SF:
                    // Scale factors take the raw number of the HecDouble; its precision is
                    // dropped.
                    setInitialLossScaleFactor(value.value());
                    result++;
                    break;
                case LOSS_COEFF_RATIO_SF:
                    setLossCoeffRatioScaleFactor(value.value());
                    result++;
                    break;
                case PRECIP_EXPONENT_SF:
                    setPrecipExponentScaleFactor(value.value());
                    result++;
                    break;
                case START_LOSS_COEFF_SF:
                    setStartLossCoeffScaleFactor(value.value());
                    result++;
                    break;
                default:
                    // Descriptors without a case here throw IllegalArgumentException.
                    throw new IllegalArgumentException("parameter type = "+eparam);
            }
        }

        return result;
    }
	
	@Override
	public ParameterValue getParameterValue(Parameter<?> param) {
		// When the index or descriptor does not match, an empty ParameterValue is returned.
		ParameterValue val = new ParameterValue();
        if ((getComponentId() == param.getIndex()) && (param.getDescriptor() instanceof hms.model.basin.loss.ExponentialParameter)) {
            ExponentialParameter eparam = (ExponentialParameter)param.getDescriptor();
            
            switch (eparam) {
        		case INITIAL_LOSS:
        			val =  getInitialLoss();
        			break;
        		case PRECIP_EXPONENT:
                    val = getPrecipExponent();
                    break;
                case LOSS_COEFF_RATIO:
                    val = getLossCoeffRatio();
                    break;
                case START_LOSS_COEFF:
                    val = getStartLossCoeff();
                    break;
                case PERCENT_IMPERVIOUS:
                    // Percent impervious comes from the parent's getter. Any scale-factor
                    // descriptor falls to the default case and throws.
                    val =  getPercentImpervious();
                    break;
                    default:
                        throw new IllegalArgumentException("parameter type = "+eparam);
            }
			

        }
		return val;
    }

	@Override
	public ParameterOwner transform(ModelParameter param) {
		ExponentialLoss owner = null;
		// Claims the parameter only under the same index and descriptor test as setParameterValue;
		// otherwise it returns null.
		if ((getComponentId() == param.getIndex()) &&
			(param.getDescriptor() instanceof hms.model.basin.loss.ExponentialParameter)) {
			owner = this;
		}
		return owner;
	}

	/** 
	 * @param index
	 */
	@Override
	public void setIndex(int index) {
        // The basin index goes to the parent and then to each of the four loss parameters.
        super.setIndex(index);
        getInitialLossParam().setBasinIndex(index);
        getPrecipExponentParam().setBasinIndex(index);
        getLossCoeffRatioParam().setBasinIndex(index);
        getStartLossCoeffParam().setBasinIndex(index);
    }

	
	@Override
	public List<ModelParameter> getDisplayParameters() {
        // Display, summary and input lists all hold the same four parameters, without percent
        // impervious.
        List<ModelParameter> params = new ArrayList<>();
        params.add(getInitialLossParam());
        params.add(getPrecipExponentParam());
        params.add(getLossCoeffRatioParam());
        params.add(getStartLossCoeffParam());
        return params;
    }


	@Override
	public List<ModelParameter> getSummaryParameters() {
        List<ModelParameter> params = new ArrayList<>();
        params.add(getInitialLossParam());
        params.add(getPrecipExponentParam());
        params.add(getLossCoeffRatioParam());
        params.add(getStartLossCoeffParam());
        return params;
    }

	
	@Override
	public List<hms.model.Parameter<?>> getAllParameters() {
		// Unlike the other lists, this one also holds percent impervious, taken from the parent's
		// getter.
		List<hms.model.Parameter<?>> params = new ArrayList<>();
	    params.add(getInitialLossParam());
        params.add(getPrecipExponentParam());
        params.add(getLossCoeffRatioParam());
        params.add(getStartLossCoeffParam());
        params.add(getPercentImperviousParam());
        return params;
	}

	
	@Override
	public List<ModelParameter> getInputParameters() {
        List<ModelParameter> params = new ArrayList<>();
        params.add(getInitialLossParam());
        params.add(getPrecipExponentParam());
        params.add(getLossCoeffRatioParam());
        params.add(getStartLossCoeffParam());
        return params;
    }

	@Override
	public ParameterBounds getBounds(ModelParameter param) {
	    
	    // The bounds start from this instance's current value, so a parameter for another
	    // component starts from an empty value.
	    ParameterValue defaultValue = getParameterValue(param);
	    ParameterBounds b = new ParameterBounds(defaultValue);
	    if (param.getDescriptor() instanceof ExponentialParameter) {
            switch ((ExponentialParameter) param.getDescriptor()) {
                
                case INITIAL_LOSS:
                case PRECIP_EXPONENT:
                case START_LOSS_COEFF:
                    // Step sizes of 0.001 for initial loss, exponent and start coefficient, and
                    // 0.275 for the ratio, each with 3 decimals.
                    b.setIncrement(0.001, 3);
                    break;
                case LOSS_COEFF_RATIO:
                    b.setIncrement(0.275, 3);
                    break;
                default:
                    // Percent impervious and the scale factors have no step here and throw.
                    throw new IllegalArgumentException("parameter type = "+(ExponentialParameter) param.getDescriptor());
        	
            }
	    }
	    return b;
    }
	
	@Override
	public List<ModelParameter> getOutputParameters() {
        List<ModelParameter> params = new ArrayList<>();
        // The scale-factor parameters are created fresh on each call, in the order initial loss,
        // ratio, exponent, start coefficient.
        params.add(createParameter(ExponentialParameter.INITIAL_LOSS_SF));
        params.add(createParameter(ExponentialParameter.LOSS_COEFF_RATIO_SF));
        params.add(createParameter(ExponentialParameter.PRECIP_EXPONENT_SF));
        params.add(createParameter(ExponentialParameter.START_LOSS_COEFF_SF));

        return params;
    }

    /**
     * 
     * @param name
     * @param id
     * @return a copy of the named parameter for the given id
     */
    public static Parameter<?> newParameter(String name, int id) {
        // Only the five templates are searched, comparing names without case. The first match is
        // copied with the given id.
        for (Parameter<?> p : PARAMETERS) {
            if (p.getName().equalsIgnoreCase(name) && p instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) p, id);
            }
        }

        // A name that matches no template throws, the scale-factor names included.
        throw new IllegalArgumentException(name + " is not a valid ExponentialLoss parameter");
    }

    // Forms the loss editors call

    @JsonIgnore
    public ParameterValue getInitialRange() {
        // Editor-facing getters; each returns what the matching core getter returns.
        return getInitialLoss();
    }

    @JsonIgnore
    public ParameterValue getInitialParam() {
        return getInitialLoss();
    }

    @JsonIgnore
    public ParameterValue getInitialCoefficient() {
        return getStartLossCoeff();
    }

    @JsonIgnore
    public ParameterValue getStartLossCoefficient() {
        return getStartLossCoeff();
    }

    @JsonIgnore
    public ParameterValue getCoefParam() {
        return getStartLossCoeff();
    }

    @JsonIgnore
    public ParameterValue getCoefficientRatio() {
        return getLossCoeffRatio();
    }

    @JsonIgnore
    public ParameterValue getLossCoefficientRatio() {
        return getLossCoeffRatio();
    }

    @JsonIgnore
    public ParameterValue getExponent() {
        return getPrecipExponent();
    }

    public int setInitialRange(String value) {
        return setInitialLoss(value);
    }

    public int setInitialCoefficient(String value) {
        return setStartLossCoeff(value);
    }

    public int setStartLossCoefficient(String value) {
        return setStartLossCoeff(value);
    }

    public int setLossCoefficientRatio(String value) {
        return setLossCoeffRatio(value);
    }

    public int setExponent(String value) {
        return setPrecipExponent(value);
    }

    /**
     * A copy of the parameter template of that name (the case is ignored), numbered by index.
     */
    public static hms.model.Parameter<?> createParameter(String name, int index) {
        // Same search as newParameter: a case-insensitive name match over the five templates,
        // returning a copy numbered by index and throwing when no template matches.
        for (hms.model.Parameter<?> parameter : PARAMETERS) {
            if (parameter.getName().equalsIgnoreCase(name) && parameter instanceof ModelParameter) {
                return new ModelParameter((ModelParameter) parameter, index);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid Exponential loss parameter");
    }
}
