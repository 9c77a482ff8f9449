/*
 * Triangular distribution defined by a lower limit, an upper limit and a mode, each a
 * ParameterValue built from the context's data value. Setters store a value, then call refresh so
 * the context updates and the cached TriangularDistribution is dropped. After that they call the
 * matching hook on every registered LimitObserver. validate checks each value and their ordering,
 * applyProperties reads them from parsed lines, and createDistribution rebuilds the Commons Math
 * distribution on demand.
 */
package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.Parameter;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.TriangularDistribution;

public class TriangularDistributionModel extends ProbabilityDistribution {
	
	private ParameterValue lowerLimit;
	private ParameterValue upperLimit;
	private ParameterValue mode;

	public TriangularDistributionModel(DistributionOwner context, boolean relaxed) {
		super(context, relaxed);
		// The context's current value supplies the range and settings for each limit, and each
		// limit is then given an empty HecDouble.
		ParameterValue range = (ParameterValue)context.getDataContainer().getValue();
		
		this.lowerLimit = new ParameterValue(range);
		lowerLimit.setValue(new HecDouble());
		
		this.upperLimit = new ParameterValue(range);
		upperLimit.setValue(new HecDouble());
		
		this.mode = new ParameterValue(range);
		mode.setValue(new HecDouble());
	}
	
	/**
	 * Copy constructor: the base copies the relaxed flag and the shift, then each limit is built
	 * as a new ParameterValue from the source's.
	 */
	public TriangularDistributionModel(TriangularDistributionModel dist, DistributionOwner context) {
		super(dist, context);
		this.lowerLimit = new ParameterValue(dist.getLowerLimit());
		this.upperLimit = new ParameterValue(dist.getUpperLimit());
		this.mode = new ParameterValue(dist.getMode());
	}

	@Override
	public DistributionType getType() {
		return DistributionType.TRIANGULAR;
	}

	@Override
	void onChange(Parameter<?> param) {
		Descriptor key = param.getDescriptor();
		ParameterValue pValue = (ParameterValue)param.getValue();
	
		if (!lowerLimit.getDescriptor().equals(key)) {
			lowerLimit = new ParameterValue(pValue);
		}
		if (!upperLimit.getDescriptor().equals(key)) {
			upperLimit = new ParameterValue(pValue);
		}
		if (!mode.getDescriptor().equals(key)) {
			mode = new ParameterValue(pValue);
		}
		// Dropping the cache makes the next quantile or density2 call use the new values.
		clearDistribution();
	}
	
	@Override
	public int validate() {
		// Starts from the shift check, so a bad shift also suppresses the ordering checks below.
		int result = super.validate();
		
		ParameterValue v1 = getLowerLimit();
		if (!v1.isDefined()) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15800, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		else if (!isRelaxed() && v1.checkRange() != 0) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15801, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		
		v1 = getUpperLimit();
		if (!v1.isDefined()) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15802, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		else if (!isRelaxed() && v1.checkRange() != 0) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15803, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		
		v1 = getMode();
		if (!v1.isDefined()) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15804, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		else if (!isRelaxed() && v1.checkRange() != 0) {
			Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
			ErrorProcessor.notifyError(15805, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		}
		
		// Ordering is checked only when every value is defined and in range, and v1 holds the mode
		// here. For example, lower 5, upper 5 and mode 5 pass the mode test but fail lower >=
		// upper, which adds one error.
		if (result == 0) {
			double mode = v1.doubleValue();
			double lower = getLowerLimit().doubleValue();
			double upper = getUpperLimit().doubleValue();
			if (mode < lower || mode > upper) {
				Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
				ErrorProcessor.notifyError(15806, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				result++;
			}
			if (lower >= upper) {
				Object[] args = new Object[] { getContext().getDataContainer().getDescriptor().getDisplayName(true), getContext().getName() };
				ErrorProcessor.notifyError(15807, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Changes the decimals of all three values and drops the cached distribution.
	 */
	@Override
	public void setDecimals(int decimals) {
		
		getLowerLimit().setDecimals(decimals);
		getUpperLimit().setDecimals(decimals);
		getMode().setDecimals(decimals);
		
		clearDistribution();
	}

	@Override
	protected AbstractRealDistribution createDistribution() {
		
		// Commons Math takes the arguments as lower, mode, upper. It throws when lower is not
		// below upper or the mode lies outside them, and quantile and density2 catch that.
		if (distribution == null) {
			double lower = getLowerLimit().doubleValue();
			double upper = getUpperLimit().doubleValue();
			double mode = getMode().doubleValue();
			distribution = new TriangularDistribution(lower, mode, upper);
		}

		return distribution;
	}
	
	public synchronized ParameterValue getLowerLimit() {
		return lowerLimit;
	}
	
	/**
	 * An equal value returns 0 and skips notification. Otherwise the value is set, and refresh and
	 * the observer hooks run while this instance's lock is held.
	 */
	public synchronized int setLowerLimit(HecDouble a) {
		
		if (lowerLimit.toHecDouble().equals(a)) {
			return 0;
		}
		
		int result = lowerLimit.setValue(a);
		notifyLowerLimit(lowerLimit);
		
		return result;
	}
	
	/**
	 * Compares the text case-insensitively and parses with the project's decimal separator mode;
	 * pValue and lowerLimit are the same object.
	 */
	public synchronized int setLowerLimit(String a) {
		
		ParameterValue pValue = getLowerLimit();
		if (lowerLimit.toString().equalsIgnoreCase(a)) {
			return 0;
		}
		
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = pValue.setValue(a, separator);
		
		notifyLowerLimit(lowerLimit);
		return result;
	}

	public synchronized ParameterValue getUpperLimit() {
		return upperLimit;
	}
	
	/**
	 * Same contract as setLowerLimit, but observers are notified through onUpperLimitChange.
	 */
	public synchronized int setUpperLimit(HecDouble b) {
		
		if (upperLimit.toHecDouble().equals(b)) {
			return 0;
		}
		
		int result = upperLimit.setValue(b);
		notifyUpperLimit(upperLimit);
		return result;
	}
	
	public synchronized int setUpperLimit(String b) {
		if (upperLimit.toString().equalsIgnoreCase(b)) {
			return 0;
		}
		
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = upperLimit.setValue(b, separator);
		notifyUpperLimit(upperLimit);
		return result;
	}

	public synchronized ParameterValue getMode() {
		return mode;
	}
	
	/**
	 * Same contract, but observers are notified through onModeChange.
	 */
	public synchronized int setMode(HecDouble m) {
		
		if (mode.toHecDouble().equals(m)) {
			return 0;
		}
		
		int result = mode.setValue(m);
		notifyMode(mode);
		return result;
	}
	
	public synchronized int setMode(String m) {
		
		if (mode.toString().equalsIgnoreCase(m)) {
			return 0;
		}
		
		int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = mode.setValue(m, separator);
		notifyMode(mode);
		return result;
	}
	
	/**
	 * Runs the base parser first so that Shift is consumed. It then reads the three values from
	 * unused lines, parsing with separator mode 2 through one reused scratch ParameterValue.
	 */
	@Override
	public void applyProperties(List<ParsedLine> properties) {
		
		super.applyProperties(properties);
		ParameterValue value = new ParameterValue();
		for (ParsedLine line : properties) {
			if (line.used) {
				continue;
			}
			
			if (line.key.equalsIgnoreCase("LowerLimit")) {
				line.used = true;
				value.setValue(line.value, 2);
				setLowerLimit(value.toHecDouble());
			}
			else if (line.key.equalsIgnoreCase("UpperLimit")) {
				line.used = true;
				value.setValue(line.value, 2);
				setUpperLimit(value.toHecDouble());
			}
			else if (line.key.equalsIgnoreCase("Mode")) {
				line.used = true;
				value.setValue(line.value, 2);
				setMode(value.toHecDouble());
			}
			else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
				line.used = true;
				break;
			}
		}
	}
	
	@Override
	public void print(PrintWriter writer) {
		// The three values are printed with two decimals, followed by the end marker line.
		super.print(writer);
		writer.println("     Lower Limit: " + getLowerLimit().format(2));
		writer.println("     Upper Limit: " + getUpperLimit().format(2));
		writer.println("     Mode: " + getMode().format(2));
		writer.println("     End Probability Distribution: ");
	}
	
	/**
	 * Snapshots the LimitObserver entries under the list lock so the hooks run without holding
	 * that lock.
	 */
	private List<LimitObserver> getLimitObservers() {
		List<LimitObserver> list = new ArrayList<>();
		
		synchronized (observers) {
			for (DistributionObserver o : observers) {
				if (o instanceof LimitObserver) {
					list.add((LimitObserver)o);
				}
			}
		}
		
		return list;
	}
	
	private void notifyLowerLimit(ParameterValue value) {
		// Refresh comes first so observers see an updated context and no stale cached
		// distribution.
		refresh();
		for (LimitObserver o : getLimitObservers()) {
			o.onLowerLimitChange(value);
		}
	}
	
	private void notifyUpperLimit(ParameterValue value) {
		refresh();
		for (LimitObserver o : getLimitObservers()) {
			o.onUpperLimitChange(value);
		}
	}
	
	private void notifyMode(ParameterValue value) {
		refresh();
		for (LimitObserver o : getLimitObservers()) {
			o.onModeChange(value);
		}
	}

    /**
     * These aliases return the same objects as getLowerLimit, getUpperLimit and getMode.
     */
    public synchronized ParameterValue getMinimum() {
        return getLowerLimit();
    }

    public synchronized ParameterValue getMaximum() {
        return getUpperLimit();
    }

    public synchronized ParameterValue getMostLikely() {
        return getMode();
    }
}
