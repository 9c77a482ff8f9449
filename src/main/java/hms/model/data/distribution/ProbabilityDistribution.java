/*
 * Base for the parametric distributions a parameter can draw from. Each instance keeps a shift
 * value and a list of observers that are notified when the shift changes. It also caches a lazily
 * built Apache Commons Math distribution, which subclasses create from their own parameters and
 * drop whenever those parameters change. quantile and density2 evaluate that distribution, and the
 * static create and copy factories map a DistributionType to its concrete subclass.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.ParameterListener;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

public abstract class ProbabilityDistribution {
	
	private final DistributionOwner context;
	/**
	 * Cache filled by createDistribution in subclasses. Null means it must be rebuilt from the
	 * current parameter values.
	 */
	protected AbstractRealDistribution distribution;
	/**
	 * Holds the shift. getShift returns this object itself, not a copy.
	 */
	private final ParameterValue parameters;
	private boolean relaxed;
	/**
	 * Guarded by synchronizing on the list itself, which is separate from the instance lock used
	 * by the getters and setters.
	 */
	protected final List<DistributionObserver> observers;
	/**
	 * Set only when the context is a MonteCarloParameter; otherwise it stays null.
	 */
	private ParameterListener listener;

	ProbabilityDistribution(DistributionOwner context, boolean relaxed) {
		this.context = context;
		this.parameters = new ParameterValue(0.0, 100000.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
		this.parameters.setValue(0.0, 3);
		this.relaxed = relaxed;
		this.observers = new ArrayList<>();
		initListener();
	}
	
	/**
	 * Copy constructor: copies the relaxed flag and the shift, and subclasses copy their own
	 * parameters. The new instance has no observers yet, so copying the shift notifies nobody.
	 */
	ProbabilityDistribution(ProbabilityDistribution d, DistributionOwner context) {
		this(context, d.isRelaxed());
		setShift(d.getShift().toHecDouble());
	}
	
	private void initListener() {
		if (context instanceof MonteCarloParameter) {
			listener = new DistributionListener(this, (MonteCarloParameter)context);
		}
	}


	public abstract DistributionType getType();
	
	/**
	 * Called by DistributionListener when the Monte Carlo parameter behind the context changes.
	 */
	abstract void onChange(Parameter<?> param);
	
	/**
	 * Validates the distribution data and returns the number of errors generated.
	 */
	public int validate() {
		int result = 0;
		
		ParameterValue shift = getShift();
		// An undefined shift is allowed. Only a defined, out-of-range shift counts as one error,
		// which is reported to the display list.
		if (shift.isDefined() && shift.checkRange() != 0) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(16450, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		
		return result;
	}
	
	public boolean isFixedRange() {
		return false;
	}
	
	public int getDefaultCode() {
		return -1;
	}
	
	public String getUnits() {
		return "";
	}
	
	public abstract void setDecimals(int decimals);

	/**
	 * Lines already marked used are skipped, and a Shift line is marked used so that subclass
	 * parsing ignores it. Values are parsed with separator mode 2, not the project setting.
	 */
	public void applyProperties(List<ParsedLine> properties) {
		
		ParameterValue shift = new ParameterValue();
		for (ParsedLine line : properties) {
			if (line.used) {
				continue;
			}
			
			if (line.key.equalsIgnoreCase("Shift")) {
				line.used = true;
				shift.setValue(line.value, 2);
				setShift(shift.toHecDouble());
			}
		}
	}
	
	public void print(PrintWriter writer) {
		writer.println("     Probability Distribution: " + getType().toString());
		if (getShift().isDefined()) {
			writer.println("     Shift: " + getShift().format(2));
		}
	}
	
	protected abstract AbstractRealDistribution createDistribution();
	
	/**
	 * Lets the context react to the change, then drops the cached distribution so the next
	 * evaluation rebuilds it.
	 */
	protected void refresh() {
		getContext().update();
		clearDistribution();
	}
	
	private void notifyObservers(ParameterValue parameter) {
		
		// Observers run while the list lock is held.
		synchronized (observers) {
			for (DistributionObserver o : observers) {
				o.onParameterChange(parameter);
			}
		}
	}
	
	protected void clearDistribution() {
		distribution = null;
	}
	
	protected DistributionOwner owner() {
		return getContext();
	}

	protected DistributionOwner getContext() {
		return context;
	}
	
	public boolean isRelaxed() {
		return relaxed;
	}
	
	public synchronized ParameterValue getShift() {
		return parameters;
	}
	
	/**
	 * An equal value returns 0 without notifying observers. Otherwise observers are notified and
	 * the result of setHecDouble is returned.
	 */
	public synchronized int setShift(HecDouble shift) {
		
		ParameterValue pValue = getShift();
		if (pValue.toHecDouble().equals(shift)) {
			return 0;
		}
		
		int result = pValue.setHecDouble(shift);

		notifyObservers(pValue);
		return result;
	}
	
	/**
	 * Compares the text case-insensitively with the current value and parses it with the project's
	 * decimal separator mode.
	 */
	public synchronized int setShift(String shift) {
		
		ParameterValue pValue = getShift();
		if (pValue.toString().equalsIgnoreCase(shift)) {
			return 0;
		}
		
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = pValue.setValue(shift, separator);
		
		notifyObservers(pValue);
		return result;
	}
	
	public void removeObserver(DistributionObserver observer) {

		synchronized (observers) {
			observers.remove(observer);
		}
	}
	
	public void detachObservers() {
		List<DistributionObserver> oberverList;

		// The list is copied under the lock and detached outside it, because each detach calls
		// removeObserver, which changes the list.
		synchronized (observers) {
			oberverList = new ArrayList<>(observers);
		}

		for (DistributionObserver o : oberverList) {
			o.detach();
		}
		if (listener != null) {
			listener.detach();
		}
	}
	
	/**
	 * Any failure in building or evaluating the distribution, such as invalid parameters, returns
	 * -Float.MAX_VALUE instead of throwing.
	 */
	public double quantile(double u) {
		try {
			AbstractRealDistribution d = createDistribution();
			return d.inverseCumulativeProbability(u);
		}
		catch (Exception e) {}

		return -Float.MAX_VALUE;
	}

	public double density2(double x) {
		try {
			AbstractRealDistribution d = createDistribution();
			return d.density(x);
		}
		catch (Exception e) {}

		return -Float.MAX_VALUE;
	}
	
	public static ProbabilityDistribution create(DistributionType type, DistributionOwner context, boolean relaxed) {
		switch (type) {
			case BETA: return new BetaDistributionData(context, relaxed);
			case EMPIRICAL: return new EmpiricalDistributionData(context, relaxed);
			case EXPONENTIAL: return new ExponentialDistributionData(context, relaxed);
			case GAMMA: return new GammaDistributionData(context, relaxed);
			case GUMBEL: return new GumbelDistributionData(context, relaxed);
			case GEV: return new GevDistribution(context, relaxed);
			case KAPPA: return new KappaData(context, relaxed);
			case LOG_NORMAL: return new LogNormalData(context, relaxed);
			case NORMAL: return new NormalData(context, relaxed);
			case INDEXED_VALUE: return new IndexedValueDistributionData(context, relaxed);
			case TRIANGULAR: return new TriangularDistributionModel(context, relaxed);
			case UNIFORM: return new UniformDistributionData(context, relaxed);
			case WEIBULL: return new WeibullDistributionData(context, relaxed);
			case CONSTANT: return new ConstantDistributionData(context, relaxed);
			// UNDEFINED yields null rather than an instance, and a type with no case reaches the
			// exception.
			case UNDEFINED: return null;
		}
		
		throw new IllegalArgumentException("distribution type = " + type);
	}

	/**
	 * A null source copies to null. Otherwise the copy constructor for the source's concrete type
	 * is used, and UNDEFINED or an unlisted type throws.
	 */
	public static ProbabilityDistribution copy(ProbabilityDistribution distribution, DistributionOwner context) {
		
		if (distribution == null) {
			return null;
		}

		DistributionType type = distribution.getType();

		switch (type) {
		case BETA:
			return new BetaDistributionData((BetaDistributionData) distribution, context);
		case EMPIRICAL:
			return new EmpiricalDistributionData((EmpiricalDistributionData) distribution, context);
		case EXPONENTIAL:
			return new ExponentialDistributionData((ExponentialDistributionData) distribution, context);
		case GAMMA:
			return new GammaDistributionData((GammaDistributionData) distribution, context);
		case GUMBEL:
			return new GumbelDistributionData((GumbelDistributionData) distribution, context);
		case GEV:
			return new GevDistribution((GevDistribution) distribution, context);
		case KAPPA:
			return new KappaData((KappaData) distribution, context);
		case LOG_NORMAL:
			return new LogNormalData((LogNormalData) distribution, context);
		case NORMAL:
			return new NormalData((NormalData) distribution, context);
		case INDEXED_VALUE:
			return new IndexedValueDistributionData((IndexedValueDistributionData) distribution, context);
		case TRIANGULAR:
			return new TriangularDistributionModel((TriangularDistributionModel) distribution, context);
		case UNIFORM:
			return new UniformDistributionData((UniformDistributionData) distribution, context);
		case WEIBULL:
			return new WeibullDistributionData((WeibullDistributionData) distribution, context);
		case CONSTANT:
			return new ConstantDistributionData((ConstantDistributionData) distribution, context);
		}

		throw new IllegalArgumentException("distribution type = " + type);
	}
}
