package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.Parameter;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;

/**
 * The container for a constant distribution value.
 */
public class ConstantDistributionData extends ProbabilityDistribution {

    /**
     * the ParameterValue associated with this constant distribution
     */
    private ParameterValue value;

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
    public ConstantDistributionData(DistributionOwner o, boolean relaxed) {
        // The constant value copies the owner's container value, including whatever value it
        // holds; unlike the other types it is not reset to empty.
        super(o, relaxed);
        ParameterValue pv = (ParameterValue)o.getDataContainer().getValue();
        value = new ParameterValue(pv);
    }

    /**
     * Copy constructor for data containers that require deep copies.
     * 
     * @param orig
     *            the original value.
     */
    public ConstantDistributionData(ConstantDistributionData orig, DistributionOwner owner) {
        // The copy gets its own ParameterValue so that assigning to it leaves the original
        // unchanged.
        super(orig, owner);
        value = new ParameterValue(orig.getValue());
    }

    /**
     * Returns the constant value of the distribution.
     * 
     * @return the constant value as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getValue() {
        return value;
    }

    /**
     * Method for setting the value for this Distribution using a {@code HecDouble} as the input.
     * 
     * @param value
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setValue(HecDouble value) {
        // An equal value returns 0 without assigning or notifying observers.
        if(this.value.getHecValue().equals(value)) {
            return 0;
        }
        int rval = this.value.assign(value);
        notifyObservers(this.value);
        return rval;
    }

    /**
     * Method for setting the value for this Distribution using a String as the input.
     * 
     * @param value
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setValue(String value) {
        if(this.value.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        // Each String assignment takes a fresh id from the model.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int rval = this.value.assign(value, separator);
        notifyObservers(this.value);
        return rval;
    }

    @Override
    public int validate() {
        // No checks are made beyond the superclass; any value is accepted as a constant.
        int errorCount = super.validate();
        return errorCount;
    }

    /**
     * Returns the DistributionType of this data.
     * 
     * @return the DistributionType of this data.
     */
    @Override
    public DistributionType getType() {
        return DistributionType.CONSTANT;
    }

    /**
     * Sets the number of decimal places for the distribution.
     * 
     * @param decs
     *            the number of decimals places.
     */
    @Override
    public void setDecimals(int decs) {
        // Precision changes can change the rounded constant, so the cached distribution is
        // discarded.
        getValue().setPrecision(decs);
        clearDistribution();
    }

    /**
     * The constant is replaced by a new ParameterValue built from the changed parameter's value
     * whenever the descriptors differ.
     */
    @Override
    void onChange(Parameter<?> a_param) {
        Descriptor desc = a_param.getDescriptor();
        ParameterValue pv = (ParameterValue)a_param.getValue();
        if(value.getDescriptor().equals(desc) == false) {
            value = new ParameterValue(pv);
            notifyObservers(value);
        }
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // Built lazily and cached until clearDistribution resets it.
        if(distribution == null) {
            double dbl = this.getValue().getDoubleValue();
            distribution = new ConstantDistribution(dbl);
        }
        return distribution;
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
        ParameterValue value = new ParameterValue();
        for(ParsedLine line : props) {
            if(line.used) {
                continue;
            }
            // The constant is read and written under the key Location, matching the label printed
            // below.
            if(line.key.equalsIgnoreCase("Location")) {
                line.used = true;
                value.assign(line.value, 2);
                setValue(value.getHecValue());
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
        out.println("     Location: " + getValue().toFormattedString(2));
        out.println("     End Probability Distribution: ");
    }

    /**
     * Handlers are collected under the observers lock and notified after the lock is released.
     */
    private List<LocationHandler> initListener() {
        List<LocationHandler> rval = new ArrayList<LocationHandler>();
        synchronized(observers) {
            for(DistributionObserver temp : observers) {
                if(temp instanceof LocationHandler) {
                    rval.add((LocationHandler)temp);
                }
            }
        }
        return rval;
    }

    private void notifyObservers(ParameterValue a_value) {
        refresh();
        for(LocationHandler v : initListener()) {
            v.onValue(a_value);
        }
    }
}
