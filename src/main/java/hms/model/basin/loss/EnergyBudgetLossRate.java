package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Green and Ampt loss rate method for one subbasin. The initial state is given either as a
 * moisture deficit or as an initial and a saturated water content, and the capillarity either as
 * a wetting front suction or as a soil sorptivity. Infiltration into the pervious area follows the
 * Green and Ampt equation, with ponding found within the interval.
 */
public class EnergyBudgetLossRate extends HydrologyEvent implements BasinSimulation {

	/**
	 * Templates are shared by all instances. Each instance copies them.
	 */
	private static final ModelParameter initialContentTemplate = new ModelParameter(GreenAmptParameter.INITIAL_CONTENT,
		new ParameterValue(0.0d, 1.0d, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter saturatedContentTemplate = new ModelParameter(GreenAmptParameter.SATURATED_CONTENT,
		new ParameterValue(0.0d, 1.0d, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter moistureDeficitTemplate = new ModelParameter(GreenAmptParameter.MOISTURE_DEFICIT,
		new ParameterValue(0.0d, 1.0d, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter suctionTemplate = new ModelParameter(GreenAmptParameter.WETTING_FRONT_SUCTION,
		new ParameterValue(0.0d, 10000.0d, 4, UnitDimension.LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter sorptivityTemplate = new ModelParameter(GreenAmptParameter.SOIL_SORPTIVITY,
		new ParameterValue(0.0d, 10000.0d, 4, UnitDimension.LENGTH_SHORT, "MM/HR^0.5", "IN/HR^0.5"));
	private static final ModelParameter conductivityTemplate = new ModelParameter(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY,
		new ParameterValue(0.0d, 1000.0d, 4, UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));
	private static final ModelParameter imperviousTemplate = new ModelParameter(GreenAmptParameter.PERCENT_IMPERVIOUS,
		new ParameterValue(0.0d, 100.0d, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

	/**
	 * createParameter searches this list, by the parameter's key.
	 */
	private static final List<Parameter<?>> templates = new ArrayList<>();

	static {
		templates.add(initialContentTemplate);
		templates.add(saturatedContentTemplate);
		templates.add(moistureDeficitTemplate);
		templates.add(suctionTemplate);
		templates.add(sorptivityTemplate);
		templates.add(conductivityTemplate);
		templates.add(imperviousTemplate);
		templates.add(scaleTemplate(GreenAmptParameter.INITIAL_CONTENT_SF));
		templates.add(scaleTemplate(GreenAmptParameter.SATURATED_CONTENT_SF));
		templates.add(scaleTemplate(GreenAmptParameter.MOISTURE_DEFICIT_SF));
		templates.add(scaleTemplate(GreenAmptParameter.WETTING_FRONT_SUCTION_SF));
		templates.add(scaleTemplate(GreenAmptParameter.SOIL_SORPTIVITY_SF));
		templates.add(scaleTemplate(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF));
	}

	private static ModelParameter scaleTemplate(GreenAmptParameter descriptor) {
		return new ModelParameter(descriptor, new ParameterValue(0.01d, 100.0d, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	}

	private final ModelParameter initialContentParam;
	private final ModelParameter saturatedContentParam;
	private final ModelParameter moistureDeficitParam;
	private final ModelParameter suctionParam;
	private final ModelParameter sorptivityParam;
	private final ModelParameter conductivityParam;

	private InitialVariable initialVariable;
	private CapillarityMethod capillarityMethod;

	/** Scale factors, applied to the parameters when a simulation copy is filled from a grid. */
	double initialContentRatio;
	double saturatedContentRatio;
	double moistureDeficitRatio;
	double suctionRatio;
	double sorptivityRatio;
	double conductivityRatio;

	/** True for the copy a simulation works on, which must not mark the subbasin changed. */
	private boolean simulationCopy;

	/** Cumulative infiltration depth since the start of the run. */
	private double cumulativeInfiltration;
	private double savedInfiltration;
	/** Total loss depth since the start of the run. */
	private double lossVolume;

	/**
	 * Creates a Green and Ampt loss with undefined parameters and a zero percent impervious area.
	 *
	 * @param container the subbasin.
	 */
	public EnergyBudgetLossRate(Subbasin container) {
		super(container);
		setLossRateType(LossMethod.GREEN_AMPT);

		initialContentParam = new ModelParameter(initialContentTemplate);
		saturatedContentParam = new ModelParameter(saturatedContentTemplate);
		moistureDeficitParam = new ModelParameter(moistureDeficitTemplate);
		suctionParam = new ModelParameter(suctionTemplate);
		sorptivityParam = new ModelParameter(sorptivityTemplate);
		conductivityParam = new ModelParameter(conductivityTemplate);
		lossParameter = new ModelParameter(imperviousTemplate);
		lossParameter.setValue(new HecDouble(0.0d, -1));

		initialVariable = InitialVariable.UNSPECIFIED_VARIABLE;
		capillarityMethod = CapillarityMethod.SUCTION;
		resetRatios();
	}

	/**
	 * Copies the parameters of another Green and Ampt loss. Scale factors start at 1.
	 *
	 * @param source the loss to copy.
	 * @param container the subbasin that owns the copy.
	 */
	public EnergyBudgetLossRate(EnergyBudgetLossRate source, Subbasin container) {
		super(source, container);
		setLossRateType(LossMethod.GREEN_AMPT);

		initialContentParam = new ModelParameter(source.initialContentParam);
		saturatedContentParam = new ModelParameter(source.saturatedContentParam);
		moistureDeficitParam = new ModelParameter(source.moistureDeficitParam);
		suctionParam = new ModelParameter(source.suctionParam);
		sorptivityParam = new ModelParameter(source.sorptivityParam);
		conductivityParam = new ModelParameter(source.conductivityParam);

		initialVariable = source.initialVariable;
		capillarityMethod = source.capillarityMethod;
		resetRatios();
	}

	private void resetRatios() {
		initialContentRatio = 1.0d;
		saturatedContentRatio = 1.0d;
		moistureDeficitRatio = 1.0d;
		suctionRatio = 1.0d;
		sorptivityRatio = 1.0d;
		conductivityRatio = 1.0d;
	}

	/**
	 * The name match ignores case and blanks. Each call returns a new copy with the given
	 * decimals, and an unknown name throws.
	 */
	public static Parameter<?> createParameter(String name, int decimals) {
		for (Parameter<?> param : templates) {
			if (param.getTypeName().equalsIgnoreCase(name)
					|| FileUtil.removeBlanks(param.getTypeName()).equalsIgnoreCase(name)) {
				return new ModelParameter((ModelParameter) param, decimals);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid Green and Ampt parameter");
	}

	@Override
	@JsonGetter("method")
	public LossMethod getLossRateType() {
		return LossMethod.GREEN_AMPT;
	}

	@JsonIgnore
	public Subbasin getBasinModel() {
		return getBasin();
	}

	void setSimulationCopy(boolean simulationCopy) {
		this.simulationCopy = simulationCopy;
		suspended = simulationCopy;
	}

	@Override
	public void setIndex(int newIndex) {
		super.setIndex(newIndex);
		for (ModelParameter p : getAllModelParameters()) {
			p.setIndex(newIndex);
		}
	}

	private List<ModelParameter> getAllModelParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(initialContentParam);
		list.add(saturatedContentParam);
		list.add(moistureDeficitParam);
		list.add(suctionParam);
		list.add(sorptivityParam);
		list.add(conductivityParam);
		list.add(getLossData());
		return list;
	}

	//-------------------------------------------------------------------------
	// Parameter access
	//-------------------------------------------------------------------------

	public InitialVariable getInitialVariable() {
		return initialVariable;
	}

	public CapillarityMethod getCapillarityMethod() {
		return capillarityMethod;
	}

	private ParameterValue copyOf(ModelParameter parameter) {
		lock.lock();
		try {
			return new ParameterValue(parameter.getParams());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getInitialContent() {
		return copyOf(initialContentParam);
	}

	public ParameterValue getSaturatedContent() {
		return copyOf(saturatedContentParam);
	}

	public ParameterValue getMoistureDeficit() {
		return copyOf(moistureDeficitParam);
	}

	public ParameterValue getInitialDeficit() {
		return getMoistureDeficit();
	}

	public ParameterValue getWettingFrontSuction() {
		return copyOf(suctionParam);
	}

	public ParameterValue getSoilSorptivity() {
		return copyOf(sorptivityParam);
	}

	public ParameterValue getHydraulicConductivity() {
		return copyOf(conductivityParam);
	}

	public ParameterValue getConductivity() {
		return getHydraulicConductivity();
	}

	public ParameterValue getPercentImpervious() {
		return getPercentImperviousArea();
	}

	/**
	 * An equal value returns early and fires nothing. Listeners are told after the lock is
	 * released.
	 */
	public void setInitialVariable(InitialVariable value) {
		lock.lock();
		try {
			if (initialVariable.equals(value)) return;
			initialVariable = value;
		} finally {
			lock.unlock();
		}
		markChanged();
		notifyReporters(r -> r.setVariable(value));
	}

	public void setCapillarityMethod(CapillarityMethod value) {
		lock.lock();
		try {
			if (capillarityMethod.equals(value)) return;
			capillarityMethod = value;
		} finally {
			lock.unlock();
		}
		markChanged();
		notifyReporters(r -> r.setCapillarityMethod(value));
	}

	/** The text setters return 0, or -3 when the text is not a number. */
	public int setInitialContent(String text) {
		return setParameterText((Parameter) initialContentParam, text);
	}

	/** A HEC-1 initial loss is kept as the initial content until the canopy takes it over. */
	public int setInitialLoss(String text) {
		return setInitialContent(text);
	}

	public int setSaturatedContent(String text) {
		return setParameterText((Parameter) saturatedContentParam, text);
	}

	public int setMoistureDeficit(String text) {
		return setParameterText((Parameter) moistureDeficitParam, text);
	}

	public int setInitialDeficit(String text) {
		return setMoistureDeficit(text);
	}

	public int setWettingFrontSuction(String text) {
		return setParameterText((Parameter) suctionParam, text);
	}

	public int setSoilSorptivity(String text) {
		return setParameterText((Parameter) sorptivityParam, text);
	}

	public int setHydraulicConductivity(String text) {
		return setParameterText((Parameter) conductivityParam, text);
	}

	public int setConductivity(String text) {
		return setHydraulicConductivity(text);
	}

	public int setPercentImpervious(String text) {
		return findIndex(text);
	}

	public int setImperviousPercent(String text) {
		return setPercentImpervious(text);
	}

	/** The value setters store the value at the parameter's own precision. */
	private int setDouble(ModelParameter parameter, double value) {
		return updateValue((Parameter) parameter, new HecDouble(value, parameter.getDecimals()));
	}

	public int setInitialContent(double value) {
		return setDouble(initialContentParam, value);
	}

	public int setSaturatedContent(double value) {
		return setDouble(saturatedContentParam, value);
	}

	public int setMoistureDeficit(double value) {
		return setDouble(moistureDeficitParam, value);
	}

	public int setSuction(double value) {
		return setDouble(suctionParam, value);
	}

	public int setConductivity(double value) {
		return setDouble(conductivityParam, value);
	}

	public int setImpervious(double value) {
		return setValue(new HecDouble(value, getLossData().getDecimals()));
	}

	private void markChanged() {
		if (!suspended && subbasin != null) {
			subbasin.notifyChanged();
		}
	}

	private void notifyReporters(Consumer<GreenAmptReporter> task) {
		if (suspended) return;
		List<BasinListenerBase> active;
		synchronized (listeners) {
			active = new ArrayList<>(listeners);
		}
		active.stream()
			.filter(GreenAmptReporter.class::isInstance)
			.map(GreenAmptReporter.class::cast)
			.forEach(task);
	}

	/**
	 * Each parameter maps to its own reporter callback, carrying a copy of the new value.
	 */
	@Override
	protected void notifyParameterChange(Parameter<?> parameter) {
		onStateChange(parameter);
		if (!(parameter.getOwner() instanceof GreenAmptParameter)) return;
		ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
		switch ((GreenAmptParameter) parameter.getOwner()) {
			case INITIAL_CONTENT:
				notifyReporters(r -> r.writeStep(value));
				break;
			case SATURATED_CONTENT:
				notifyReporters(r -> r.readStep(value));
				break;
			case MOISTURE_DEFICIT:
				notifyReporters(r -> r.finishStep(value));
				break;
			case WETTING_FRONT_SUCTION:
				notifyReporters(r -> r.resetStep(value));
				break;
			case SOIL_SORPTIVITY:
				notifyReporters(r -> r.applyStep(value));
				break;
			case HYDRAULIC_CONDUCTIVITY:
				notifyReporters(r -> r.computeStep(value));
				break;
			case PERCENT_IMPERVIOUS:
				notifyReporters(r -> r.updateStep(value));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onParameterRemoved(Parameter<?> parameter) {
		notifyListeners();
	}

	@Override
	protected void onParameterAdded(Parameter<?> parameter) {
		notifyListeners();
	}

	/**
	 * Returns 1 when a value was applied, and 0 when the owner is not a Green and Ampt parameter.
	 */
	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		if (!(parameter.getOwner() instanceof GreenAmptParameter)) return 0;
		switch ((GreenAmptParameter) parameter.getOwner()) {
			case INITIAL_CONTENT:
				updateValue((Parameter) initialContentParam, value);
				break;
			case SATURATED_CONTENT:
				updateValue((Parameter) saturatedContentParam, value);
				break;
			case MOISTURE_DEFICIT:
				updateValue((Parameter) moistureDeficitParam, value);
				break;
			case WETTING_FRONT_SUCTION:
				updateValue((Parameter) suctionParam, value);
				break;
			case SOIL_SORPTIVITY:
				updateValue((Parameter) sorptivityParam, value);
				break;
			case HYDRAULIC_CONDUCTIVITY:
				updateValue((Parameter) conductivityParam, value);
				break;
			case PERCENT_IMPERVIOUS:
				setValue(value);
				break;
			case INITIAL_CONTENT_SF:
				initialContentRatio = value.value();
				break;
			case SATURATED_CONTENT_SF:
				saturatedContentRatio = value.value();
				break;
			case MOISTURE_DEFICIT_SF:
				moistureDeficitRatio = value.value();
				break;
			case WETTING_FRONT_SUCTION_SF:
				suctionRatio = value.value();
				break;
			case SOIL_SORPTIVITY_SF:
				sorptivityRatio = value.value();
				break;
			case HYDRAULIC_CONDUCTIVITY_SF:
				conductivityRatio = value.value();
				break;
			default:
				throw new IllegalArgumentException("parameter type = " + parameter.getOwner());
		}
		return 1;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		if (!(parameter.getOwner() instanceof GreenAmptParameter)) return new ParameterValue();
		switch ((GreenAmptParameter) parameter.getOwner()) {
			case INITIAL_CONTENT:
				return getInitialContent();
			case SATURATED_CONTENT:
				return getSaturatedContent();
			case MOISTURE_DEFICIT:
				return getMoistureDeficit();
			case WETTING_FRONT_SUCTION:
				return getWettingFrontSuction();
			case SOIL_SORPTIVITY:
				return getSoilSorptivity();
			case HYDRAULIC_CONDUCTIVITY:
				return getHydraulicConductivity();
			case PERCENT_IMPERVIOUS:
				return getPercentImperviousArea();
			case INITIAL_CONTENT_SF:
				return new ParameterValue(initialContentRatio);
			case SATURATED_CONTENT_SF:
				return new ParameterValue(saturatedContentRatio);
			case MOISTURE_DEFICIT_SF:
				return new ParameterValue(moistureDeficitRatio);
			case WETTING_FRONT_SUCTION_SF:
				return new ParameterValue(suctionRatio);
			case SOIL_SORPTIVITY_SF:
				return new ParameterValue(sorptivityRatio);
			case HYDRAULIC_CONDUCTIVITY_SF:
				return new ParameterValue(conductivityRatio);
			default:
				throw new IllegalArgumentException("parameter type = " + parameter.getOwner());
		}
	}

	@Override
	public ParameterOwner transform(ModelParameter other) {
		if (getIndex() == other.getIndex() && other.getOwner() instanceof GreenAmptParameter) {
			return this;
		}
		return null;
	}

	/**
	 * The parameters in use: the initial variable picks the deficit or the two contents, and the
	 * capillarity method picks the suction or the sorptivity.
	 */
	@Override
	public List<ModelParameter> getDisplayParameters() {
		List<ModelParameter> list = new ArrayList<>();
		if (initialVariable == InitialVariable.WATER_CONTENT) {
			list.add(initialContentParam);
			list.add(saturatedContentParam);
		} else {
			list.add(moistureDeficitParam);
		}
		if (capillarityMethod == CapillarityMethod.SORPTIVITY) {
			list.add(sorptivityParam);
		} else {
			list.add(suctionParam);
		}
		list.add(conductivityParam);
		return list;
	}

	@Override
	public List<ModelParameter> getSummaryParameters() {
		List<ModelParameter> list = getDisplayParameters();
		list.add(getLossData());
		return list;
	}

	@Override
	public List<Parameter<?>> getAllParameters() {
		return new ArrayList<>(getSummaryParameters());
	}

	@Override
	public List<ModelParameter> getInputParameters() {
		return getDisplayParameters();
	}

	/** The scale factors that go with the parameters in use. */
	@Override
	public List<ModelParameter> getOutputParameters() {
		List<ModelParameter> list = new ArrayList<>();
		if (initialVariable == InitialVariable.WATER_CONTENT) {
			list.add((ModelParameter) createParameter(GreenAmptParameter.INITIAL_CONTENT_SF.getKey(), 4));
			list.add((ModelParameter) createParameter(GreenAmptParameter.SATURATED_CONTENT_SF.getKey(), 4));
		} else {
			list.add((ModelParameter) createParameter(GreenAmptParameter.MOISTURE_DEFICIT_SF.getKey(), 4));
		}
		if (capillarityMethod == CapillarityMethod.SORPTIVITY) {
			list.add((ModelParameter) createParameter(GreenAmptParameter.SOIL_SORPTIVITY_SF.getKey(), 4));
		} else {
			list.add((ModelParameter) createParameter(GreenAmptParameter.WETTING_FRONT_SUCTION_SF.getKey(), 4));
		}
		list.add((ModelParameter) createParameter(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF.getKey(), 4));
		for (ModelParameter p : list) {
			p.setIndex(getIndex());
		}
		return list;
	}

	/**
	 * Copies the parameters of another Green and Ampt loss; other loss types are ignored.
	 */
	@Override
	public synchronized void copyFrom(HydrologyEvent source) {
		if (!source.getLossRateType().equals(LossMethod.GREEN_AMPT)) return;
		EnergyBudgetLossRate other = (EnergyBudgetLossRate) source;
		setInitialVariable(other.getInitialVariable());
		setCapillarityMethod(other.getCapillarityMethod());
		updateValue((Parameter) initialContentParam, other.getInitialContent().getHecDouble());
		updateValue((Parameter) saturatedContentParam, other.getSaturatedContent().getHecDouble());
		updateValue((Parameter) moistureDeficitParam, other.getMoistureDeficit().getHecDouble());
		updateValue((Parameter) suctionParam, other.getWettingFrontSuction().getHecDouble());
		updateValue((Parameter) sorptivityParam, other.getSoilSorptivity().getHecDouble());
		updateValue((Parameter) conductivityParam, other.getHydraulicConductivity().getHecDouble());
		initialContentRatio = other.initialContentRatio;
		saturatedContentRatio = other.saturatedContentRatio;
		moistureDeficitRatio = other.moistureDeficitRatio;
		suctionRatio = other.suctionRatio;
		sorptivityRatio = other.sorptivityRatio;
		conductivityRatio = other.conductivityRatio;
		super.copyFrom(source);
	}

	//-------------------------------------------------------------------------
	// Validation and reports
	//-------------------------------------------------------------------------

	@Override
	public boolean isDefined() {
		return getDisplayParameters().stream().allMatch(ModelParameter::isDefined);
	}

	/**
	 * Returns the count of problems: each parameter in use must be set and within its range, and
	 * an initial content may not exceed the saturated content.
	 */
	@Override
	public int validate() {
		int count = super.validate();
		for (ModelParameter p : getDisplayParameters()) {
			ParameterValue value = p.getParams();
			Object[] args;
			if (!value.isDefined()) {
				args = new Object[] { getBasin().getName(), p.getTypeName() };
				logError(40590, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			} else if (value.checkRange() != 0) {
				args = new Object[] { getBasin().getName(), p.getTypeName(), value.toString() };
				logError(40591, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}
		if (initialVariable == InitialVariable.WATER_CONTENT
				&& initialContentParam.isDefined() && saturatedContentParam.isDefined()
				&& initialContentParam.getParams().value() > saturatedContentParam.getParams().value()) {
			Object[] args = new Object[] { getBasin().getName() };
			logError(40592, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		return count;
	}

	@Override
	public synchronized int printDetails(PrintWriter output) {
		int status = super.printDetails(output);
		if (status != 0) return status;
		output.println("     Initial Variable: " + initialVariable);
		output.println("     Capillarity Method: " + capillarityMethod);
		for (ModelParameter p : getDisplayParameters()) {
			p.writeSummary(output);
		}
		return status;
	}

	public int printReport(PrintWriter output) {
		return printDetails(output);
	}

	@Override
	public int printSummary(PrintWriter output) {
		int status = super.printSummary(output);
		if (status != 0) return status;
		output.println("    Cumulative Infiltration: " + cumulativeInfiltration);
		output.println("  End Loss:");
		return 0;
	}

	@Override
	public void saveState(TreeNode stateParent) {
		ContainerNode stateRoot = createSummary();
		stateParent.addChild(stateRoot);
		stateRoot.addValue(new DoubleValueNode("CumulativeInfiltration", cumulativeInfiltration));
	}

	@Override
	public void loadState(TreeNode stateParent) {
		ContainerNode stateRoot = findSummary(stateParent);
		if (stateRoot == null) return;
		DoubleValueNode node = (DoubleValueNode) stateRoot.getChild("CumulativeInfiltration");
		if (node == null) return;
		cumulativeInfiltration = node.getValue();
		setStateLoaded(true);
	}

	//-------------------------------------------------------------------------
	// Parsing
	//-------------------------------------------------------------------------

	/**
	 * Reads the parameter records of this method. Records already used are skipped, and reading
	 * stops at the first unused process keyword, so the following process can read its own
	 * records. Always returns false.
	 */
	@Override
	public boolean applyProperties(List<ParsedLine> records) {
		for (ParsedLine record : records) {
			if (record.used) continue;
			String key = FileUtil.removeBlanks(record.key);
			if (key.equalsIgnoreCase("InitialVariable")) {
				setInitialVariable(InitialVariable.fromName(record.value));
				record.used = true;
			} else if (key.equalsIgnoreCase("CapillarityMethod")) {
				setCapillarityMethod(CapillarityMethod.fromString(record.value.toUpperCase()));
				record.used = true;
			} else {
				GreenAmptParameter param = GreenAmptParameter.fromName(record.key);
				if (param != GreenAmptParameter.UNDEFINED
						&& setParameterValue(createParameter(param.getKey(), 4), ModelParameter.parseHecDouble(record.value)) > 0) {
					record.used = true;
					if (param == GreenAmptParameter.INITIAL_CONTENT
							&& initialVariable == InitialVariable.UNSPECIFIED_VARIABLE) {
						setInitialVariable(InitialVariable.WATER_CONTENT);
					} else if (param == GreenAmptParameter.MOISTURE_DEFICIT
							&& initialVariable == InitialVariable.UNSPECIFIED_VARIABLE) {
						setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
					} else if (param == GreenAmptParameter.SOIL_SORPTIVITY) {
						setCapillarityMethod(CapillarityMethod.SORPTIVITY);
					}
				}
			}
			if (!record.used && hms.util.BasinFileReader.isProcessKeyword(record.key)) {
				break;
			}
		}
		return false;
	}

	/**
	 * Reads the state records of a "Loss" block of this type: the cumulative infiltration. Records
	 * of another loss type are claimed without being read. Returns 0.
	 */
	@Override
	public int readParameters(String lossMethodText, List<ParsedLine> records) {
		setLossRateType(LossMethod.fromInternalName(lossMethodText));
		if (!getLossRateTypeField().equals(getLossRateType())) {
			claimRecords(records);
			return 0;
		}
		for (ParsedLine record : records) {
			if (record.used) continue;
			if (record.key.equalsIgnoreCase("Loss")) {
				record.used = true;
			} else if (record.key.equalsIgnoreCase("CumulativeInfiltration")) {
				record.used = true;
				cumulativeInfiltration = ModelParameter.parseHecDouble(record.value).value();
				setStateLoaded(true);
			} else if (record.key.equalsIgnoreCase("EndLoss")) {
				record.used = true;
				break;
			}
		}
		setUpdating(true);
		return 0;
	}

	public int readRecord(String lossMethodText, List<ParsedLine> records) {
		return readParameters(lossMethodText, records);
	}

	//-------------------------------------------------------------------------
	// Simulation
	//-------------------------------------------------------------------------

	@Override
	public void update() {
	}

	@Override
	public void prepare() {
		accumulator = new BasinAccumulatorBase(this);
	}

	/**
	 * A run starts with no infiltration, unless it starts from a saved state.
	 */
	@Override
	public void setSimulating(boolean simulating) {
		if (simulating && !isEnabled()) return;
		if (simulating && isStateLoaded()) {
			setStateLoaded(false);
		} else {
			cumulativeInfiltration = 0.0d;
		}
		savedInfiltration = cumulativeInfiltration;
		lossVolume = 0.0d;
		initialAbstraction = 0.0d;
	}

	/** The total loss depth of the run so far. */
	public double getLossVolume() {
		return lossVolume;
	}

	public void saveInitialLoss() {
		savedInfiltration = cumulativeInfiltration;
	}

	public void restoreInitialLoss() {
		cumulativeInfiltration = savedInfiltration;
	}

	//-------------------------------------------------------------------------
	// The simulation form (BasinSolver's kinetics slot), over the members above. The Green and
	// Ampt loss infiltrates the precipitation and keeps no soil storage of its own, so, as the
	// initial and constant loss does, it takes no evapotranspiration, redistributes nothing and
	// reports no available water.
	//-------------------------------------------------------------------------

	/** The cumulative infiltration when the convergence snapshot was taken; see isReady. */
	private double convergenceInfiltration;

	@Override
	public int record(LocalDateTime startTime, double interval, double precip) {
		return applyPrecipitation(startTime, interval, precip);
	}

	/** No evapotranspiration is taken from the soil. */
	@Override
	public int computeRate(double evapData, double interval) {
		return 0;
	}

	/** Nothing is redistributed: the infiltration has no layer to fill. */
	@Override
	public int checkLimit(double interval) {
		return 0;
	}

	/** No evapotranspiration is drawn from the soil. */
	@Override
	public void setInitialValue(double evaporation) {
	}

	@Override
	public double getStorageValue() {
		return 0.0d;
	}

	@Override
	public double getOutputValue() {
		return 0.0d;
	}

	@Override
	public double getSurfaceValue() {
		return 0.0d;
	}

	/** The controlling rate: the hydraulic conductivity. */
	@Override
	public double getCurrentValue() {
		return getConductivityValue();
	}

	@Override
	public void clear() {
		storage = 0.0d;
	}

	@Override
	public void accumulateStep() {
		storage += initialAbstraction;
	}

	/** Writes the infiltration of the substeps of the step, summed by accumulateStep. */
	@Override
	public void prepareStep(hms.model.TimeStep step) {
		getStorageSeries().setAverage(step, storage);
	}

	@Override
	public void snapshot() {
		saveInitialLoss();
	}

	@Override
	public void restoreState() {
		restoreInitialLoss();
	}

	/** The convergence snapshot of the cumulative infiltration; see isReady. */
	@Override
	public void resetState() {
		convergenceInfiltration = cumulativeInfiltration;
	}

	/** Converged when the cumulative infiltration moved less than 1E-3 since resetState. */
	@Override
	@JsonIgnore
	public boolean isReady() {
		return Math.abs(cumulativeInfiltration - convergenceInfiltration) < 1.0e-3;
	}

	/**
	 * The soil moisture deficit: from the deficit, or the saturated less the initial content.
	 */
	double getDeficitValue() {
		if (initialVariable == InitialVariable.WATER_CONTENT) {
			double saturated = saturatedContentParam.getParams().value() * saturatedContentRatio;
			double initial = initialContentParam.getParams().value() * initialContentRatio;
			return Math.max(0.0d, saturated - initial);
		}
		return moistureDeficitParam.getParams().value() * moistureDeficitRatio;
	}

	/** The hydraulic conductivity, a depth per hour. */
	double getConductivityValue() {
		return conductivityParam.getParams().getSiValue().value() * conductivityRatio;
	}

	/**
	 * The product of the wetting front suction and the moisture deficit. With the sorptivity
	 * form, it is S^2 / (2 K), the suction term that gives the same early infiltration.
	 */
	double getCapillaryTerm() {
		if (capillarityMethod == CapillarityMethod.SORPTIVITY) {
			double k = getConductivityValue();
			double s = sorptivityParam.getParams().getSiValue().value() * sorptivityRatio;
			return k > 0.0d ? s * s / (2.0d * k) : 0.0d;
		}
		return suctionParam.getParams().getSiValue().value() * suctionRatio * getDeficitValue();
	}

	/**
	 * Infiltrates the precipitation of one interval into the pervious area. The loss of the
	 * interval is left in the initial abstraction.
	 *
	 * @param startTime start of the interval.
	 * @param interval the interval, in hours.
	 * @param precip the precipitation depth of the interval.
	 * @return 0
	 */
	public int applyPrecipitation(LocalDateTime startTime, double interval, double precip) {
		double infiltration = computeInfiltration(cumulativeInfiltration, interval, precip);
		cumulativeInfiltration += infiltration;
		lossVolume += infiltration;
		initialAbstraction = infiltration;
		rate = interval > 0.0d ? infiltration / interval : 0.0d;
		return 0;
	}

	/**
	 * The Green and Ampt infiltration of one interval. While the rainfall rate stays below the
	 * infiltration capacity K (1 + c / F), every drop infiltrates; after ponding the cumulative
	 * infiltration follows F2 - F1 - c ln((F2 + c) / (F1 + c)) = K dt.
	 *
	 * @param start the cumulative infiltration at the start of the interval.
	 * @param dt the interval, in hours.
	 * @param precip the precipitation depth of the interval.
	 * @return the depth infiltrated, never more than the precipitation.
	 */
	double computeInfiltration(double start, double dt, double precip) {
		if (precip <= 0.0d || dt <= 0.0d) return 0.0d;
		double k = getConductivityValue();
		double c = getCapillaryTerm();
		double intensity = precip / dt;
		if (intensity <= k) return precip;

		// The cumulative infiltration at which the surface ponds under this intensity.
		double ponding = k * c / (intensity - k);
		double pondedStart;
		double pondedTime;
		if (start >= ponding) {
			pondedStart = start;
			pondedTime = dt;
		} else if (start + precip <= ponding) {
			return precip;
		} else {
			pondedStart = ponding;
			pondedTime = dt - (ponding - start) / intensity;
		}
		double end = solvePonded(pondedStart, pondedTime, k, c);
		return Math.min(precip, Math.max(0.0d, end - start));
	}

	/**
	 * Newton's method on g(F) = F - F1 - c ln((F + c) / (F1 + c)) - K dt, whose slope is
	 * F / (F + c).
	 */
	private static double solvePonded(double f1, double dt, double k, double c) {
		double target = k * dt;
		if (c <= 0.0d) return f1 + target;
		double f = f1 + target;
		for (int i = 0; i < 50; i++) {
			double g = f - f1 - c * Math.log((f + c) / (f1 + c)) - target;
			double slope = f / (f + c);
			if (slope <= 0.0d) break;
			double next = Math.max(f1, f - g / slope);
			if (Math.abs(next - f) < 1.0e-9) {
				f = next;
				break;
			}
			f = next;
		}
		return f;
	}
}
