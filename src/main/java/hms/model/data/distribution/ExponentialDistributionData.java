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
import org.apache.commons.math3.distribution.ExponentialDistribution;

/**
 * A container for a Exponential probability distribution and its parameters.
 */
public class ExponentialDistributionData extends ProbabilityDistribution {

    /**
     * parameter value associated with the mean of the distribution
     */
    private ParameterValue mean;

    /**
     * Creates a data container and attaches it to the {@code DistributionOwner}. The data contained
     * in this class may be incomplete or invalid if {@code relaxed} is {@code true}.
     * 
     * @param o
     *            the owner of probability distribution parameter information.
     * @param relaxed
     *            {@code true} if the distribution should be created in a relaxed mode, see above
     *            discussion.
     */
    public ExponentialDistributionData(DistributionOwner o, boolean relaxed) {
        // The mean takes the owner's container value settings, then is reset to an empty value so
        // nothing is carried over.
        super(o, relaxed);
        ParameterValue pv = (ParameterValue)o.getDataContainer().getValue();
        mean = new ParameterValue(pv);
        mean.assign(new HecDouble());
    }

    /**
     * Copy constructor for data containers that require deep copies.
     * 
     * @param a_orig
     *            the original value.
     */
    public ExponentialDistributionData(ExponentialDistributionData a_orig, DistributionOwner a_owner) {
        // The copy owns a separate ParameterValue so later assignments do not reach the original.
        super(a_orig, a_owner);
        mean = new ParameterValue(a_orig.getMean());
    }

    /**
     * Returns the DistributionType of this data.
     * 
     * @return the DistributionType of this data.
     */
    @Override
    public DistributionType getType() {
        return DistributionType.EXPONENTIAL;
    }

    /**
     * The mean is replaced by a new ParameterValue built from the changed parameter's value
     * whenever the descriptors differ.
     */
    @Override
    void onChange(Parameter<?> a_param) {
        Descriptor desc = a_param.getDescriptor();
        ParameterValue pv = (ParameterValue)a_param.getValue();
        if(!mean.getDescriptor().equals(desc)) {
            mean = new ParameterValue(pv);
        }
        clearDistribution();
    }

    /**
     * Validates the data contained in the data container. Errors are registered with the
     * {@code ErrorProcessor} in the event validation fails. If this is a relaxed container some
     * validation errors will be ignored.
     * 
     * @return the number of validation errors encountered.
     */
    @Override
    public int validate() {
        Object[] obj = null;
        int errorCount = super.validate();
        ParameterValue pv = getMean();
        // A missing mean is reported once; the status check only applies to a valid value.
        if(pv.isValid() == false) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15720, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if(!isRelaxed() && pv.getStatus() != 0) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15721, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Sets the number of decimal places for the distribution.
     * 
     * @param decs
     *            the number of decimals places.
     */
    @Override
    public void setDecimals(int decs) {
        // Changing precision can change the rounded mean, so the cached distribution is dropped.
        getMean().setPrecision(decs);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        if(distribution == null) {
            // The value is passed to ExponentialDistribution as its mean, not as a rate.
            double mean = this.getMean().getDoubleValue();
            distribution = new ExponentialDistribution(mean);
        }
        return distribution;
    }

    /**
     * Returns the Mean as a {@code ParameterValue}.
     * 
     * @return the Mean as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getMean() {
        return mean;
    }

    /**
     * Method for setting the mean for this Exponential Distribution using a {@code HecDouble} as
     * the input.
     * 
     * @param a_hd
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setMean(HecDouble a_hd) {
        // An equal value returns 0 and skips the assignment and notification.
        if(mean.getHecValue().equals(a_hd)) {
            return 0;
        }
        int parsed = mean.assign(a_hd);
        notifyObservers(mean);
        return parsed;
    }

    /**
     * Method for setting the mean for this Exponential Distribution using a String as the input.
     * 
     * @param a_mean
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setMean(String a_mean) {
        if(mean.toString().equalsIgnoreCase(a_mean)) {
            return 0;
        }
        // Each String assignment takes a fresh id from the model.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int parsed = mean.assign(a_mean, separator);
        notifyObservers(mean);
        return parsed;
    }

    /**
     * Method used for input of data. The values are applied through the set methods.
     * 
     * @param props
     *            properties to be applied to this instance.
     */
    @Override
    public void applyProperties(List<ParsedLine> props) {
        super.applyProperties(props);
        // One scratch value parses each line with two decimals, and the setter does the
        // notification.
        ParameterValue pv = new ParameterValue();
        for(ParsedLine line : props) {
            if(line.used) {
                continue;
            }
            if(line.key.equalsIgnoreCase("Mean")) {
                line.used = true;
                pv.assign(line.value, 2);
                setMean(pv.getHecValue());
            } else if(line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                line.used = true;
                break;
            }
        }
    }

    /**
     * Prints the distribution properties to the file.
     * 
     * @param out
     *            the
     *        <code>PrintWriter</code> to be written to.
     */
    @Override
    public void print(PrintWriter out) {
        super.print(out);
        out.println("     Mean: " + getMean().toFormattedString(2));
        out.println("     End Probability Distribution: ");
    }

    private List<MeanHandler> initListener() {
        List<MeanHandler> rval = new ArrayList<MeanHandler>();
        // Handlers are copied under the lock and called after it is released.
        synchronized(observers) {
            for(DistributionObserver temp : observers) {
                if(temp instanceof MeanHandler) {
                    rval.add((MeanHandler)temp);
                }
            }
        }
        return rval;
    }

    private void notifyObservers(ParameterValue a_mean) {
        // The refresh happens before handlers run so they see the new mean.
        refresh();
        for(MeanHandler v : initListener()) {
            v.onMean(a_mean);
        }
    }

    public synchronized ParameterValue getScale() {
        return getMean();
    }
}
