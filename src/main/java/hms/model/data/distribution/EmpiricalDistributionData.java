package hms.model.data.distribution;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.DataObserver;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.AbstractRealDistribution;
import org.apache.commons.math3.distribution.EnumeratedRealDistribution;

/**
 * A container for a Empirical probability distribution and its parameters.
 */
public class EmpiricalDistributionData extends ProbabilityDistribution {

    /**
     * name of the data link for the table containing the empirical data values
     */
    private String tableName;

    /**
     * the data link for the table containing the empirical data pairs
     */
    private EmpiricalDataLink distribution2;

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
    public EmpiricalDistributionData(final DistributionOwner o, boolean relaxed) {
        // An empty table name means no table is linked yet; validate reports this as an error.
        super(o, relaxed);
        tableName = ""; //$NON-NLS-1$
        distribution2 = null;
    }

    /**
     * Copy constructor for data containers that require deep copies.
     * 
     * @param a_orig
     *            the original value.
     */
    public EmpiricalDistributionData(EmpiricalDistributionData a_orig, DistributionOwner a_owner) {
        // The copy makes its own link to the same table, looking it up in the registry when the
        // original holds no link.
        super(a_orig, a_owner);
        tableName = a_orig.getTableName();
        if(tableName != null && tableName.length() > 0) {
            DataObserver pd = a_orig.getProbabilityDistribution(true);
            if(pd != null) {
                distribution2 = new EmpiricalDataLink(this, pd);
            }
        }
    }

    /**
     * Breaks the link to the probability table and detaches the observers.
     */
    @Override
    public void detachObservers() {
        // The link is detached before the base observers so the table stops calling back into this
        // object.
        if(distribution2 != null) {
            distribution2.detach();
            distribution2 = null;
        }
        super.detachObservers();
    }

    /**
     * Returns the {@code DataObserver} that this data is connected with. When there is no data
     * link it may be looked up by the table name.
     * 
     * @param link
     *            whether to look the table up in the project data registry when the link does not
     *            provide it.
     * @return the paired data for the params, or
     *         <code>null</code> if it could not be found.
     */
    private DataObserver getProbabilityDistribution(boolean link) {
        // The link may be null; the resulting NullPointerException is handled the same way as a
        // link that returns no data.
        DataObserver rval = null;
        try {
            rval = (DataObserver)distribution2.getPairedData();
            // If the pd is not found, it is taken from the registry only
            // if link is true. It is not linked to this object here.
            if(rval == null && link) {
                // A table found in the registry is only returned here, not linked; the link is
                // only made by setTableName or the copy constructor.
                rval = (DataObserver)ProjectDataRegistry.getTypedElement(tableName,
                        PairedDataType.PROBABILITY_DISTRIBUTION);
            }
        } catch(NullPointerException ex) {
            // The data link may not exist yet; fall back to the registry
            // if requested.
            if(link) {
                rval = (DataObserver)ProjectDataRegistry.getTypedElement(tableName,
                        PairedDataType.PROBABILITY_DISTRIBUTION);
            }
        }
        return rval;
    }

    /**
     * Returns the DistributionType of this data.
     * 
     * @return the DistributionType of this data.
     */
    @Override
    public DistributionType getType() {
        return DistributionType.EMPIRICAL;
    }

    @Override
    void onChange(Parameter<?> a_param) {
        // There are no model parameters defined for the Empirical Distribution, so this
        // method has no data to use.
    }

    /**
     * Sets the number of decimal places for the distribution.
     * 
     * @param decs
     *            the number of decimals places.
     */
    @Override
    public void setDecimals(int decs) {
        // There are no parameters defined for the Empirical Distribution, so this method
        // is not used.
    }

    @Override
    protected AbstractRealDistribution createDistribution() {
        // The distribution is cached until the linked table or the table name changes.
        if(distribution == null) {
            DataObserver pd = getProbabilityDistribution(true);
            HecDoubleArray values = new HecDoubleArray();
            HecDoubleArray probability = new HecDoubleArray();
            pd.readOrdinates(values, probability);
            double[] dVals = values.getDoubleArray();
            double[] dProbs = probability.getDoubleArray();
            // The table probabilities are cumulative; the probabilities
            // given to EnumeratedRealDistribution are incremental, so they
            // are converted before creating the distribution.
            int i;
            int len = dProbs.length;

            // If the final value is not 1.0 then scale all values so that
            // the final value becomes 1.0.
            if(dProbs[len - 1] != 1.0) {
                // Example: a last cumulative value of 0.8 gives a factor of 1.25, so 0.8 becomes
                // 1.0 and 0.4 becomes 0.5.
                double factor = 1.0 / dProbs[len - 1];
                for(i = 0; i < len; i++) {
                    dProbs[i] *= factor;
                }
            }
            double[] probs = new double[len];
            // Example: cumulative 0.2, 0.5, 1.0 become the increments 0.2, 0.3, 0.5, one weight
            // per value.
            probs[0] = dProbs[0];
            for(i = 1; i < len; i++) {
                probs[i] = dProbs[i] - dProbs[i - 1];
            }
            // A null generator is passed and the values and weights are given in table order.
            distribution = new EnumeratedRealDistribution(null, dVals, probs);
        }
        return distribution;
    }

    /**
     * Validates the data contained in the data container. Errors are registered with the
     * {@code ErrorProcessor} in the event validation fails.
     * 
     * @return the number of validation errors encountered.
     */
    @Override
    public int validate() {
        int errorCount = super.validate();
        Object[] args;
        String name = getTableName();
        // A null and an empty name are treated alike as no table.
        if(name == null || name.length() == 0) {
            args = new Object[]{owner().getDataContainer().getDescriptor().getLabel(true),
                    owner().getName()};
            ErrorProcessor.notifyError(16800, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            DataObserver pd = getProbabilityDistribution(true);
            if(pd == null) {
                args = new Object[]{name, owner().getDataContainer().getDescriptor().getLabel(true),
                        owner().getName()};
                ErrorProcessor.notifyError(16801, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if(pd.isMonotonic(2, 2) == false) {
                args = new Object[]{name};
                ErrorProcessor.notifyError(16802, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                HecDoubleArray values = new HecDoubleArray();
                HecDoubleArray probability = new HecDoubleArray();
                pd.readOrdinates(values, probability);
                // Only the first probability is checked for being negative.
                if(probability.element(0).value() < 0.0) {
                    args = new Object[]{name};
                    ErrorProcessor.notifyError(16803, args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }
        return errorCount;
    }

    /**
     * Returns the table name containing the probability distribution.
     * 
     * @return the table name containing the probability distribution.
     */
    public synchronized String getTableName() {
        return tableName;
    }

    /**
     * Sets the table name containing the probability distribution. This change results in a
     * data connection being made to the probability table. If the table cannot be found no
     * connection is made.
     * 
     * @param name
     *            the table name containing the probability distribution.
     */
    public synchronized void setTableName(String name) {
        // The name is compared with the project's name comparator, so a name that compares equal
        // to the current one changes nothing and sends no notification.
        if(tableName == null || name == null
                || DataUtil.nameComparator().compare(tableName, name) != 0) {
            tableName = name;
            // Any old link is detached before a new table is looked up, so at most one link
            // exists.
            if(distribution2 != null) {
                distribution2.detach();
                distribution2 = null;
            }
            if(tableName != null && tableName.length() > 0) {
                DataObserver pd = (DataObserver)ProjectDataRegistry.getTypedElement(tableName,
                        PairedDataType.PROBABILITY_DISTRIBUTION);
                // A name with no matching table is still stored and announced, but no link is
                // made.
                if(pd != null) {
                    distribution2 = new EmpiricalDataLink(this, pd);
                }
            }
            notifyTableName(tableName);
        }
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
        for(ParsedLine line : props) {
            // Lines already consumed by the superclass are skipped.
            if(line.used == true) {
                continue;
            }
            if(line.key.equalsIgnoreCase("ProbabilityTableName")) {
                line.used = true;
                setTableName(line.value);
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
        super.print(w);
        w.println("     Probability Table Name: " + getTableName());
        w.println("     End Probability Distribution: ");
    }

    private List<TableNameHandler> initListener() {
        List<TableNameHandler> rval = new ArrayList<TableNameHandler>();
        synchronized(observers) {
            for(DistributionObserver temp : observers) {
                if(temp instanceof TableNameHandler) {
                    rval.add((TableNameHandler)temp);
                }
            }
        }
        return rval;
    }

    private void notifyTableName(String a_tableName) {
        refresh();
        for(TableNameHandler hand : initListener()) {
            hand.onTableName(a_tableName);
        }
    }

    /**
     * Used by the linked table to trigger the regeneration of the distribution object.
     */
    final void invalidateDistribution() {
        // Called by the link whenever the linked table changes so the next use rebuilds the
        // distribution from current data.
        this.clearDistribution();
    }
}
