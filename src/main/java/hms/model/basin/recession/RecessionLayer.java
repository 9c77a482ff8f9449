package hms.model.basin.recession;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.TriState;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * One groundwater layer of the linear reservoir baseflow: a fraction of the percolation routed
 * through a cascade of equal linear reservoirs. The initial condition is either a flow or a flow
 * per unit area, chosen by the options flag (YES for the ratio).
 */
public class RecessionLayer implements BaseflowParameters {

	private final LinearReservoirMethod owner;
	/** The layer number, 1 to 3. */
	private final int number;

	final ModelParameter fraction;
	final ModelParameter initialFlow;
	final ModelParameter initialRate;
	final ModelParameter steps;
	final ModelParameter coefficient;

	private TriState useRatio;
	private boolean active;

	/** Outflow of each reservoir of the cascade at the end of the last step, M3/S. */
	private double[] outflows;

	RecessionLayer(LinearReservoirMethod owner, int number) {
		this.owner = owner;
		this.number = number;
		int index = owner.getBasin() == null ? 0 : owner.getBasin().getIndex();
		fraction = (ModelParameter) LinearReservoirMethod.createParameter(key(number, "Baseflow Fraction"), 4);
		initialFlow = (ModelParameter) LinearReservoirMethod.createParameter(key(number, "Initial Baseflow"), 4);
		initialRate = (ModelParameter) LinearReservoirMethod.createParameter(key(number, "Initial Flow/Area Ratio"), 4);
		steps = (ModelParameter) LinearReservoirMethod.createParameter(key(number, "Number Reservoirs"), 0);
		coefficient = (ModelParameter) LinearReservoirMethod.createParameter(key(number, "Routing Coefficient"), 4);
		for (ModelParameter p : getParameters()) {
			p.setIndex(index);
		}
		steps.setValue(new HecDouble(1.0d, 0));
		useRatio = TriState.NO;
		active = false;
	}

	RecessionLayer(LinearReservoirMethod owner, RecessionLayer source) {
		this.owner = owner;
		this.number = source.number;
		fraction = new ModelParameter(source.fraction);
		initialFlow = new ModelParameter(source.initialFlow);
		initialRate = new ModelParameter(source.initialRate);
		steps = new ModelParameter(source.steps);
		coefficient = new ModelParameter(source.coefficient);
		useRatio = source.useRatio;
		active = source.active;
	}

	static String key(int number, String name) {
		return "GW-" + number + " " + name;
	}

	public int getNumber() {
		return number;
	}

	List<ModelParameter> getParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(fraction);
		list.add(initialFlow);
		list.add(initialRate);
		list.add(steps);
		list.add(coefficient);
		return list;
	}

	private static ParameterValue copy(ModelParameter p) {
		return new ParameterValue(p.getParams());
	}

	public ParameterValue getFraction() {
		return copy(fraction);
	}

	public ParameterValue getInitialFlow() {
		return copy(initialFlow);
	}

	public ParameterValue getInitialRate() {
		return copy(initialRate);
	}

	public ParameterValue getSteps() {
		return copy(steps);
	}

	public ParameterValue getCoefficient() {
		return copy(coefficient);
	}

	public boolean isFlowPerArea() {
		return useRatio.hasSameValue(TriState.YES);
	}

	//-------------------------------------------------------------------------
	// BaseflowParameters, as read by the layer editors
	//-------------------------------------------------------------------------

	@Override
	public ParameterValue getInitialBaseflow() {
		return getInitialFlow();
	}

	@Override
	public ParameterValue getInitialFlowRatio() {
		return getInitialRate();
	}

	/** The editors show the baseflow fraction here. */
	@Override
	public ParameterValue getThresholdFlow() {
		return getFraction();
	}

	/** The editors show the routing coefficient here. */
	@Override
	public ParameterValue getThresholdFlowToPeakRatio() {
		return getCoefficient();
	}

	/** The editors show the number of reservoirs here. */
	@Override
	public ParameterValue getRecessionFactor() {
		return getSteps();
	}

	/** A layer in use counts as defined; the editors show it as interflow. */
	@Override
	public boolean isDefined() {
		return active;
	}

	@Override
	public void setOptions(TriState useFlowOption) {
		if (useRatio.hasSameValue(useFlowOption)) return;
		useRatio = useFlowOption;
		owner.layerChanged(this);
	}

	/** Sets the initial flow from text; 0, or -3 when the text is not a number. */
	@Override
	public int indexOfName(String s) {
		return owner.parseLayerParameter(initialFlow, s);
	}

	/** Sets the initial flow per area from text. */
	@Override
	public int indexOfKey(String s) {
		return owner.parseLayerParameter(initialRate, s);
	}

	/** Sets the baseflow fraction from text. */
	@Override
	public int indexOfUnits(String s) {
		return owner.parseLayerParameter(fraction, s);
	}

	/** Sets the routing coefficient from text. */
	@Override
	public int indexOfDisplay(String s) {
		return owner.parseLayerParameter(coefficient, s);
	}

	/** Sets the number of reservoirs from text. */
	@Override
	public int indexOfDescription(String s) {
		return owner.parseLayerParameter(steps, s);
	}

	@Override
	public void setActive(boolean b) {
		if (active == b) return;
		active = b;
		owner.layerChanged(this);
	}

	//-------------------------------------------------------------------------
	// Routing
	//-------------------------------------------------------------------------

	private int getReservoirCount() {
		return Math.max(1, (int) Math.round(steps.getParams().value()));
	}

	/**
	 * The initial outflow of the layer, M3/S: the flow, or the flow per area times the area.
	 */
	double getInitialOutflow(double areaKm2) {
		if (isFlowPerArea()) {
			ParameterValue ratio = initialRate.getParams();
			return ratio.isDefined() ? ratio.getSiValue().value() * areaKm2 : 0.0d;
		}
		ParameterValue flow = initialFlow.getParams();
		return flow.isDefined() ? flow.getSiValue().value() : 0.0d;
	}

	/**
	 * Starts every reservoir of the cascade in steady state at the initial outflow.
	 */
	void initialize(double areaKm2) {
		outflows = new double[getReservoirCount()];
		java.util.Arrays.fill(outflows, getInitialOutflow(areaKm2));
	}

	double[] getOutflows() {
		return outflows;
	}

	void setOutflows(double[] values) {
		outflows = values;
	}

	/**
	 * Routes this layer's share of the inflow through the cascade for one step. Each reservoir
	 * with outflow O = S / K gives O2 = I + (O1 - I) e^(-dt / K) for an inflow I held over the
	 * step.
	 *
	 * @param inflow the layer's inflow, M3/S.
	 * @param hours the step, in hours.
	 * @return the outflow of the last reservoir, M3/S.
	 */
	double route(double inflow, double hours) {
		if (outflows == null) {
			outflows = new double[getReservoirCount()];
		}
		double k = coefficient.getParams().value();
		double decay = k > 0.0d ? Math.exp(-hours / k) : 0.0d;
		double input = inflow * fractionValue();
		for (int i = 0; i < outflows.length; i++) {
			double previous = outflows[i];
			outflows[i] = input + (previous - input) * decay;
			input = 0.5d * (previous + outflows[i]);
		}
		return outflows[outflows.length - 1];
	}

	double fractionValue() {
		ParameterValue value = fraction.getParams();
		return value.isDefined() ? value.value() : 0.0d;
	}

	//-------------------------------------------------------------------------
	// Forms the layer editor calls
	//-------------------------------------------------------------------------

	public boolean isInterflow() {
		return isDefined();
	}

	public void setInterflow(boolean b) {
		setActive(b);
	}

	public int updateInitialFlow(String s) {
		return indexOfName(s);
	}

	public int updateInitialRate(String s) {
		return indexOfKey(s);
	}

	public int updateFraction(String s) {
		return indexOfUnits(s);
	}

	public int updateCoefficient(String s) {
		return indexOfDisplay(s);
	}

	public int updateSteps(String s) {
		return indexOfDescription(s);
	}
}
