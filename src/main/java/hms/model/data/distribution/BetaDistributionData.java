package hms.model.data.distribution;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Descriptor;
import hms.model.Parameter;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.BetaDistribution;

/**
 * A container for a Beta probability distribution and its parameters.
 */
public class BetaDistributionData extends ProbabilityDistribution {

    /**
     * value of the lower limit for a Beta distribution
     */
    private ParameterValue lowerLimit;

    /**
     * value of the upper limit for a Beta distribution
     */
    private ParameterValue upperLimit;

    /**
     * value of the alpha parameter for the shape for a Beta distribution
     */
    private ParameterValue alpha;

    /**
     * value of the beta parameter for the shape for a Beta distribution
     */
    private ParameterValue beta;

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
    public BetaDistributionData(DistributionOwner o, boolean relaxed) {
        // The limits are built from the owner's container value so they share its settings, then
        // reset to an empty value so no value is carried over from that container.
        super(o, relaxed);
        ParameterValue pv = (ParameterValue)o.getDataContainer().getValue();
        lowerLimit = new ParameterValue(pv);
        lowerLimit.setHecDouble(new HecDouble());

        upperLimit = new ParameterValue(pv);
        upperLimit.setHecDouble(new HecDouble());

        // Alpha and beta are dimensionless shape parameters with their own range settings rather
        // than ones copied from the owner's container value.
        alpha = new ParameterValue(0.0001, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        alpha.setHecDouble(new HecDouble());

        beta = new ParameterValue(0.0001, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        beta.setHecDouble(new HecDouble());
    }

    /**
     * Copy constructor for data containers that require deep copies.
     * 
     * @param a_orig
     *            the original value.
     */
    public BetaDistributionData(BetaDistributionData a_orig, DistributionOwner a_owner) {
        // Each parameter gets its own ParameterValue, so later assignments on this copy leave the
        // original unchanged.
        super(a_orig, a_owner);
        lowerLimit = new ParameterValue(a_orig.getLowerLimit());
        upperLimit = new ParameterValue(a_orig.getUpperLimit());
        alpha = new ParameterValue(a_orig.getAlpha());
        beta = new ParameterValue(a_orig.getBeta());
    }

    /**
     * Returns the DistributionType of this data.
     * 
     * @return the DistributionType of this data.
     */
    @Override
    public DistributionType getType() {
        return DistributionType.BETA;
    }

    /**
     * Each of the two limits whose descriptor differs from the changed parameter's descriptor is
     * replaced by a new ParameterValue built from that parameter's value.
     */
    @Override
    void onChange(Parameter<?> a_param) {
        Descriptor desc = a_param.getDescriptor();
        ParameterValue pv = (ParameterValue)a_param.getValue();
        if(!lowerLimit.getDescriptor().equals(desc)) {
            lowerLimit = new ParameterValue(pv);
        }
        if(!upperLimit.getDescriptor().equals(desc)) {
            upperLimit = new ParameterValue(pv);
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
        // Every check below adds at most one error per parameter: a missing value is reported
        // instead of the range or status check, never together with it.
        Object[] obj = null;
        int errorCount = super.validate();

        ParameterValue pv = getAlpha();
        if(!pv.isValid()) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15700, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if(pv.getDoubleValue() <= 0.0) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15701, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        pv = getBeta();
        if(!pv.isValid()) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15702, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if(pv.getDoubleValue() <= 0.0) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15703, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        pv = getLowerLimit();
        if(!pv.isValid()) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15704, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if(!isRelaxed() && pv.getStatus() != 0) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15705, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        pv = getUpperLimit();
        if(!pv.isValid()) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15706, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else if(!isRelaxed() && pv.getStatus() != 0) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15707, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        // This comparison only runs when both limits hold valid values, so a missing limit is
        // reported once above and not again here.
        if(getLowerLimit().isValid() && getUpperLimit().isValid()
                && !getUpperLimit().isGreaterThan(getLowerLimit())) {
            obj = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(15708, obj, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Changing precision can change the rounded parameter values, so the cached distribution is
     * dropped and rebuilt on next use.
     */
    @Override
    public void setDecimals(int decimals) {
        getLowerLimit().setPrecision(decimals);
        getUpperLimit().setPrecision(decimals);
        getAlpha().setPrecision(decimals);
        getBeta().setPrecision(decimals);
        clearDistribution();
    }

    /**
     * The distribution is built once from alpha and beta and cached; the limits are not part of it
     * and are applied in quantile instead.
     */
    @Override
    protected AbstractRealDistribution createDistribution() {
        if(distribution == null) {
            double alpha = this.getAlpha().getDoubleValue();
            double beta = this.getBeta().getDoubleValue();
            distribution = new BetaDistribution(alpha, beta);
        }
        return distribution;
    }

    /**
     * Returns the quantile for the given cumulative probability, scaled from the standard Beta
     * distribution to the range between the lower and upper limits.
     * 
     * @param prob
     *            the cumulative probability, a value from zero to one.
     * @return the quantile for the given probability.
     */
    @Override
    public double quantile(double prob) {
        // The standard Beta quantile lies in [0, 1] and is stretched linearly onto the limits.
        // Example: a quantile of 0.25 with limits 10 and 30 gives 0.25 * 20 + 10 = 15.
        double qfi = createDistribution().inverseCumulativeProbability(prob);

        double min = getLowerLimit().getDoubleValue();
        double max = getUpperLimit().getDoubleValue();
        return qfi * (max - min) + min;
    }

    /**
     * Returns the Lower Limit as a {@code ParameterValue}.
     * 
     * @return the Lower Limit as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getLowerLimit() {
        return lowerLimit;
    }

    /**
     * Method for setting the LowerLimit for this Beta Distribution using a {@code HecDouble} as the
     * input.
     * 
     * @param value
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setLowerLimit(HecDouble value) {
        // An unchanged value returns 0 without assigning or notifying, so observers only hear
        // about real changes.
        if(lowerLimit.getHecValue().equals(value)) {
            return 0;
        }
        int parsed = lowerLimit.setHecDouble(value);
        notifyObservers(lowerLimit);
        return parsed;
    }

    /**
     * Method for setting the lower limit for this Beta Distribution using a String as the input.
     * 
     * @param value
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setLowerLimit(String value) {
        if(lowerLimit.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        // A String assignment takes a fresh id from the model on every call, unlike the HecDouble
        // setter.
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int parsed = lowerLimit.parse(value, separator);
        notifyObservers(lowerLimit);
        return parsed;
    }

    /**
     * Returns the upper limit as a {@code ParameterValue}.
     * 
     * @return the upper limit as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getUpperLimit() {
        return upperLimit;
    }

    /**
     * Method for setting the UpperLimit for this Beta Distribution using a {@code HecDouble} as the
     * input.
     * 
     * @param value
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setUpperLimit(HecDouble value) {
        // As with the lower limit, an equal value returns 0 and skips the assignment and
        // notification.
        if(upperLimit.getHecValue().equals(value)) {
            return 0;
        }
        int parsed = upperLimit.setHecDouble(value);
        notifyUpperLimit(upperLimit);
        return parsed;
    }

    /**
     * Method for setting the upper limit for this Beta Distribution using a String as the input.
     * 
     * @param value
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setUpperLimit(String value) {
        if(upperLimit.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int parsed = upperLimit.parse(value, separator);
        notifyUpperLimit(upperLimit);
        return parsed;
    }

    /**
     * Returns Alpha as a {@code ParameterValue}.
     * 
     * @return Alpha as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getAlpha() {
        return alpha;
    }

    /**
     * Method for setting the Alpha for this Beta Distribution using a {@code HecDouble} as the
     * input.
     * 
     * @param value
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setAlpha(HecDouble value) {
        // An equal value returns 0 and skips both the assignment and the observer notification.
        if(alpha.getHecValue().equals(value)) {
            return 0;
        }
        int parsed = alpha.setHecDouble(value);
        notifyAlpha(alpha);
        return parsed;
    }

    /**
     * Method for setting the Alpha for this Beta Distribution using a String as the input.
     * 
     * @param value
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setAlpha(String value) {
        if(alpha.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int parsed = alpha.parse(value, separator);
        notifyAlpha(alpha);
        return parsed;
    }

    /**
     * Returns Beta as a {@code ParameterValue}.
     * 
     * @return Beta as a {@code ParameterValue}.
     */
    public synchronized ParameterValue getBeta() {
        return beta;
    }

    /**
     * Method for setting the Beta for this Beta Distribution using a {@code HecDouble} as the
     * input.
     * 
     * @param value
     *            a HecDouble
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setBeta(HecDouble value) {
        // An equal value returns 0 and skips both the assignment and the observer notification.
        if(beta.getHecValue().equals(value)) {
            return 0;
        }
        int parsed = beta.setHecDouble(value);
        notifyBeta(beta);
        return parsed;
    }

    /**
     * Method for setting the beta for this Beta Distribution using a String as the input.
     * 
     * @param a_beta
     *            a String
     * @return the result of the assignment; 0 if the value is unchanged
     */
    public synchronized int setBeta(String a_beta) {
        if(beta.toString().equalsIgnoreCase(a_beta)) {
            return 0;
        }
        int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int parsed = beta.parse(a_beta, separator);
        notifyBeta(beta);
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
        // The superclass consumes the shared keys first; lines it marks as used are skipped here.
        super.applyProperties(props);
        // A single scratch value parses every line with two decimals, and its HecDouble is handed
        // to the setters so notification happens through them.
        ParameterValue pv = new ParameterValue();
        for(ParsedLine line : props) {
            if(line.used) {
                continue;
            }
            if(line.key.equalsIgnoreCase("LowerLimit")) {
                line.used = true;
                pv.parse(line.value, 2);
                setLowerLimit(pv.getHecValue());
            } else if(line.key.equalsIgnoreCase("UpperLimit")) {
                line.used = true;
                pv.parse(line.value, 2);
                setUpperLimit(pv.getHecValue());
            } else if(line.key.equalsIgnoreCase("Alpha")) {
                line.used = true;
                pv.parse(line.value, 2);
                setAlpha(pv.getHecValue());
            } else if(line.key.equalsIgnoreCase("Beta")) {
                line.used = true;
                pv.parse(line.value, 2);
                setBeta(pv.getHecValue());
            } else if(line.key.equalsIgnoreCase("EndProbabilityDistribution")) {
                line.used = true;
                break;
            }
        }
    }

    /**
     * Prints the distribution properties to the file.
     * 
     * @param w
     *            the
     *        <code>PrintWriter</code> to be written to.
     */
    @Override
    public void print(PrintWriter w) {
        // The labels written here mirror the keys read in applyProperties, and the end line closes
        // the block.
        super.print(w);
        w.println("     Lower Limit: " + getLowerLimit().toFormattedString(2));
        w.println("     Upper Limit: " + getUpperLimit().toFormattedString(2));
        w.println("     Alpha: " + getAlpha().toFormattedString(2));
        w.println("     Beta: " + getBeta().toFormattedString(2));
        w.println("     End Probability Distribution: ");
    }

    /**
     * Matching handlers are copied while holding the observers lock, so callbacks run outside the
     * lock and a handler may change the observer list without disturbing iteration.
     */
    private List<BetaParameterHandler> observers() {
        List<BetaParameterHandler> rval = new ArrayList<BetaParameterHandler>();
        synchronized(observers) {
            for(DistributionObserver temp : observers) {
                if(temp instanceof BetaParameterHandler) {
                    rval.add((BetaParameterHandler)temp);
                }
            }
        }
        return rval;
    }

    private void notifyObservers(ParameterValue a_lowerlimit) {
        // The refresh happens before handlers are called, so they see the updated state.
        refresh();
        for(BetaParameterHandler hand : observers()) {
            hand.onLowerLimit(a_lowerlimit);
        }
    }

    /**
     * Only BetaParameterHandler observers receive this callback; other observer types are left
     * alone.
     */
    private void notifyUpperLimit(ParameterValue a_upperlimit) {
        refresh();
        for(BetaParameterHandler hand : observers()) {
            hand.onUpperLimit(a_upperlimit);
        }
    }

    private void notifyAlpha(ParameterValue a_alpha) {
        refresh();
        for(BetaParameterHandler hand : observers()) {
            hand.onAlpha(a_alpha);
        }
    }

    private void notifyBeta(ParameterValue a_beta) {
        refresh();
        for(BetaParameterHandler hand : observers()) {
            hand.onBeta(a_beta);
        }
    }

    public synchronized ParameterValue getMinimum() {
        return getLowerLimit();
    }

    public synchronized ParameterValue getMaximum() {
        return getUpperLimit();
    }
}
