/*
 * Computes per-step infiltration for a subbasin using a deficit-constant loss in which the
 * infiltration rate rises linearly with the moisture deficit through a decay factor. Static
 * templates fix each parameter's range, precision and units; the constructor copies them into
 * per-subbasin parameters stamped with the subbasin index. reinitialize caches the decay factor so
 * record can use it every increment, and record stores its result in initialAbstraction. Parameter
 * edits arrive through applyProperties, setParameter or the set and check methods, and
 * notifyParameterChange forwards each change to the registered LinearDeficitListener objects.
 */
package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.Subbasin;
import hms.util.ParseUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * ---------------------------------------------------------------
 *   TYPE        |       NAME
 *   parameter       initial deficit
 *   parameter       maximum deficit
 *   parameter       percolation rate
 *   parameter       decay factor
 * ---------------------------------------------------------------
 */
public class LinearDeficitConstantLoss extends DeficitConstantMethod {

	/**
	 * Shared templates, one per parameter: each holds the allowed range, the decimal places and
	 * the metric and English units, and is never changed after class load.
	 */
	private static final ModelParameter percolationRateTemplate =
			new ModelParameter(LinearDeficitParameter.PERCOLATION_RATE,
					           new ParameterValue( 0.0, 300.0, 4, 
					        		               UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
	private static final ModelParameter initialDeficitTemplate =	
			new ModelParameter(LinearDeficitParameter.INITIAL_DEFICIT,
					           new ParameterValue( 0.0, 1000.0, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	private static final ModelParameter maximumDeficitTemplate =
			new ModelParameter(LinearDeficitParameter.MAXIMUM_DEFICIT,
					           new ParameterValue( 0.0, 1000.0,  4, UnitDimension.LENGTH_SHORT, "MM", "IN"));

	/**
	 * The decay factor ranges from -8 to 0 with two decimals; a negative value makes record's rate
	 * grow with the deficit.
	 */
	private static final ModelParameter decayFactorTemplate =
			new ModelParameter(LinearDeficitParameter.DECAY_FACTOR,
					           new ParameterValue(-8.0, 0.0, 2, UnitDimension.NON_DIMENSIONAL, "1/HR", "1/HR")); 
	
	private static final ModelParameter percentImperviousTemplate =
			new ModelParameter(LinearDeficitParameter.PERCENT_IMPERVIOUS,
					           new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

	/**
	 * Template lookup list for createParameter, which searches it by name; percent impervious is
	 * included here even though most display lists leave it out.
	 */
	private static final List<Parameter<?>> parameterList = new ArrayList<>();
	static {
        parameterList.add(initialDeficitTemplate);
		parameterList.add(maximumDeficitTemplate);
		parameterList.add(percolationRateTemplate);
		parameterList.add(decayFactorTemplate);
		parameterList.add(percentImperviousTemplate);
	}
	
	/**
	 * Per-instance copies made from the templates, so edits to one subbasin never touch the shared
	 * templates.
	 */
	private final ModelParameter percolationRateParam;
	private final ModelParameter initialDeficitParam;
	private final ModelParameter maximumDeficitParam;
	private final ModelParameter decayFactorParam;

	/**
	 * Decay factor cached by reinitialize for record; until reinitialize runs it is 0, and record
	 * then uses the potential rate unchanged.
	 */
	private double decayFactorValue;

	

	/**
	 * Each parameter copy gets the subbasin's index; the decay factor starts at -3.0 and the
	 * percent impervious parameter, held in the inherited lossParameter, starts at 0.
	 */
	public LinearDeficitConstantLoss(Subbasin aBasin) {
		super(aBasin);
		int aIndex = aBasin.getIndex();
		percolationRateParam = new ModelParameter(percolationRateTemplate);
		percolationRateParam.setIndex(aIndex);
		
		initialDeficitParam = new ModelParameter(initialDeficitTemplate);
		initialDeficitParam.setIndex(aIndex);
		
		maximumDeficitParam = new ModelParameter(maximumDeficitTemplate);
		maximumDeficitParam.setIndex(aIndex);
		
		decayFactorParam  = new ModelParameter(decayFactorTemplate);
		decayFactorParam.setIndex(aIndex);;
		decayFactorParam.setValue(new HecDouble(-3.0, 1));
		
		lossParameter = new ModelParameter(percentImperviousTemplate);
		lossParameter.setIndex(aIndex);
		lossParameter.setValue(new HecDouble(0.0, -1));
	}

	/**
	 * Copies the four deficit parameters of the source into new ModelParameter objects, so later
	 * edits to either method do not affect the other.
	 */
	public LinearDeficitConstantLoss(LinearDeficitConstantLoss aLossMethod, Subbasin aBasin) {
		super(aLossMethod, aBasin);
		percolationRateParam = new ModelParameter(aLossMethod.getPercolationRateParameter());
		initialDeficitParam = new ModelParameter(aLossMethod.getInitialDeficitParameter());
		maximumDeficitParam = new ModelParameter(aLossMethod.getMaximumDeficitParameter());
		decayFactorParam = new ModelParameter(aLossMethod.getDecayFactorParameter());
	}

	@Override
	public LossMethod getLossRateType() { return LossMethod.LINEAR_DEFICIT_CONSTANT; }

	/**
	 * Takes the values of another linear deficit loss, as the copy constructor does; the
	 * deficit-constant copy takes only a deficit-constant source.
	 */
	@Override
	public synchronized void copyFrom(HydrologyEvent aLossMethod) {
		// A source of any other type is ignored without error, leaving this method's values
		// unchanged.
		if (aLossMethod instanceof LinearDeficitConstantLoss aSource) {
			setInitialDeficit(aSource.getInitialDeficitParameter().getValue().getHecValue());
			setMaximumDeficit(aSource.getMaximumDeficitParameter().getValue().getHecValue());
			setPercolationRate(aSource.getPercolationRateParameter().getValue().getHecValue());
			setDecayFactor(aSource.getDecayFactorParameter().getValue().getHecValue());
			setValue(aSource.getPercentImperviousArea().getHecDouble());
		}
	}

	@Override
	public void reinitialize() {
		super.reinitialize();
		
		// Reads the current decay value once per run, so record does not look it up on every
		// increment; it must follow super.reinitialize and precede record.
		decayFactorValue = getDecayFactorParameter().getCurrentValue().getDouble();
	}
	
	@Override
	public int validate() {
		// Starts from the base class's error count and adds at most one more here.
		int aHasErrs = super.validate();

		// Decay param
		ParameterValue aDecay = getDecayFactorValue();
		Object[] args = {getSubbasin().getName()};

		// An invalid value and an out-of-range value get separate message codes; the range check
		// runs only once the value is valid, so a value is never counted twice.
		if (!aDecay.isValid()) {
			// invalid decay factor
			addMessage(49750, args,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++aHasErrs;
		} else if (aDecay.checkRange() != 0) {
			// decay factor out of range
			addMessage(49751, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			++aHasErrs;
		}

		return aHasErrs;
	}

	@Override
	public int record(LocalDateTime aTime, double incremental_precip, double infiltrationCapacity) {
		// Available moisture storage (deficit) at start of increment
		double moistureDeficit = getDeficit();

		// Potential rate
		double ratePotential = getPercolationRateValue() * getPercolationScale();

		// With a negative decay factor, subtracting decay times deficit adds to the rate, so a
		// larger deficit gives a faster start rate.
		double rateActualStart = ratePotential - (decayFactorValue * moistureDeficit);
		// The end deficit is clamped at zero, so when the capacity exceeds the deficit the end
		// rate equals the potential rate.
		double deficitEnd = Math.max(moistureDeficit - infiltrationCapacity, 0.0);
		double rateActualEnd = ratePotential - (decayFactorValue * deficitEnd);
		double rateActual = 0.5 * (rateActualStart + rateActualEnd); // average rate

		// Time needed to fill the deficit at the average rate
		double infiltrationTime = (moistureDeficit > 0.0) ? moistureDeficit / rateActual : 0.0;

		// Remaining part of the increment, infiltrated at the potential rate
		double infiltrationTimePerIncrement = incremental_precip - infiltrationTime;
		// When the deficit takes longer to fill than incremental_precip, nothing is left for the
		// potential-rate part.
		if (infiltrationTimePerIncrement < 0.0) {
			infiltrationTimePerIncrement = 0.0;
		}

		// The fill time is capped at incremental_precip, so the average-rate part never runs past
		// the increment.
		double tempVar = Math.min(infiltrationTime, incremental_precip) * rateActual;
		double infiltration_increment = tempVar + (infiltrationTimePerIncrement * ratePotential);

		// Limit by the infiltration capacity
		if (infiltration_increment > infiltrationCapacity) 
			infiltration_increment = infiltrationCapacity;

		// Final infiltration for this increment
		initialAbstraction = infiltration_increment;
		return 0;
	}

	@Override
	public boolean applyProperties(List<ParsedLine> properties) {
		// Lines already marked used by an earlier reader are skipped; each matched key sets its
		// parameter and marks the line used.
		for (ParsedLine aLine : properties) {
			if (aLine.used) {
				continue;
			}
			
			// An unknown key maps to UNDEFINED and falls to the default case, leaving the line
			// unused for the checks below.
			switch (LinearDeficitParameter.fromName(aLine.key)) {
				case DECAY_FACTOR:
					setDecayFactor(ModelParameter.parseValue(aLine.value));
					aLine.used = true;
					break;
				case INITIAL_DEFICIT:
					setInitialDeficit(ModelParameter.parseValue(aLine.value));
					aLine.used = true;
					break;
				case MAXIMUM_DEFICIT:
					setMaximumDeficit(ModelParameter.parseValue(aLine.value));
					aLine.used = true;
					break;
				case PERCOLATION_RATE:
					setPercolationRate(ModelParameter.parseValue(aLine.value));
					aLine.used = true;
					break;
				case PERCENT_IMPERVIOUS:
					setPercentImpervious(ModelParameter.parseValue(aLine.value));
					aLine.used = true;
					break;
				default:
					break;
			}
			
			if (!aLine.used) {
				// A RecoveryFactor line is accepted and marked used without changing any value.
				if (aLine.key.equalsIgnoreCase("RecoveryFactor")) {
					aLine.used = true;
					continue;
				}
				// An end key stops the loop, leaving any later lines for other readers; the method
				// returns false in every case.
				if (ParseUtil.isEndKey(aLine.key)) 
					break;
			}
		}
		return false;
	}

	@Override
	public synchronized int printDetails(PrintWriter fn) {
		// Stops at the first non-zero status from the base class and does not print the decay
		// factor in that case.
		int status = super.printDetails(fn);
		if (status != 0) 
			return status;

		getDecayFactorParameter().print(fn);

		return status;
	}


	//--------------------------------------------------

	public ParameterValue getDecayFactorValue() {
		// Returns a new ParameterValue made from the current value, so changes to the result do
		// not reach the parameter.
		return new ParameterValue(getDecayFactorParameter().getCurrentValue());
	}

	public void setDecayFactor(HecDouble aDouble) {
		assignValue(getDecayFactorParameter(), aDouble);
	}

	public int parseDecayFactor(String aValStr) {
		return parseParameter(getDecayFactorParameter(), aValStr);
	}

	//--------------------------------------------------

	@Override
	protected void notifyParameterChange(Parameter<?> aParam) {
		// Marks the method changed before any listener is called.
		markDirty();
		
		List<?> listeners;
		// Copies the listener list under its lock, so callbacks run without holding it and
		// listeners added or removed during dispatch do not disturb the loop.
		synchronized(this.listeners) {
			listeners = new ArrayList<>(this.listeners);
		}

		// One copy of the new value is shared by every listener notified for this change.
		ParameterValue aValue = new ParameterValue((ParameterValue)aParam.getValue());
		// The cast throws ClassCastException if the parameter's descriptor is not a
		// LinearDeficitParameter.
		LinearDeficitParameter aParamType = (LinearDeficitParameter)aParam.getDescriptor();

		// Only listeners that are LinearDeficitListener objects are called; scale-factor and
		// UNDEFINED changes reach the default case and call nothing.
		listeners.stream()
		         .filter(LinearDeficitListener.class::isInstance)
		         .map(LinearDeficitListener.class::cast)
		         .forEach((aListener) -> {
			         switch (aParamType) {
			             case DECAY_FACTOR:
			             	aListener.onDecayFactorChanged(aValue);
				     		break;
			             case INITIAL_DEFICIT:
			    			aListener.onInitialDeficitChanged(aValue);
			    			break;
			    		case MAXIMUM_DEFICIT:
			    			aListener.onMaximumDeficitChanged(aValue);
			    			break;
			    		case PERCOLATION_RATE:
			    			aListener.onPercolationRateChanged(aValue);
				     		break;
			    		case PERCENT_IMPERVIOUS:
			    			aListener.onPercentImperviousChanged(aValue);
			    			break;
			    		default:
			    			break;
			    		}
		        });
	}

	@Override
	protected void onParameterAdded(Parameter<?> aParameter) {
		//nop
	}

	@Override
	protected void onParameterRemoved(Parameter<?> aParameter) {
		//nop
	}

	@Override
	public int setParameter(Parameter<?> aParam, HecDouble aVal) {
		int retVal = 0;
		if (aParam.getDescriptor() instanceof LinearDeficitParameter) {
			LinearDeficitParameter aParamType = (LinearDeficitParameter)aParam.getDescriptor();
			switch (aParamType) {
				case DECAY_FACTOR:
					setDecayFactor(aVal);
					++retVal;
		     		break;
	            case INITIAL_DEFICIT:
	    			setInitialDeficit(aVal);
	    			++retVal;
	    			break;
	    		case MAXIMUM_DEFICIT:
	    			setMaximumDeficit(aVal);
	    			++retVal;
	    			break;
	    		case PERCOLATION_RATE:
	    			setPercolationRate(aVal);
		     		++retVal;
	    			break;
	    		case PERCENT_IMPERVIOUS:
	    			setPercentImpervious(aVal);
	    			++retVal;
	    			break;
	    		case PERCOLATION_RATE_SF:
	    			setPercolationScale(aVal.value());
		     		++retVal;
	    			break;
	    		case INITIAL_DEFICIT_SF:
	    			setInitialDeficitScale(aVal.value());
	    			++retVal;
	    			break;
	    		case MAXIMUM_DEFICIT_SF:
	    			setMaximumDeficitScale(aVal.value());
	    			++retVal;
	    			break;
	    		default:
	    			throw new IllegalArgumentException("parameter type = "+aParamType);
			}
		}
		return retVal;
	}
	
	@Override
	public ParameterValue getParameterValue(Parameter<?> aParam) {
		ParameterValue retVal = new ParameterValue();
		if (aParam.getDescriptor() instanceof LinearDeficitParameter) {
			LinearDeficitParameter aParamType = (LinearDeficitParameter)aParam.getDescriptor();
	    	switch (aParamType) {
	    		case DECAY_FACTOR:
	    			retVal = getDecayFactorValue();
	    			break;
	    		case INITIAL_DEFICIT:
				     retVal = getInitialDeficit();
			     	break;
	    		case MAXIMUM_DEFICIT:
	    			retVal = getMaximumDeficit();
	    			break;
	    		case PERCOLATION_RATE:
	    			retVal = getPercolationRate();
		     		break;
	    		case PERCENT_IMPERVIOUS:
	    			retVal = getPercentImperviousValue();
	    			break;
			    default:
				     throw new IllegalArgumentException("parameter type = "+aParamType);
			    }
		}
		return retVal;
	}
	
	@Override
	public List<ModelParameter> getDisplayParameters() {
		List<ModelParameter> retVal = new ArrayList<>();
		retVal.add(getInitialDeficitParameter() );  
		retVal.add(getMaximumDeficitParameter() );  
		retVal.add(getPercolationRateParameter() );  
		retVal.add(getDecayFactorParameter());

		return retVal;
	}
		
	@Override
	public List<ModelParameter> getSummaryParameters() {
		List<ModelParameter> retVal = new ArrayList<>();
		retVal.add(getInitialDeficitParameter() );  
		retVal.add(getMaximumDeficitParameter() );  
		retVal.add(getPercolationRateParameter() );  
		retVal.add(getDecayFactorParameter());

		return retVal;
	}

	@Override
	public List<Parameter<?>> getAllParameters() {
		List<Parameter<?>> retVal = new ArrayList<>();
		retVal.add(getInitialDeficitParameter() );  
		retVal.add(getMaximumDeficitParameter() );  
		retVal.add(getPercolationRateParameter() );  
		retVal.add(getDecayFactorParameter());
		retVal.add(getPercentImperviousParameter());

		return retVal;
	}
	
	@Override
	public List<ModelParameter> getInputParameters() {
		List<ModelParameter> retVal = new ArrayList<>();
		retVal.add(getInitialDeficitParameter() );  
		retVal.add(getMaximumDeficitParameter() );  
		retVal.add(getPercolationRateParameter() );  
		retVal.add(getDecayFactorParameter());

		return retVal;
	}

	@Override
	public List<ModelParameter> getOutputParameters() {
		List<ModelParameter> retVal = new ArrayList<>();
		// The output list holds the three scale factors, looked up through the inherited
		// getParameter.
		retVal.add(getParameter(LinearDeficitParameter.INITIAL_DEFICIT_SF));
		retVal.add(getParameter(LinearDeficitParameter.MAXIMUM_DEFICIT_SF) );  
		retVal.add(getParameter(LinearDeficitParameter.PERCOLATION_RATE_SF) );  
		return retVal;
	}

	@JsonGetter("percolationRate")
	@Override
	public ModelParameter getPercolationRateParameter() {
		return percolationRateParam;
	}

	@Override
	public ModelParameter getInitialDeficitParameter() {
		return initialDeficitParam;
	}

	@Override
	protected ModelParameter getMaximumDeficitParameter() {
		return maximumDeficitParam;
	}

	@Override
	public ParameterOwner transform(ModelParameter aParam) {
		return null;
	}

	private ModelParameter getDecayFactorParameter() {
		return decayFactorParam;
	}
	
	/**
	 * Matches the template's name case-insensitively, returns a copy built with aDefaultValue, and
	 * throws IllegalArgumentException when no template matches.
	 */
	public static Parameter<?> createParameter(String aParamName, int aDefaultValue) {
		for (Parameter<?> aParamTemplate : parameterList) {
			if (aParamTemplate.getName().equalsIgnoreCase(aParamName) &&
					aParamTemplate instanceof ModelParameter) {
				return new ModelParameter(((ModelParameter)aParamTemplate), aDefaultValue);
			}
		}
		throw new IllegalArgumentException(aParamName+" is not a valid LinearDeficitConstant parameter");
	}
	

	// Forms the loss rows call; each applies the text and returns non-zero when it is not a number.

	public int checkInitialDeficit(String text) {
		return setInitialDeficitGrid(text);
	}

	public int checkMaximumDeficit(String text) {
		return setMaximumDeficitGrid(text);
	}

	public int checkPercolationRate(String text) {
		return setPercolationRateGrid(text);
	}

	public int checkDecayFactor(String text) {
		return parseDecayFactor(text);
	}

	public int checkPercentImpervious(String text) {
		// Percent impervious is checked through the inherited findIndex rather than a grid setter.
		return findIndex(text);
	}

	/**
	 * Does the same as checkPercolationRate.
	 */
	public int setConstantRate(String text) {
		return setPercolationRateGrid(text);
	}

	public ParameterValue getDecayFactor() {
		return getDecayFactorValue();
	}
}
