/*
 * Holds the two limits of a uniform distribution as ParameterValue objects for a DistributionOwner
 * and builds a commons-math UniformRealDistribution from them on demand. Values arrive through the
 * setters, from parsed file lines in applyProperties, or from onChange when the owner's parameter
 * changes; the HecDouble and String setters notify UniformDistributionListener observers, while
 * the double setters only drop the cached distribution. validate reports missing, out-of-range or
 * misordered limits through ErrorProcessor; createDistribution does no checking, and the library
 * constructor throws when lower is not below upper.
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
import org.apache.commons.math3.distribution.UniformRealDistribution;

public class UniformDistributionData extends ProbabilityDistribution
{
    /**
     * onChange can replace these objects, so other code should re-read them through the getters
     * instead of keeping old references.
     */
    private ParameterValue lowerLimit;
    private ParameterValue upperLimit;

    public UniformDistributionData(DistributionOwner pOwnerContainer, boolean pRelaxed)
    {
        super(pOwnerContainer, pRelaxed);
        lowerLimit = new ParameterValue();
        upperLimit = new ParameterValue();
        // Both limits start from a default-constructed HecDouble, and validate reports any limit
        // for which hasValue is false.
        lowerLimit.setValue(new HecDouble());
        upperLimit.setValue(new HecDouble());
    }

    public UniformDistributionData(UniformDistributionData pData, DistributionOwner pOwnerContainer)
    {
        super(pData, pOwnerContainer);
        lowerLimit = new ParameterValue(pData.getLowerLimit());
        upperLimit = new ParameterValue(pData.getUpperLimit());
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.UNIFORM;
    }

    @Override
    void onChange(Parameter<?> pSubject)
    {
        final Descriptor d = pSubject.getDescriptor();
        final ParameterValue v = (ParameterValue)pSubject.getValue();
        // Each limit whose descriptor differs from the changed parameter's descriptor is replaced
        // by a new ParameterValue built from that parameter's value.
        if(!lowerLimit.getDescriptor().equals(d))
        {
            lowerLimit = new ParameterValue(v);
        }
        if(!upperLimit.getDescriptor().equals(d))
        {
            upperLimit = new ParameterValue(v);
        }
        // Dropping the cache makes the next createDistribution call use the current limits.
        clearDistribution();
    }

    @Override
    public int validate()
    {
        // Starting from the base class's count means errors found there also block the bound
        // comparison below.
        int errorCount = super.validate();

        ParameterValue val = getLowerLimit();
        if (!val.hasValue())
        {
            Object[] fillers = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15820, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if (!isRelaxed() && val.checkRange() != 0)
        {
            Object[] fillers = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName(),
            };
            ErrorProcessor.notifyError(15821, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        val = getUpperLimit();
        if (!val.hasValue())
        {
            Object[] fillers = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15822, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else if (!isRelaxed() && val.checkRange() != 0)
        {
            Object[] fillers = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName(),
            };
            ErrorProcessor.notifyError(15823, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        /* only if nothing is wrong yet, check the bounds */
        if(errorCount == 0)
        {
            ParameterValue lowerLim = getLowerLimit();
            val = getUpperLimit();
            // Equal limits fail as well, for example 5 and 5, because UniformRealDistribution
            // needs lower strictly below upper.
            if (lowerLim.value() >= val.value())
            {
                Object[] fillers = new Object[]
                {
                    getContext().getDataContainer().getDescriptor().getLabel(true),
                    getContext().getName()
                };
                ErrorProcessor.notifyError(15824, fillers, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        }

        return errorCount;
    }

    @Override
    public void setDecimals(int decimals)
    {
        getLowerLimit().setDecimals(decimals);
        getUpperLimit().setDecimals(decimals);
        // The cached distribution is rebuilt on next use.
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // Built lazily and kept in the inherited distribution field until clearDistribution resets
        // it.
        if(distribution == null)
        {
            double lower = getLowerLimit().value();
            double upper = getUpperLimit().value();
            distribution = new UniformRealDistribution(lower, upper);
        }
        return distribution;
    }

    // Setters and Getters
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Ensure all access to lower limit be synchronized.
     *
     * @return a reference to the parameter value from which lower limit
     * is retrived.
     */
    public synchronized ParameterValue getLowerLimit()
    {
        // Returns the live object, so changes made through it bypass the listeners and leave any
        // cached distribution as it was.
        return lowerLimit;
    }


    public synchronized int setLowerLimit(HecDouble pDouble)
    {
        int rv = 0;
        ParameterValue limit = lowerLimit;
        // An equal value returns 0 without notifying, so listeners fire only on real changes;
        // otherwise the status from setValue is returned.
        if(!limit.getHecDouble().equals(pDouble))
        {
            rv = limit.setValue(pDouble);
            notifyObservers(limit);
        }
        return rv;
    }

    public synchronized int setLowerLimit(String pValue)
    {
        int rv = 0;
        ParameterValue org = lowerLimit;
        // The check is on the text form, ignoring case, so re-entering the shown text triggers
        // neither a parse nor a notification.
        if(!org.toString().equalsIgnoreCase(pValue))
        {
            // Parsing follows the project-wide parse flags from the settings.
            int separator = ProjectDataRegistry.getSettings().getParseFlags();
            rv = org.setValue(pValue, separator);
            notifyObservers(org);
        }
        return rv;
    }

    /**
     * Unlike the HecDouble and String setters this one notifies no listener; it only drops the
     * cached distribution.
     */
    public synchronized void setLowerLimit(double v)
    {
        HecDouble dbl = new HecDouble(v);
        lowerLimit.setValue(dbl);
        clearDistribution();
    }


    /**
     * Like the double lower-limit setter: no notification, cache dropped.
     */
    public synchronized void setUpperLimit(double v)
    {
        HecDouble dbl = new HecDouble(v);
        this.upperLimit.setValue(dbl);
        clearDistribution();
    }



    /**
     * Ensure all access to upper limit be synchronized.
     *
     * @return a reference to the parameter value from which upper limit
     * is retrived.
     */
    public synchronized ParameterValue getUpperLimit()
    {
        return upperLimit;
    }


    public synchronized int setUpperLimit(HecDouble pDouble)
    {
        int rv = 0;
        ParameterValue limit = upperLimit;
        if(!limit.getHecDouble().equals(pDouble))
        {
            rv = limit.setValue(pDouble);
            // Upper-limit changes reach listeners through onUpperLimitChanged, not the lower-limit
            // callback.
            notifyUpperLimitChanged(limit);
        }
        return rv;
    }


    public synchronized int setUpperLimit(String pValue)
    {
        int rv = 0;
        ParameterValue org = upperLimit;
        if(!org.toString().equalsIgnoreCase(pValue))
        {
            int separator = ProjectDataRegistry.getSettings().getParseFlags();
            rv = org.setValue(pValue, separator);
            notifyUpperLimitChanged(org);
        }
        return rv;
    }

    /////////////////////////////////////////////////////////////////////////////
    // end setters and getters

    @Override
    public void applyProperties(List<ParsedLine> pLines)
    {
        super.applyProperties(pLines);
        ParameterValue tmp = new ParameterValue();
        for(ParsedLine line : pLines)
        {
            // Lines already marked used, for example by super.applyProperties, are skipped, and
            // each line handled here is marked used.
            if(line.used)
            {
                continue;
            }
            if(line.key.equalsIgnoreCase("LowerLimit"))
            {
                line.used = true;
                tmp.setValue(line.value, 2);
                // Going through the notifying setter means loading informs listeners of every
                // limit that changes.
                setLowerLimit(tmp.getHecDouble());
            }
            else if(line.key.equalsIgnoreCase("UpperLimit"))
            {
                line.used = true;
                tmp.setValue(line.value, 2);
                setUpperLimit(tmp.getHecDouble());
            }
            else if(line.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                line.used = true;
                // Parsing stops at the end marker, leaving later lines unconsumed for the caller.
                break;
            }
        }
    }

    @Override
    public void print(PrintWriter pWriter)
    {
        super.print(pWriter);
        // The limits are written after the base class's lines, then the closing End Probability
        // Distribution line.
        pWriter.println("     Lower Limit: " + getLowerLimit().format(2));
        pWriter.println("     Upper Limit: " + getUpperLimit().format(2));
        pWriter.println("     End Probability Distribution: ");
    }

    private List<UniformDistributionListener> getListeners()
    {
        List<UniformDistributionListener> result = new ArrayList<>();
        // Matching observers are copied while holding the observers lock, so listeners run
        // afterwards without that lock and may change the observer list.
        synchronized(observers)
        {
            for(DistributionObserver obs : observers)
            {
                if(obs instanceof UniformDistributionListener)
                {
                    result.add((UniformDistributionListener)obs);
                }
            }
        }
        return result;
    }

    private void notifyObservers(ParameterValue pChanged)
    {
        // refresh runs before any listener is called.
        refresh();
        for(UniformDistributionListener listener : getListeners())
        {
            listener.onLowerLimitChanged(pChanged);
        }
    }

    private void notifyUpperLimitChanged(ParameterValue pChanged)
    {
        refresh();
        for(UniformDistributionListener listener : getListeners())
        {
            listener.onUpperLimitChanged(pChanged);
        }
    }

    /**
     * Same object as getLowerLimit, and getMaximum likewise returns the upper limit.
     */
    public synchronized ParameterValue getMinimum() {
        return getLowerLimit();
    }

    public synchronized ParameterValue getMaximum() {
        return getUpperLimit();
    }
}
