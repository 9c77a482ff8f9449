/*
 * Holds the mean and standard deviation of a normal distribution and builds a commons-math
 * NormalDistribution from them on demand. A setter changes one value, calls refresh and tells
 * registered NormalListeners. validate adds errors for undefined values and for a standard
 * deviation that is not above zero. onChange and setDecimals drop the cached distribution so it is
 * rebuilt from current values, and applyProperties and print move the values to and from keyed
 * text.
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
import org.apache.commons.math3.distribution.NormalDistribution;

public class NormalData extends ProbabilityDistribution {

    private ParameterValue mean;
    private ParameterValue standardDeviation;

    public NormalData(DistributionOwner parent, boolean relaxedNaN) {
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
    public NormalData(NormalData that, DistributionOwner parent) {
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
        return DistributionType.NORMAL;
    }

    /**
     * Keeps any field whose descriptor matches the changed parameter's and rebuilds the others
     * from that parameter's value, then clears the cache.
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
     * Adds at most one error per parameter to the base count. Example: an undefined mean with a
     * standard deviation of -2 adds two errors, one for the missing mean and one for the value not
     * above zero.
     */
    @Override
    public int validate() {
        int count = super.validate();

        // mean is required and may not be undefined.
        ParameterValue pv = getMean();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15780, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (!isRelaxed() && pv.getStatus() != 0) {
            // A nonzero status on a defined mean is an error only when isRelaxed is false.
            ErrorProcessor.notifyError(15781, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // standard deviation is required, may not be undefined, and must be greater than zero.
        pv = getStandardDeviation();
        if (!pv.isValid()) {
            ErrorProcessor.notifyError(15782, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pv.getDoubleValue() <= 0) {
            ErrorProcessor.notifyError(15783, new Object[]{
                    getContext().getDataContainer().getDescriptor().getLabel(true), getContext().getName()
            }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }

    @Override
    public void setDecimals(int d) {
        // Unlike the log-normal case, the mean needs no exp/log step here: both values just take
        // the new unit system through setUnitSystem.
        getMean().setUnitSystem(d);
        getStandardDeviation().setUnitSystem(d);

        // reset the guts so that the distribution may be created on demand in the new precision.
        clearDistribution();
    }

    /**
     * NormalDistribution throws for a standard deviation that is not positive, matching the check
     * in validate. The instance is reused until onChange or setDecimals clears it.
     */
    @Override
    protected AbstractRealDistribution createDistribution() {

        // create the distribution on first use only.
        if (distribution == null) {
            double mean = getMean().getDoubleValue();
            double stdDev = getStandardDeviation().getDoubleValue();
            distribution = new NormalDistribution(mean, stdDev);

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
        // setters so listeners are told. It stops at EndProbabilityDistribution, and a repeated
        // key is applied again so the last one wins.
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
     * Copies the NormalListener observers while holding the observers lock, so callbacks run over
     * a private list.
     */
    private List<NormalListener> getListeners() {
        List<NormalListener> listeners = new ArrayList<>();
        synchronized (observers) {
            for (DistributionObserver o : observers) {
                if (o instanceof NormalListener) {
                    listeners.add((NormalListener) o);
                }
            }
        }
        return listeners;
    }

    /**
     * Sends only setMean to each listener after refresh; the standard deviation uses
     * propagateStandardDeviation.
     */
    private void notifyObservers(ParameterValue pv) {
        refresh();
        for (NormalListener l : getListeners())
            l.setMean(pv);
    }

    private void propagateStandardDeviation(ParameterValue pv) {
        refresh();
        for (NormalListener l : getListeners())
            l.setStandardDeviation(pv);
    }
}
