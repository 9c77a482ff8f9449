package hms.model.basin.recession;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.TriState;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.loss.HydrologyEvent;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The linear reservoir baseflow. The percolation of the loss method is split among up to three
 * groundwater layers, each routed through its own cascade of linear reservoirs; the baseflow is
 * the sum of the layer outflows.
 */
public class LinearReservoirMethod extends BaseflowState implements RecessionHost {

	private static final int MAX_LAYERS = 3;

	/**
	 * Shared templates, found by type name. Each layer builds its own parameters from them.
	 */
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

	static {
		for (int n = 1; n <= MAX_LAYERS; n++) {
			PARAMETERS.add(template(n, "Baseflow Fraction",
				new ParameterValue(0.0, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", "")));
			PARAMETERS.add(template(n, "Initial Baseflow",
				new ParameterValue(0.0, 100000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS")));
			PARAMETERS.add(template(n, "Initial Flow/Area Ratio",
				new ParameterValue(0.0, 500.0, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2")));
			PARAMETERS.add(template(n, "Number Reservoirs",
				new ParameterValue(1.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", "")));
			PARAMETERS.add(template(n, "Routing Coefficient",
				new ParameterValue(0.01, 100000.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR")));
		}
	}

	private static ModelParameter template(int layer, String name, ParameterValue value) {
		LinearReservoirParameter descriptor =
			LinearReservoirParameter.fromNoBlanksName(FileUtil.removeSpaces(RecessionLayer.key(layer, name)));
		return new ModelParameter(descriptor, value);
	}

	private final List<RecessionLayer> layers = new ArrayList<>();
	private int layerCount;

	/** True once a saved state was read, so the next run may start from it. */
	private boolean stateLoaded;
	/** The baseflow of the last computed step, M3/S. */
	private double baseflow;

	public LinearReservoirMethod(Subbasin basin) {
		super(basin);
		setCurrentMethod(BaseflowMethod.LINEAR_RESERVOIR);
		for (int n = 1; n <= MAX_LAYERS; n++) {
			layers.add(new RecessionLayer(this, n));
		}
		layerCount = 2;
	}

	public LinearReservoirMethod(LinearReservoirMethod source, Subbasin basin) {
		super(source, basin);
		setCurrentMethod(BaseflowMethod.LINEAR_RESERVOIR);
		for (RecessionLayer layer : source.layers) {
			layers.add(new RecessionLayer(this, layer));
		}
		layerCount = source.layerCount;
	}

	/**
	 * The name match ignores case. Each call returns a new copy with the given decimals, and an
	 * unknown name throws.
	 */
	public static Parameter<?> createParameter(String name, int decimals) {
		for (Parameter<?> param : PARAMETERS) {
			if (param.getTypeName().equalsIgnoreCase(name)) {
				return new ModelParameter((ModelParameter) param, decimals);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid linear reservoir parameter");
	}

	public static Parameter<?> getParameter(String name, int decimals) {
		return createParameter(name, decimals);
	}

	public static Parameter<?> findParameter(String name, int decimals) {
		return createParameter(name, decimals);
	}

	@Override
	public BaseflowMethod getMethod() {
		return BaseflowMethod.LINEAR_RESERVOIR;
	}

	//-------------------------------------------------------------------------
	// Layers
	//-------------------------------------------------------------------------

	/**
	 * The layer with the given number, 1 to 3, or null outside that range.
	 */
	@Override
	public RecessionLayer getLayer(int which) {
		if (which < 1 || which > layers.size()) return null;
		return layers.get(which - 1);
	}

	@Override
	public RecessionLayer getLayerState(int which) {
		return getLayer(which);
	}

	/** The number of layers in use. */
	@Override
	public int getCount() {
		return layerCount;
	}

	/** The layer number of a layer in use, or -1. */
	@Override
	public int getLayerIndex(int which) {
		return (which >= 1 && which <= layerCount) ? layers.get(which - 1).getNumber() : -1;
	}

	public void setCount(int count) {
		int value = Math.max(1, Math.min(MAX_LAYERS, count));
		if (value == layerCount) return;
		layerCount = value;
		notifyListeners();
		for (RecessionHostAdapter adapter : getAdapters()) {
			adapter.setCount(value);
		}
	}

	/** YES when the initial conditions are flows per area, NO when they are flows. */
	@Override
	public TriState getMode() {
		return layers.get(0).isFlowPerArea() ? TriState.YES : TriState.NO;
	}

	@Override
	public void setMode(TriState mode) {
		for (RecessionLayer layer : layers) {
			layer.setOptions(mode);
		}
		for (RecessionHostAdapter adapter : getAdapters()) {
			adapter.setMode(mode);
		}
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	int parseLayerParameter(ModelParameter parameter, String text) {
		return parseParameter((Parameter) parameter, text);
	}

	void layerChanged(RecessionLayer layer) {
		notifyListeners();
	}

	private List<RecessionHostAdapter> getAdapters() {
		List<RecessionHostAdapter> list = new ArrayList<>();
		synchronized (listeners) {
			for (ComponentBase listener : listeners) {
				if (listener instanceof RecessionHostAdapter adapter) list.add(adapter);
			}
		}
		return list;
	}

	private RecessionLayer findLayer(Parameter<?> parameter) {
		for (RecessionLayer layer : layers) {
			for (ModelParameter p : layer.getParameters()) {
				if (p.getOwner() == parameter.getOwner()) return layer;
			}
		}
		return null;
	}

	private ModelParameter findParameter(Parameter<?> parameter) {
		for (RecessionLayer layer : layers) {
			for (ModelParameter p : layer.getParameters()) {
				if (p.getOwner() == parameter.getOwner()) return p;
			}
		}
		return null;
	}

	/**
	 * Tells the subbasin and the layer listeners of a changed layer parameter.
	 */
	@Override
	protected void applyParameter(Parameter<?> p) {
		updateParameter(p);
		RecessionLayer layer = findLayer(p);
		if (layer == null) return;
		ParameterValue value = new ParameterValue((ParameterValue) p.getValue());
		for (RecessionHostAdapter adapter : getAdapters()) {
			if (p.getOwner().getKey().endsWith("Initial Baseflow")) {
				adapter.setLayerValue(layer.getNumber(), value);
			} else if (p.getOwner().getKey().endsWith("Initial Flow/Area Ratio")) {
				adapter.setLayerRate(layer.getNumber(), value);
			} else if (p.getOwner().getKey().endsWith("Baseflow Fraction")) {
				adapter.setLayerLimit(layer.getNumber(), value);
			} else if (p.getOwner().getKey().endsWith("Routing Coefficient")) {
				adapter.setLayerStorage(layer.getNumber(), value);
			} else {
				adapter.setLayerParams(layer.getNumber(), value);
			}
		}
	}

	@Override
	public int setParameterValue(Parameter<?> p, HecDouble value) {
		ModelParameter own = findParameter(p);
		if (own == null) return 0;
		setParameter((Parameter) own, value);
		return 1;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> p) {
		ModelParameter own = findParameter(p);
		return own == null ? new ParameterValue() : new ParameterValue(own.getParams());
	}

	@Override
	public ParameterOwner transform(ModelParameter out) {
		return (out.getOwner() instanceof LinearReservoirParameter && findParameter(out) != null) ? this : null;
	}

	/**
	 * Sets the initial condition of the first layer: a flow, or in ratio mode the flow divided
	 * by the subbasin area.
	 */
	@Override
	public void setDefaultValue(HecDouble value) {
		RecessionLayer first = layers.get(0);
		if (first.isFlowPerArea()) {
			double area = getBasin().getArea().getValue().value();
			HecDouble ratio = new HecDouble(area > 0.0 ? value.value() / area : 0.0, value.precision());
			setParameter((Parameter) first.initialRate, ratio);
		} else {
			setParameter((Parameter) first.initialFlow, value);
		}
	}

	/** The parameters of the layers in use. */
	@Override
	public List<ModelParameter> getInputs() {
		List<ModelParameter> list = new ArrayList<>();
		for (int i = 0; i < layerCount; i++) {
			RecessionLayer layer = layers.get(i);
			list.add(layer.fraction);
			list.add(layer.isFlowPerArea() ? layer.initialRate : layer.initialFlow);
			list.add(layer.steps);
			list.add(layer.coefficient);
		}
		return list;
	}

	/** The parameters an optimization may adjust: fractions and routing coefficients. */
	@Override
	public List<ModelParameter> getOutputs() {
		List<ModelParameter> list = new ArrayList<>();
		for (int i = 0; i < layerCount; i++) {
			list.add(layers.get(i).fraction);
			list.add(layers.get(i).coefficient);
		}
		return list;
	}

	@Override
	public List<Parameter<?>> getParameterList() {
		return new ArrayList<>(getInputs());
	}

	/** The initial conditions of the layers in use. */
	@Override
	public List<ModelParameter> getComponents() {
		List<ModelParameter> list = new ArrayList<>();
		for (int i = 0; i < layerCount; i++) {
			RecessionLayer layer = layers.get(i);
			list.add(layer.isFlowPerArea() ? layer.initialRate : layer.initialFlow);
		}
		return list;
	}

	@Override
	public int getParameterCount() {
		return getInputs().size();
	}

	@Override
	public synchronized void copyFrom(BaseflowState source) {
		if (!(source instanceof LinearReservoirMethod other)) return;
		setCount(other.getCount());
		for (int i = 0; i < MAX_LAYERS; i++) {
			RecessionLayer from = other.layers.get(i);
			RecessionLayer to = layers.get(i);
			to.setOptions(from.isFlowPerArea() ? TriState.YES : TriState.NO);
			to.setActive(from.isDefined());
			for (int j = 0; j < 5; j++) {
				setParameter((Parameter) to.getParameters().get(j), from.getParameters().get(j).getParams().getHecDouble());
			}
		}
	}

	/**
	 * Counts the problems of the layers in use: each parameter must be set and in range, and the
	 * fractions may not add to more than 1.
	 */
	public int validate() {
		int errors = 0;
		double total = 0.0;
		for (ModelParameter p : getInputs()) {
			ParameterValue value = p.getParams();
			if (!value.isDefined() || value.checkRange() != 0) {
				Object[] args = { getBasin().getName(), p.getTypeName() };
				addMessage(41480, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		for (int i = 0; i < layerCount; i++) {
			total += layers.get(i).fractionValue();
		}
		if (total > 1.0 + 1.0e-6) {
			Object[] args = { getBasin().getName() };
			addMessage(41481, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		return errors;
	}

	//-------------------------------------------------------------------------
	// Compute
	//-------------------------------------------------------------------------

	private double getAreaKm2() {
		return getBasin().getArea().getSiValue().value();
	}

	/**
	 * Starts the layers from a loaded state when asked and one was read, otherwise from the
	 * initial conditions.
	 */
	@Override
	public void applyState(boolean useSavedState) {
		if (!(useSavedState && stateLoaded)) {
			double area = getAreaKm2();
			for (RecessionLayer layer : layers) {
				layer.initialize(area);
			}
		}
		baseflow = 0.0;
		for (int i = 0; i < layerCount; i++) {
			double[] outflows = layers.get(i).getOutflows();
			baseflow += outflows[outflows.length - 1];
		}
	}

	/** The baseflow carried from the last step, M3/S. */
	@Override
	public double computeFlow(TimeStep ts) {
		return baseflow;
	}

	/**
	 * Routes the step's percolation through the layers and stores the baseflow. The percolation
	 * depth over the subbasin area, spread over the step, is the inflow of every layer, each of
	 * which takes its own fraction of it.
	 */
	@Override
	public void updateFlow(TimeStep ts) {
		double hours = ts.getMinutes() / 60.0;
		double inflow = 0.0;
		HydrologyEvent loss = getBasin().getLossRate();
		if (loss != null && hours > 0.0) {
			inflow = loss.getPercolation() * getAreaKm2() / (3.6 * hours);
		}
		double flow = 0.0;
		for (int i = 0; i < layerCount; i++) {
			flow += layers.get(i).route(inflow, hours);
		}
		baseflow = flow;
		getSeries().setValueAfter(ts, flow);
	}

	@Override
	public synchronized void printSummary(PrintWriter writer) {
		super.printSummary(writer);
		writer.println("     Number Layers: " + layerCount);
		for (ModelParameter p : getInputs()) {
			p.writeSummary(writer);
		}
	}

	@Override
	public void writeParameters(TreeNode output) {
		ContainerNode node = toRecord();
		output.addChild(node);
		for (int i = 0; i < layerCount; i++) {
			double[] outflows = layers.get(i).getOutflows();
			if (outflows == null) continue;
			node.addValue(new DoubleValueNode("Layer" + (i + 1) + "Count", outflows.length));
			for (int j = 0; j < outflows.length; j++) {
				node.addValue(new DoubleValueNode("Layer" + (i + 1) + "Reservoir" + (j + 1), outflows[j]));
			}
		}
	}

	@Override
	public void readParameters(TreeNode input) {
		ContainerNode node = readRecord(input);
		if (node == null) return;
		for (int i = 0; i < layerCount; i++) {
			DoubleValueNode count = (DoubleValueNode) node.getChild("Layer" + (i + 1) + "Count");
			if (count == null) continue;
			double[] outflows = new double[(int) count.getValue()];
			for (int j = 0; j < outflows.length; j++) {
				DoubleValueNode value = (DoubleValueNode) node.getChild("Layer" + (i + 1) + "Reservoir" + (j + 1));
				outflows[j] = value == null ? 0.0 : value.getValue();
			}
			layers.get(i).setOutflows(outflows);
			stateLoaded = true;
		}
	}

	/**
	 * On a method match the records are read; otherwise the block is claimed up to its end.
	 * Returns 0.
	 */
	@Override
	public int readCommand(String id, List<ParsedLine> commands) {
		setCurrentMethod(BaseflowMethod.fromName(id));
		if (!getCurrentMethod().equals(getMethod())) {
			for (ParsedLine line : commands) {
				if (line.used) continue;
				line.used = true;
				if (FileUtil.removeSpaces(line.key).equalsIgnoreCase("EndBaseflow")) break;
			}
			return 0;
		}
		for (ParsedLine line : commands) {
			if (line.used) continue;
			if (FileUtil.removeSpaces(line.key).equalsIgnoreCase("EndBaseflow")) {
				line.used = true;
				break;
			}
			for (int i = 0; i < layerCount; i++) {
				if (FileUtil.removeSpaces(line.key).equalsIgnoreCase("Layer" + (i + 1) + "Outflows")) {
					layers.get(i).setOutflows(Arrays.stream(line.value.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray());
					stateLoaded = true;
					line.used = true;
				}
			}
		}
		return 0;
	}

	@Override
	public int printState(PrintWriter writer) {
		super.printState(writer);
		for (int i = 0; i < layerCount; i++) {
			StringBuilder text = new StringBuilder();
			for (double outflow : layers.get(i).getOutflows()) text.append(' ').append(outflow);
			writer.println("    Layer " + (i + 1) + " Outflows:" + text);
		}
		writer.println("  End Baseflow:");
		return 0;
	}

	@Override
	public void readCommands(List<ParsedLine> commands) {
		for (ParsedLine line : commands) {
			if (line.used) continue;
			String key = FileUtil.removeSpaces(line.key);
			if (key.equalsIgnoreCase("NumberLayers") || key.equalsIgnoreCase("GroundwaterLayers")) {
				setCount((int) Math.round(ModelParameter.parseHecDouble(line.value).value()));
				line.used = true;
			} else if (key.equalsIgnoreCase("InitialType")) {
				boolean ratio = FileUtil.removeSpaces(line.value).toUpperCase().contains("AREA");
				setMode(ratio ? TriState.YES : TriState.NO);
				line.used = true;
			} else if (key.equalsIgnoreCase("EndBaseflow")) {
				break;
			} else {
				LinearReservoirParameter descriptor = LinearReservoirParameter.fromNoBlanksName(key);
				if (descriptor == LinearReservoirParameter.UNDEFINED) continue;
				ModelParameter own = findParameter(new ModelParameter(descriptor, new ParameterValue()));
				if (own == null) continue;
				parseParameter((Parameter) own, line.value);
				line.used = true;
			}
		}
	}

	//-------------------------------------------------------------------------
	// Forms the layer editor calls
	//-------------------------------------------------------------------------

	public int getNumberOfLayers() {
		return getCount();
	}

	/** Puts one more layer in use; the layers themselves always exist. */
	public void addLayer(int which) {
		setCount(getCount() + 1);
	}

	/** Takes the last layer out of use. */
	public void removeLayer(int which) {
		setCount(getCount() - 1);
	}

	public boolean isFlowPerArea() {
		return getMode().equals(TriState.YES);
	}

	/**
	 * Brings the layers of a model saved by an older version up to date: the layers in use are
	 * the first getCount() ones, which older files give only through the layer count.
	 */
	public void updateLayers() {
		for (RecessionLayer layer : layers) {
			layer.setActive(layer.getNumber() <= layerCount);
		}
	}
}
