package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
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
import hms.util.BasinFileReader;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Class InitialConstantState.
 */
public class InitialConstantState extends HydrologyEvent implements BasinSimulation{

	private static final Logger logger = Logger.getLogger(InitialConstantState.class.getName());
	private static final LossMethod methodType = LossMethod.INITIAL_CONSTANT;

	/**
	 * Templates are shared by all instances. Each instance copies them so decimals can be set per
	 * subbasin.
	 */
	private static final ModelParameter constantLossRateTemplate = new ModelParameter(InitialLossParameter.CONSTANT_LOSS_RATE,
		new ParameterValue(0.0d, 300.0d, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
	private static final ModelParameter initialLossTemplate = new ModelParameter(InitialLossParameter.INITIAL_LOSS,
		new ParameterValue(0.0d, 1000.0d, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter percentImperviousTemplate = new ModelParameter(InitialLossParameter.PERCENT_IMPERVIOUS,
		new ParameterValue(0.0d, 100.0d, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	/**
	 * createTemplateByName searches this list.
	 */
	private static final List<Parameter<?>> templates = new ArrayList<>();
	
	static{
		templates.add(initialLossTemplate);
		templates.add(constantLossRateTemplate);
		templates.add(percentImperviousTemplate);
	}

	private final ModelParameter constantLossRateParam;
	private final ModelParameter initialLossParam;

	private double savedInitialLoss;
	protected double initialLoss;
	/** The initial loss quantity used when simulating from a saved state. */
	protected ParameterValue initialLossQuantity;

	/** Scale factor applied to the initial loss. */
	protected double initialFraction;
	/** Scale factor applied to the constant loss rate. */
	protected double lossRateFactor;

	/**
	 * Instantiates a new initial constant state.
	 *
	 * @param createdBasin the subbasin.
	 */
	public InitialConstantState(Subbasin createdBasin){
		super(createdBasin);
		int digits = createdBasin.getDecimals();

		initialLossParam = new ModelParameter(initialLossTemplate);
		initialLossParam.setDecimals(digits);

		constantLossRateParam = new ModelParameter(constantLossRateTemplate);
		constantLossRateParam.setDecimals(digits);
		
		lossParameter = new ModelParameter(percentImperviousTemplate);
		lossParameter.setDecimals(digits);
		lossParameter.checkValue(new HecDouble(0.0d, -1));

		// Marks the initial loss as unset until setSimulating or loadState assigns it.
		initialLoss = -Float.MAX_VALUE;
		initialLossQuantity = new ModelParameter(initialLossTemplate, subbasin.getDecimals()).getParameterValue();
		initialFraction = 1.0d;
		lossRateFactor = 1.0d;
	}

	/**
	 * Instantiates a new InitialConstantState as a basinCopy.
	 * @param sourceState the sourceState.
	 * @param newBasin the newBasin.
	 */
	public InitialConstantState(InitialConstantState sourceState, Subbasin newBasin){
		// Scale factors start at 1 rather than being copied from the source.
		super(sourceState, newBasin);

		initialLossParam = new ModelParameter(sourceState.getInitialLossParam());
		// getPrecipSeries returns the constant loss rate parameter.
		constantLossRateParam = new ModelParameter(sourceState.getPrecipSeries());

		initialLoss = sourceState.initialLoss;
		initialLossQuantity = new ParameterValue(sourceState.initialLossQuantity);
		initialFraction = 1.0d;
		lossRateFactor = 1.0d;
	}

	/**
	 * Update conditions.
	 */
	@Override
	public void update(){}

	/**
	 * Reset this process.
	 */
	@Override
	public void reset(){
		super.reset();
	}

	/**
	 * Prepares initial loss method for simulation run.
	 */
	@Override
	public void prepare(){
		accumulator = new BasinAccumulatorBase( this);
	}

	/**
	 * Gets the initial loss parameter.
	 *
	 * @return the initialLossParam.
	 */
	private ModelParameter getInitialLossParam(){
		return initialLossParam;
	}

	/**
	 * Gets the constant loss rate parameter.
	 *
	 * @return the constant loss rate parameter
	 */
	private ModelParameter getPrecipSeries(){
		return constantLossRateParam;
	}

	/**
	 * Sets this element index. Also sets the index of this
	 * element's data and parameter series.
	 *
	 * @param newIndex The new index
	 */
	@Override
	public void setIndex(int newIndex){
		// Both owned parameters must follow the element index, because findParameterOwner matches
		// on it.
		super.setIndex(newIndex);
		getPrecipSeries().setIndex(newIndex);
		getInitialLossParam().setIndex(newIndex);
	}

	/**
	 * Sets the initial loss parameter value (in native parameter units).
	 *
	 * @param valueString the v.
	 * @return the result code.
	 */
	public int setInitialLossByName(String valueString){
		return setParameterFromText(getInitialLossParam(), valueString);
	}

	/**
	 * Sets the initial loss Value (in native record units).
	 *
	 * @param cellValue  The new initial loss set.
	 *
	 * @return the result code
	 */
	public int setInitialLoss(HecDouble cellValue){
		return setParameterHecDouble(getInitialLossParam(), cellValue);
	}

	/**
	 * Sets the constant loss rate value (in native parameter units).
	 *
	 * @param valueString  The new value as text.
	 *
	 * @return the result code
	 */
	public int setConstantRateByName(String valueString){
		return setParameterFromText(getPrecipSeries(), valueString);
	}

	/**
	 * Sets the constant rate Value (in native record units).
	 *
	 * @param value  The value to assign.
	 * @return the result code
	 */
	public int setConstantRate(HecDouble value){
		return setParameterHecDouble(getPrecipSeries(), value);
	}

	/**
	 * Sets the percentile index.
	 *
	 * @param newIndex The new percent index
	 */
	@Override
	public synchronized void setPercentIndex(int newIndex){
		getInitialLossParam().getParams().setPercentIndex(newIndex);
		getPrecipSeries().getParams().setPercentIndex(newIndex);
		// initialLossQuantity is checked for null before use.
		if (initialLossQuantity != null) initialLossQuantity.setPercentIndex(newIndex);
		super.setPercentIndex(newIndex);
	}

	/** Sets the initial loss scale factor. */
	void setInitialFraction(double value){
		// initialLoss picks up the new factor only at the next setSimulating call.
		initialFraction = value;
		notifyListeners();
	}

	/** Sets the constant loss rate scale factor. */
	void setLossRateFactor(double value){
		// Read directly by applyPrecipitation and getMaximumStorage, so the change applies from
		// the next interval on.
		lossRateFactor = value;
		notifyListeners();
	}

	/**
	 * Returns the private constantRate ModelParameter as a read-only ParameterValue.
	 *
	 * @return The user parameter holder copy.
	 */
	public ParameterValue getConstantRateQuantity(){
		lock.lock();
		try{
			// The copy is made under the lock so callers get a consistent snapshot.
			return new ParameterValue( getPrecipSeries().getParams());
		} finally{
			lock.unlock();
		}
	}

	/**
	 * Returns the user parameter holder, initialLoss, used by the user interface.
	 * Must be synchronized so we don't copy a parameterValue that is being reloaded.
	 *
	 * @return The user parameter holder copy.
	 */
	@JsonGetter("initialLoss")
	public ParameterValue getInitialLossQuantity(){
		lock.lock();
		try{
			// Copies the initial loss parameter, not the initialLossQuantity field.
			return new ParameterValue( getInitialLossParam().getParams());
		} finally{
			lock.unlock();
		}
	}
	
	/**
	 * Gets the lossRateType.
	 *
	 * @return lossRateType
	 */
	@Override public LossMethod getLossRateType(){
		return methodType;
	}

	/**
	 * Validates Method initialization state.
	 *
	 * @return the error count
	 */
	@Override
	public int validate(){

		int errorCount = super.validate();
		Object[] errorArgs = new Object[1];

		errorArgs[0] = subbasin.getName();

		ParameterValue constantRate = getPrecipSeries().getParams();

		// Each parameter adds at most one error: either it is invalid or it carries a nonzero
		// error code.
		if (constantRate.isValid() == false){
			logError(40580, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			errorCount++;
		} else if (constantRate.getErrorCode() != 0){
			Object[] args = new Object[2];
			args[0] = subbasin.getName();
			args[1] = constantRate.toString();
			logError(40581, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		ParameterValue initialLossParam = getInitialLossParam().getParams();

		if (initialLossParam.isValid() == false){
			logError(40582, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			errorCount++;
		} else if (initialLossParam.getErrorCode() != 0){
			Object[] args = new Object[2];
			args[0] = subbasin.getName();
			args[1] = initialLossParam.toString();
			logError(40583, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		return errorCount;
	}

	/**
	 * Returns whether this method is defined; always false.
	 */
	@Override
	public boolean isDefined(){
		return false;
	}

	/**
	 * Reinitializes the Constant Rate state to initialized values.
	 */
	@Override public void reinitialize(){
		super.reinitialize();
	}

	@Override
	public void setModelParameter(ModelParameter parameter, boolean enabled){
		Object owner = parameter.getOwner();
		// Only the initial loss toggle enables or disables the whole method; other toggles are
		// ignored.
		if(owner instanceof InitialLossParameter){
			//toggle the method with the InitialLossParameter
			InitialLossParameter p = (InitialLossParameter) owner;
			switch(p){
			case INITIAL_LOSS:
				setEnabled(enabled);
				break;
			default:
				break;
			}
		}
	}
	
	@Override public void setSimulating(boolean onOrOff){
		if(onOrOff){
			//check that the model type is what we expect
			if(! getLossRateTypeField().equals(getLossRateType())) {
				Object[] errorArgs = new Object[2];
				errorArgs[0] = getLossRateTypeField().getInternalName();
				errorArgs[1] = getBasin().getName();
				logError(40587, errorArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				onOrOff = false;
			}
		}

		// When enabled, the start value comes unscaled from initialLossQuantity, which loadRecords
		// fills. Otherwise it is the parameter times initialFraction, so 20 mm at 0.5 gives 10.
		if(onOrOff && isEnabled()){
			initialLoss = initialLossQuantity.getQuantity().value();
		} else{
			initialLoss = getInitialLossParam().getParams().getSiValue().value() * initialFraction;
		}
	}

	/**
	 * Copies the parameters from another initial constant state to this.
	 * @param newState the newState.
	 */
	@Override public synchronized void copyFrom(HydrologyEvent newState){
		// States of other loss types are ignored.
		if (newState.getLossRateType().equals(LossMethod.INITIAL_CONSTANT )){
			InitialConstantState newConstantRate = (InitialConstantState) newState;
			
			//set the initialLS and constantLS param to the new values
			setInitialLoss(newConstantRate.getInitialLossQuantity().toHecDouble());
			setConstantRate(newConstantRate.getConstantRateQuantity().toHecDouble());
			
			// Setters run only when the factor differs, which avoids extra listener notifications.
			if(newConstantRate.initialFraction != initialFraction){
				setInitialFraction(newConstantRate.initialFraction);
			}
			if(newConstantRate.lossRateFactor != lossRateFactor){
				setLossRateFactor(newConstantRate.lossRateFactor);
			}
			super.copyFrom(newState);
		}
	}

	/**
	 * Prints the details of this process to a file.
	 *
	 * @param output PrintWriter for writing to the file.
	 * @return the status code (0=no error).
	 */
	@Override
	public synchronized int printDetails(PrintWriter output){

		int status = super.printDetails(output);
		// A nonzero base status is returned before anything else is written.
		if(status != 0){
			return status;
		}

		this.getInitialLossParam().writeSummary(output);
		this.getPrecipSeries().writeSummary(output);

		return status;
	}

	/**
	 * Prints the summary of this process's current state to a file.
	 *
	 * @param output the output.
	 * @return the status code (0=no error).
	 */
	@Override
	public int printSummary(PrintWriter output){

		int status = super.printSummary(output);
		if(status != 0){
			return status;
		}

		output.println("    Initial Loss: " + initialLoss);
		output.println("  End Loss:");

		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void saveState(TreeNode stateParent){
		ContainerNode stateRoot = super.createSummary();
		stateParent.addChild(stateRoot);

		stateRoot.addValue(new DoubleValueNode("InitialLoss", initialLoss));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void loadState(TreeNode stateParent){
		ContainerNode stateRoot = findSummary(stateParent);
		if(stateRoot == null){
			return;
		}

		DoubleValueNode store = (DoubleValueNode)stateRoot.getChild("InitialLoss");
		// A missing node leaves initialLoss unchanged.
		if(store == null){
			return;
		}

		initialLoss = store.getValue();
	}

	/**
	 * Applies the parsed records to the parameters of this method.
	 */
	@Override
	public boolean applyProperties(List<ParsedLine> recordList){

		for(ParsedLine element: recordList){
			// Records already used by another reader are skipped.
			if(element.used){
				continue;
			}

			InitialLossParameter param = InitialLossParameter.lookup(element.key);
			switch (param){
				case INITIAL_LOSS:
					setInitialLoss(ModelParameter.parseHecDouble(element.value));
					element.used = true;
					break;
				case CONSTANT_LOSS_RATE:
					setConstantRate(ModelParameter.parseHecDouble(element.value));
					element.used = true;
					break;
				case PERCENT_IMPERVIOUS:
					setValue(ModelParameter.parseHecDouble(element.value));
					element.used = true;
					break;
				default:
			}
			// Stops at the first unused process keyword so the following process can read its own
			// records. Always returns false.
			if(!element.used && BasinFileReader.isProcessKeyword(element.key)){
				break;//process keyword
			}
		}
		return false;
	}

	/**
	 * Loads the Initial Constant State Loss Method from records.
	 * All records may not exist. Note that the record ordering may vary.
	 *
	 * @param lossMethodText the loss Rate Type
	 * @param recordList the parsed records.
	 * @return the status code (always 0)
	 */
	@Override public int readParameters(String lossMethodText, List<ParsedLine> recordList){

		setLossRateType(LossMethod.fromInternalName(lossMethodText));
		// Records for another loss type are passed to processRecords.
		if(!getLossRateTypeField().equals(getLossRateType())){
			processRecords(recordList);
			return 0;
		}

		for(ParsedLine element: recordList){

			if(element.used){
				continue;//already processed
			}

			// The Loss record is marked used but not read. EndLoss ends the block, so later
			// records stay unused.
			if(element.key.compareToIgnoreCase("Loss") == 0){
				element.used = true;

			} else if(element.key.compareToIgnoreCase("InitialLoss") == 0){
				element.used = true;
				initialLossQuantity.setFromString(element.value, 2);

			} else if(element.key.compareToIgnoreCase("EndLoss") == 0){
				element.used = true;
				break;
			}
		}
		setUpdating(true);
		
		return 0;
	}

	/**
	 * Parameter set notification override.
	 *
	 * @param parameter the parameter changed.
	 */
	@Override
	protected void notifyParameterChange(Parameter<?> parameter){
		// Copying the listener list under its lock lets listeners run without holding it. The cast
		// assumes the owner is an InitialLossParameter, and any other owner throws.
		super.onStateChange(parameter);
		List<BasinListenerBase> enquededListeners;
		synchronized(listeners){
			enquededListeners = new ArrayList<>(listeners);
		}
		ParameterValue value = new ParameterValue( (ParameterValue) parameter.getValue());
		InitialLossParameter parameterType = (InitialLossParameter) parameter.getOwner();
		enquededListeners.stream().filter(l->(l instanceof EmptyStateListener)).map(l->(EmptyStateListener)l)
			.forEach(l->{

				switch(parameterType){
					case INITIAL_LOSS:
						l.onStart2(value);
						break;
					case CONSTANT_LOSS_RATE:
						l.onEnd(value);
						break;
					case PERCENT_IMPERVIOUS:
						l.onStart(value);
						break;
					default:
				}
			});
	}

	@Override protected void onParameterRemoved(Parameter<?> parameter){
	}

	@Override protected void onParameterAdded(Parameter<?> parameter){
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public double getStorageValue(){
		return 0.0d;
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public double getOutputValue(){
		return 0.0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public double getSurfaceValue(){
		return 0.0;
	}

	/**
	 * Gets the maximum initial storage.
	 *
	 * @return The maximum initial storage.
	 */
	@Override
	public double getCurrentValue(){
		// Rate times factor, so 2 mm/hr at 1.5 gives 3.
		return getPrecipSeries().getParams().getQuantity().value() * lossRateFactor;
	}
	
	/**
	 * Resets the accumulated storage.
	 */
	@Override
	public void clear(){
		storage = 0.0;
	}

	/**
	 * Adds the current initial abstraction to the accumulated storage.
	 */
	@Override
	public void accumulateStep(){
		// Sums each interval's abstraction until resetStorage clears it.
		storage += initialAbstraction;
	}

	/**
	 * Records the accumulated storage.
	 * @param interval The interval.
	 */
	@Override
	public void prepareStep(TimeStep interval){
		getStorageSeries().setAverage(interval, storage);
	}

	/**
	 * Saves the current initial loss.
	 */
	@Override
	public void snapshot(){
		// Pairs with restoreInitialLoss, so a step can be rerun from the same remaining loss.
		savedInitialLoss = initialLoss;
	}

	/**
	 * Restores the saved initial loss.
	 */
	@Override
	public void restoreState(){
		initialLoss = savedInitialLoss;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void resetState(){}

	/**
	 * Returns true.
	 *
	 * @return true, if storage is tracked.
	 */
	@Override
	@JsonIgnore
	public boolean isReady(){
		return true;
	}

	/**
	 * Does nothing.
	 * @param interval the Interval.
	 */
	@Override
	public void setInitialValue(double interval){
	}

	/**
	 * Does nothing; returns 0.
	 *
	 * @param evapData The evapotranspiration.
	 * @param interval The interval.
	 * @return the status code (always 0)
	 */
	@Override
	public int computeRate(double evapData, double interval){
		return 0;
	}

	/**
	 * Subtract the initial loss from the precipitation depth for this interval
	 *
	 * @param startTime start time of this interval.
	 * @param interval The interval.
	 * @param precip the depth of precipitation this interval
	 * @return 0
	 */
	@Override
	public int record(LocalDateTime startTime, double interval, double precip){
		double tempInitial = initialLoss;
		// Rate times interval, so interval must be in the rate's time unit.
		double lossMax = getPrecipSeries().getParams().getSiValue().value() * lossRateFactor * interval;

		// Also covers zero precipitation with no loss left. This keeps precip positive before the
		// division below.
		if (precip <= tempInitial){
			// precipitation is consumed by remaining initial loss
			initialAbstraction = precip;
			initialLoss = tempInitial - precip;
		} else{
			if (tempInitial > 0.0d){
				// add all remaining initial loss and the constant rate loss
				double runoffRatio = (precip - tempInitial) / precip;
				if ((precip - tempInitial) < (runoffRatio * lossMax)){
					initialAbstraction = precip;
				} else{
					initialAbstraction = tempInitial + (runoffRatio * lossMax);
				}
				initialLoss = 0.0d;
			} else{
				// initial loss all soaked up, compute constant rate loss
				initialAbstraction = Math.min(lossMax, precip);
			}
		}
		return 0;
	}

	/**
	 * Resets the runoff ratio.
	 * @param interval The interval.
	 * @return the status code (always 0)
	 */
	@Override
	public int checkLimit(double interval){
		ratio = 0.0;
		return 0;
	}

	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble cellValue){
		// Returns 1 when a value was applied, and 0 when the owner is not an InitialLossParameter.
		// Unknown types throw.
		int retCode = 0;
		Object owner = parameter.getOwner();
		if(owner instanceof InitialLossParameter){
			InitialLossParameter param = (InitialLossParameter) owner;
			switch (param){
				case INITIAL_LOSS:
					setInitialLoss(cellValue);
					retCode++;
					break;
				case CONSTANT_LOSS_RATE:
					setConstantRate(cellValue);
					retCode++;
					break;
				case PERCENT_IMPERVIOUS:
					setValue(cellValue);
					retCode++;
					break;
				case INITIAL_LOSS_SF:
					setInitialFraction(cellValue.value());
					retCode++;
					break;
				case CONSTANT_LOSS_RATE_SF:
					setLossRateFactor(cellValue.value());
					retCode++;
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + param);
			}
		}
		return retCode;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter){
		// Scale factor types throw here. Other owners get an empty ParameterValue.
		ParameterValue templimits = new ParameterValue();
		Object owner = parameter.getOwner();
		if(owner instanceof InitialLossParameter){
			InitialLossParameter param = (InitialLossParameter) owner;
			switch (param){
				case INITIAL_LOSS:
					templimits = this.getInitialLossQuantity();
					break;
				case CONSTANT_LOSS_RATE:
					templimits = this.getConstantRateQuantity();
					break;
				case PERCENT_IMPERVIOUS:
					templimits = this.getPercentImperviousArea();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + param);
			}
		}
		return templimits;
	}

	@Override
	public List<ModelParameter> getDisplayParameters(){
		List<ModelParameter> core = new ArrayList<>();
		core.add(getInitialLossParam());
		core.add(getPrecipSeries());
		return core;
	}

	/**
	 * Return the states associated with this Loss Method. This subclass includes initial loss and constant rate.
	 *
	 * @return the state list
	 */
	@Override
	public List<ModelParameter> getSummaryParameters(){
		List<ModelParameter> core = new ArrayList<>();
		ModelParameter t;
		t = getInitialLossParam();
		core.add(t);
		t = getPrecipSeries();
		core.add(t);
		return core;
	}
	/**
	 * Unlike getStateList, this also includes the percent impervious data.
	 */
	@Override public List<Parameter<?>> getAllParameters(){
		List<Parameter<?>> core = new ArrayList<>();
		Parameter<?> t;
		t = getInitialLossParam();
		core.add(t);
		t = getPrecipSeries();
		core.add(t);
		t = getLossData();
		core.add(t);
		return core;
	}

	@Override
	public List<ModelParameter> getInputParameters(){
		List<ModelParameter> inputs = new ArrayList<>();
		inputs.add(getInitialLossParam());
		inputs.add(getPrecipSeries());		
		return inputs;
	}

	@Override
	public List<ModelParameter> getOutputParameters(){
		List<ModelParameter> outputs = new ArrayList<>();
		// The scale factor parameters are the outputs.
		outputs.add(getParameter(InitialLossParameter.INITIAL_LOSS_SF));
		outputs.add(getParameter(InitialLossParameter.CONSTANT_LOSS_RATE_SF));
		return outputs;
	}

	@Override
	public ParameterBounds getBounds(ModelParameter p){
		ParameterValue templimits = getParameterValue(p);
		ParameterBounds bounds = new ParameterBounds(templimits);
		Object owner = p.getOwner();
		if(owner instanceof InitialLossParameter){
			InitialLossParameter param = (InitialLossParameter) owner;
			// Only initial loss and constant rate are accepted; any other type throws.
			switch (param){
				case INITIAL_LOSS:
				case CONSTANT_LOSS_RATE:
					bounds.setPrimaryValue(0.001d, 3);
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + param);
			}
		}
		return bounds;
	}

	@Override
	public ParameterOwner transform(ModelParameter other){
		InitialConstantState o = null;
		// Returns null unless both the index and the owner type match.
		if(getIndex() == other.getIndex() && other.getOwner() instanceof InitialLossParameter){
			o = this;	
		}
		return o;
	}
	
	/**
	 * The name match ignores case. Each call returns a new copy with the given decimals, and an
	 * unknown name throws.
	 */
	public static Parameter<?> createTemplateByName(String name, int decimals){
		for(Parameter<?> param: templates){
			if(param.getTypeName().equalsIgnoreCase(name)){
				if(param instanceof ModelParameter){
					return new ModelParameter((ModelParameter) param, decimals);
				}
			}
		}
		throw new IllegalArgumentException(name + " is not a valid InitialConstant parameter");
	}

	@JsonIgnore
	public ParameterValue getInitialLoss(){
		return getInitialLossQuantity();
	}

	@JsonIgnore
	public ParameterValue getConstantRate(){
		return getConstantRateQuantity();
	}
}
