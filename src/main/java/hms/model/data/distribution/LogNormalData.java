/*
 * Holds the mean and standard deviation of the logarithm of a log-normal variable and builds a
 * commons-math LogNormalDistribution from them on demand, passing the two numbers as its scale and
 * shape. A setter changes one value, calls refresh and tells registered LogNormalListeners.
 * validate reports missing or out-of-range values, and applyProperties and print move the values
 * to and from keyed text. A unit system change converts the mean through exp and log because the
 * mean lives on a log scale.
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
import org.apache.commons.math3.distribution.LogNormalDistribution;

public class LogNormalData extends ProbabilityDistribution {

    /**
     * Log-space parameters; they become the scale and shape arguments of LogNormalDistribution.
     */
    private ParameterValue mean;
    private ParameterValue standardDeviation;

    public LogNormalData(DistributionOwner parent, boolean relaxedNaN) {
        super(parent, relaxedNaN);

        // capture the owner's parameter value and use it to build internal ones.
        ParameterValue pv = (ParameterValue) parent.getDataContainer().getValue();

        // Both values start empty, each in its own ParameterValue built from the owner's value.
        mean = new ParameterValue(pv);
        mean.setValue(new HecDouble());

        standardDeviation = new ParameterValue(pv);
        standardDeviation.setValue(new HecDouble());
    }

    /**
     * Copies under another owner by rebuilding both ParameterValue objects from the source's
     * getters.
     */
    public LogNormalData(LogNormalData that, DistributionOwner parent) {
        super(that, parent);

        // copy the source's parameter values rather than sharing them.
        mean = new ParameterValue(that.getMean());

        standardDeviation = new ParameterValue(that.getStandardDeviation());
    }


    /*******************************************************************************
     * overrides ProbablityDistribution.
     *******************************************************************************/
    @Override
    public DistributionType getType() {
        return DistributionType.LOG_NORMAL;
    }

    /**
     * Keeps any field whose descriptor matches the changed parameter's and rebuilds the others
     * from that parameter's value, then drops the cached distribution.
     */
    @Override
    void onChange(Parameter<?> parameter) {
        // rebuild every parameter value whose descriptor differs from the changed parameter's.
        Descriptor d = parameter.getDescriptor();
        ParameterValue pv = (ParameterValue) parameter.getValue();
        if (!mean.getDescriptor().equals(d)) mean = new ParameterValue(pv);
        if (!standardDeviation.getDescriptor().equals(d)) standardDeviation = new ParameterValue(pv);
        clearDistribution();
    }

    /**
     * Adds at most one error per parameter to the base count. Example: a mean of 1.2 with a
     * standard deviation of 0 adds one error, because zero fails the greater-than-zero test.
     */
    @Override
    public int validate() {
        int count = super.validate();

        // mean is required and may not be undefined.
        ParameterValue pv = getMean();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15760, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isRelaxed() && pv.getStatus() != 0) {
            // A nonzero status on a defined mean is an error only when isRelaxed is false; the
            // standard deviation has no status test.
            ErrorProcessor.notifyError(15761, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // standard deviation is required, may not be undefined, and must be greater than zero.
        pv = getStandardDeviation();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15762, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getDoubleValue() <= 0) {
            ErrorProcessor.notifyError(15763, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }

    @Override
    public void setDecimals(int d) {
        // The cache is cleared first, so it is dropped even when d equals the current unit system
        // and nothing else changes.
        clearDistribution();
        // if we're not really changing the unit system, don't!
        if (d != getMean().getUnitSystem()) {

            // exponentiate the mean, convert it to the new unit system,
            // then take the natural log again.
            ParameterValue pv = new ParameterValue(getMean());
            // Example: a log mean of 2.0 exponentiates to 7.389. If the conversion multiplied
            // values by 10, the result 73.89 logs back to 4.303, which is the old mean plus ln 10.
            double dd = Math.exp(pv.getDoubleValue());
            pv.setValue(new HecDouble(dd));
            pv.setUnitSystem(d);
            dd = Math.log(pv.getDoubleValue());
            // The mean's own unit system is switched before setMean stores the recomputed log
            // value. setMean then refreshes and notifies listeners, unless the new value equals
            // the current one.
            getMean().setUnitSystem(d);
            setMean(new HecDouble(dd));

            // the standard deviation of the log has no units; keep its value.
            dd = getStandardDeviation().getDoubleValue();
            getStandardDeviation().setUnitSystem(d);
            // The number read before setUnitSystem is written back afterwards, so the standard
            // deviation keeps the same value under the new unit system.
            setStandardDeviation(new HecDouble(dd));
        }
    }

    /**
     * Lazy and cached like the other distributions; setDecimals and onChange clear the cache.
     */
    @Override
    protected AbstractRealDistribution createDistribution() {

        // LogNormalDistribution refuses a shape that is not positive, which matches the
        // greater-than-zero check in validate.
        if (distribution == null) {
            double mean = getMean().getDoubleValue();
            double stdDev = getStandardDeviation().getDoubleValue();
            distribution = new LogNormalDistribution(mean, stdDev);
        }

        return distribution;
    }

    /*******************************************************************************
     * accessors for the distribution parameters.
     *******************************************************************************/
    public synchronized ParameterValue getMean() {
        return mean;
    }

    /**
     * Returns 0 and skips refresh and listeners when hd equals the current value. Otherwise it
     * returns the code from setValue once listeners have received setMean.
     */
    public synchronized int setMean(HecDouble hd) {
        // notify only listeners with a beef
        if (mean.getHecDouble().equals(hd)) return 0;

        int ret = mean.setValue(hd);
        notifyObservers(mean);
        return ret;
    }

    /**
     * The text is compared case-insensitively with the current text and parsed with the project's
     * decimal separator mode.
     */
    public synchronized int setMean(String s) {
        // notify only listeners with a beef
        if (mean.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = mean.setValue(s, separator);
        notifyObservers(mean);
        return ret;
    }

    public synchronized ParameterValue getStandardDeviation() {
        return standardDeviation;
    }

    /**
     * Same pattern as setMean; listeners receive setStandardDeviation.
     */
    public synchronized int setStandardDeviation(HecDouble hd) {
        // notify only listeners with a beef
        if (standardDeviation.getHecDouble().equals(hd)) return 0;

        int ret = standardDeviation.setValue(hd);
        propagateStandardDeviation(standardDeviation);
        return ret;
    }

    public synchronized int setStandardDeviation(String s) {
        // notify only listeners with a beef
        if (standardDeviation.toString().equalsIgnoreCase(s)) return 0;

        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int ret = standardDeviation.setValue(s, separator);
        propagateStandardDeviation(standardDeviation);
        return ret;
    }

    @Override
    public void applyProperties(List<ParsedLine> lines) {
        // Reads Mean and StandardDeviation keys from lines the base class left unused, through the
        // setters so listeners hear of them. It stops at EndProbabilityDistribution, and a
        // repeated key is applied again so the last one wins.
        super.applyProperties(lines);

        ParameterValue pv = new ParameterValue();

        for (ParsedLine line : lines) {
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("Mean")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setMean(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("StandardDeviation")) {
                line.used = true;
                pv.setValue(line.value, 2);
                setStandardDeviation(pv.getHecDouble());
            } else if (line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                line.used = true;
                break;
            }
        }
    }

    @Override
    public void print(PrintWriter writer) {
        // Appends both values after the base class's output and then writes the closing end line.
        super.print(writer);
        writer.println("     Mean: " + getMean().formatValue(2));
        writer.println("     Standard Deviation: " + getStandardDeviation().formatValue(2));
        writer.println("     End Probability Distribution: ");
    }

    /**
     * Copies the LogNormalListener observers while holding the observers lock, so callbacks run
     * over a private list.
     */
    private List<LogNormalListener> getListeners() {
        List<LogNormalListener> listeners = new ArrayList<>();
        synchronized (observers) {
            for (DistributionObserver o : observers) {
                if (o instanceof LogNormalListener) {
                    listeners.add((LogNormalListener) o);
                }
            }
        }
        return listeners;
    }

    /**
     * Sends only setMean to each listener after refresh; the standard deviation has its own method
     * below.
     */
    private void notifyObservers(ParameterValue pv) {
        refresh();
        for (LogNormalListener l : getListeners())
            l.setMean(pv);
    }

    private void propagateStandardDeviation(ParameterValue pv) {
        refresh();
        for (LogNormalListener l : getListeners())
            l.setStandardDeviation(pv);
    }
}
