package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SCS unit hydrograph transform. The unit graph has the shape of a gamma distribution whose
 * peak comes at Tp = dt / 2 + lag, with the shape chosen so that the graph's peak rate factor
 * matches the graph type (484 for the standard graph).
 */
public class ScsTransform extends AbstractTransform {

	/** Peak rate factor of a graph whose peak flow times time to peak equals its volume. */
	private static final double PRF_UNIT = 645.33;

	private static final ModelParameter lagTemplate = new ModelParameter(ScsTransformParameter.LAG,
		new ParameterValue(0.1d, 30000.0d, 3, UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

	private static final List<Parameter<?>> templates = new ArrayList<>();

	static {
		templates.add(lagTemplate);
	}

	private final ModelParameter lagParam;
	private TscGraphType graphType;

	/** Ordinates of the last compute, cleared whenever the lag, type or interval changes. */
	private double[] ordinates;

	public ScsTransform(Subbasin subbasin) {
		super(subbasin);
		lagParam = new ModelParameter(lagTemplate);
		graphType = TscGraphType.STANDARD;
	}

	public ScsTransform(ScsTransform source, Subbasin subbasin) {
		super(source, subbasin);
		lagParam = new ModelParameter(source.lagParam);
		graphType = source.graphType;
	}

	/**
	 * The name match ignores case. Each call returns a new copy with the given decimals, and an
	 * unknown name throws.
	 */
	public static Parameter<?> createParameter(String name, int decimals) {
		for (Parameter<?> param : templates) {
			if (param.getTypeName().equalsIgnoreCase(name)) {
				return new ModelParameter((ModelParameter) param, decimals);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid SCS transform parameter");
	}

	@Override
	public TransformMethod getTransformMethod() {
		return TransformMethod.SCS_TRANSFORM;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	//-------------------------------------------------------------------------
	// Parameters
	//-------------------------------------------------------------------------

	/** A copy of the lag, in minutes. */
	public ParameterValue getLag() {
		lock.lock();
		try {
			return new ParameterValue(lagParam.getParams());
		} finally {
			lock.unlock();
		}
	}

	/** Returns 0, or -3 when the text is not a number. */
	public int setLag(String text) {
		return setParameterValue((Parameter) lagParam, text);
	}

	public int setLagTime(String text) {
		return setLag(text);
	}

	/** The unit graph type, as the element tables name it. */
	public TscGraphType getType() {
		return getGraphType();
	}

	/** Applies an edited unit graph type; returns 0. */
	public int compareType(TscGraphType type) {
		setGraphType(type);
		return 0;
	}

	/** Applies an edited lag; returns the status of setLag. */
	public int compareLag(String text) {
		return setLag(text);
	}

	public int setLag(HecDouble value) {
		return updateParameterValue((Parameter) lagParam, value);
	}

	public TscGraphType getGraphType() {
		return graphType;
	}

	/**
	 * An equal type returns early and fires nothing.
	 */
	public void setGraphType(TscGraphType type) {
		lock.lock();
		try {
			if (graphType == type) return;
			graphType = type;
			ordinates = null;
		} finally {
			lock.unlock();
		}
		notifyListeners();
		for (TransformObserver observer : getListeners()) {
			if (observer instanceof TscTransformListener listener) {
				listener.onTypeChanged(type);
			}
		}
	}

	@Override
	protected void notifyParameterChanged(Parameter<?> parameter) {
		ordinates = null;
		commit(parameter);
		ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
		for (TransformObserver observer : getListeners()) {
			if (observer instanceof TscTransformListener listener) {
				listener.onLagChanged(value);
			}
		}
	}

	/**
	 * Returns 1 when the lag was set, and 0 for a parameter of another transform.
	 */
	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		if (parameter.getOwner() != ScsTransformParameter.LAG) return 0;
		setLag(value);
		return 1;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		if (parameter.getOwner() != ScsTransformParameter.LAG) return new ParameterValue();
		return getLag();
	}

	@Override
	public ParameterOwner transform(ModelParameter parameter) {
		return parameter.getOwner() instanceof ScsTransformParameter
				&& parameter.getIndex() == lagParam.getIndex() ? this : null;
	}

	@Override
	public List<ModelParameter> getInputs() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(lagParam);
		return list;
	}

	@Override
	public List<ModelParameter> getOutputs() {
		return getInputs();
	}

	@Override
	public List<Parameter<?>> getSeriesList() {
		return new ArrayList<>();
	}

	@Override
	public List<ModelParameter> getOutflows() {
		return new ArrayList<>();
	}

	@Override
	public synchronized void copyFrom(Transform other) {
		if (!(other instanceof ScsTransform source)) return;
		setLag(source.getLag().getHecDouble());
		setGraphType(source.getGraphType());
	}

	//-------------------------------------------------------------------------
	// Files
	//-------------------------------------------------------------------------

	/**
	 * On a type match the lag, graph type and residual ordinates are read and the transform is
	 * marked pending; otherwise the block is skipped. Returns 0 either way.
	 */
	@Override
	public int parseTransform(String methodName, List<ParsedLine> lines) {
		setTransformType(TransformMethod.fromName(methodName));
		if (!getTransformType().equals(getTransformMethod())) {
			skipTransformLines(lines);
			return 0;
		}
		parseLines(lines);
		parseResidual(lines);
		setPending(true);
		return 0;
	}

	@Override
	public void parseLines(List<ParsedLine> lines) {
		for (ParsedLine line : lines) {
			if (line.used) continue;
			if (line.key.equalsIgnoreCase("Lag")) {
				setLag(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("Unitgraph Type") || line.key.equalsIgnoreCase("UnitgraphType")
					|| line.key.equalsIgnoreCase("Graph Type") || line.key.equalsIgnoreCase("GraphType")) {
				setGraphType(TscGraphType.fromName(line.value));
				line.used = true;
			} else if (line.key.equalsIgnoreCase("EndTransform")) {
				break;
			}
		}
	}

	@Override
	public synchronized void printSummary(PrintWriter out) {
		super.printSummary(out);
		out.println("     Lag: " + getLag().toString());
		out.println("     Unitgraph Type: " + graphType);
	}

	@Override
	public int printDetails(PrintWriter out) {
		super.printDetails(out);
		printResidual(out);
		out.println("  End Transform:");
		return 0;
	}

	@Override
	public void loadSummary(TreeNode parent) {
		super.loadSummary(parent);
	}

	//-------------------------------------------------------------------------
	// Compute
	//-------------------------------------------------------------------------

	/**
	 * Checks the parsed transform type at the start of a run. A run from a saved state takes the
	 * residual ordinates of the state, but warns and starts from none when the state named another
	 * method. The ordinates are computed anew.
	 */
	@Override
	public void setTimeStepEnabled(TimeStep interval, boolean immutable) {
		if (immutable && !getTransformType().equals(getTransformMethod())
				&& !getTransformType().equals(TransformMethod.UNSPECIFIED_TRANSFORM)) {
			Object[] args = new Object[] { getTransformType().getDisplayName(), getBasin().getName() };
			notifyError(42441, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			immutable = false;
		}
		ordinates = null;
		initResidual(immutable);
	}

	/** The runoff still to come from past excess (first residual ordinate), as Snyder's. */
	@Override
	public double getSeriesValue(TimeStep step) {
		return firstResidualOrdinate();
	}

	/**
	 * The unit graph for the subbasin's interval and area, as flow (M3/S) per MM of excess.
	 * Ordinate 0 is zero, ordinate i is the mean flow over interval i after one interval of
	 * excess. The graph holds the whole volume of the excess.
	 */
	@Override
	protected double[] computeResidualOrdinates() {
		if (ordinates != null) return ordinates;

		double stepHours = getBasin().getInterval() / 60.0d;
		double lagHours = lagParam.getParams().value() / 60.0d;
		double area = getBasin().getArea().getSiValue().value();
		double tp = stepHours / 2.0d + lagHours;
		double shape = findShape(graphType.getPeakRateFactor() / PRF_UNIT);
		// Excess of 1 MM over the area, spread over one interval: area / (3.6 dt) M3/S.
		double totalRunoff = area / (3.6d * stepHours);

		List<Double> values = new ArrayList<>();
		values.add(0.0d);
		double previous = 0.0d;
		for (int i = 1; i < 100000; i++) {
			double current = incompleteGamma(shape + 1.0d, shape * i * stepHours / tp);
			values.add(totalRunoff * (current - previous));
			previous = current;
			if (current >= 0.99999d) break;
		}
		double[] result = new double[values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.get(i) / previous;
		}
		ordinates = result;
		return ordinates;
	}

	/**
	 * The gamma shape m whose unit graph has peak flow times time to peak equal to kp:
	 * m^(m+1) e^-m / Gamma(m+1) = kp. The left side grows with m, so bisection finds it.
	 */
	static double findShape(double kp) {
		double low = 1.0e-3;
		double high = 200.0d;
		for (int i = 0; i < 200; i++) {
			double mid = 0.5d * (low + high);
			double value = Math.exp((mid + 1.0d) * Math.log(mid) - mid - logGamma(mid + 1.0d));
			if (value < kp) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return 0.5d * (low + high);
	}

	/** ln Gamma(x) for x > 0, by the Lanczos approximation. */
	static double logGamma(double x) {
		double[] c = { 76.18009172947146, -86.50532032941677, 24.01409824083091,
				-1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5 };
		double y = x;
		double tmp = x + 5.5d;
		tmp -= (x + 0.5d) * Math.log(tmp);
		double ser = 1.000000000190015d;
		for (double coefficient : c) {
			ser += coefficient / ++y;
		}
		return -tmp + Math.log(2.5066282746310005d * ser / x);
	}

	/**
	 * The regularized lower incomplete gamma function P(a, x): by its series below a + 1, and by
	 * the continued fraction of the upper function above.
	 */
	static double incompleteGamma(double a, double x) {
		if (x <= 0.0d) return 0.0d;
		double gln = logGamma(a);
		if (x < a + 1.0d) {
			double ap = a;
			double sum = 1.0d / a;
			double del = sum;
			for (int n = 0; n < 1000; n++) {
				ap += 1.0d;
				del *= x / ap;
				sum += del;
				if (Math.abs(del) < Math.abs(sum) * 1.0e-12) break;
			}
			return sum * Math.exp(-x + a * Math.log(x) - gln);
		}
		double tiny = 1.0e-300;
		double b = x + 1.0d - a;
		double c = 1.0d / tiny;
		double d = 1.0d / b;
		double h = d;
		for (int i = 1; i < 1000; i++) {
			double an = -i * (i - a);
			b += 2.0d;
			d = an * d + b;
			if (Math.abs(d) < tiny) d = tiny;
			c = b + an / c;
			if (Math.abs(c) < tiny) c = tiny;
			d = 1.0d / d;
			double del = d * c;
			h *= del;
			if (Math.abs(del - 1.0d) < 1.0e-12) break;
		}
		return 1.0d - Math.exp(-x + a * Math.log(x) - gln) * h;
	}
}
