/*
 * Keeps the shape and scale of a Weibull distribution as ParameterValue objects and builds a
 * commons-math WeibullDistribution from them lazily. The scale starts as a copy of the owner's
 * parameter value and onChange can replace it when that parameter changes, while the shape is
 * non-dimensional. The HecDouble and String setters notify WeibullDistributionListener observers
 * through separate shape and scale callbacks, applyProperties feeds parsed file lines through
 * them, and validate reports missing or non-positive values, which createDistribution itself does
 * not check.
 */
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
import org.apache.commons.math3.distribution.WeibullDistribution;

/**
 * Contains the data needed to describe a weibull distribution. Listeners
 * are told when a parameter of the distribution changes.
 */
public class WeibullDistributionData extends ProbabilityDistribution
{
    /** the shape parameter. */
    private ParameterValue shape;

    /** define the scale. */
    private ParameterValue scale;

    public WeibullDistributionData(DistributionOwner pOwnerContainer, boolean pRelaxed)
    {
        super(pOwnerContainer, pRelaxed);
        shape = new ParameterValue(0.0001, 10.0,
                        2,
                        UnitDimension.NON_DIMENSIONAL, "", "");
        shape.setValue(new HecDouble());

        // The owner's data container must hold a ParameterValue; any other value type makes this
        // cast throw ClassCastException.
        ParameterValue pvValue = (ParameterValue)pOwnerContainer.getDataContainer().getValue();
        scale = new ParameterValue(pvValue);
        // Only the copy's HecDouble is replaced; the rest of what the copy constructor took from
        // the owner's value stays.
        scale.setValue(new HecDouble());
    }

    public WeibullDistributionData(WeibullDistributionData pData, DistributionOwner pOwnerContainer)
    {
        super(pData, pOwnerContainer);
        shape = new ParameterValue(pData.getShape());
        scale = new ParameterValue(pData.getScale());
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.WEIBULL;
    }

    @Override
    void onChange(Parameter<?> pSubject)
    {
        final Descriptor d = pSubject.getDescriptor();
        final ParameterValue v = (ParameterValue)pSubject.getValue();
        // Only scale follows the owner's parameter, replaced when its descriptor differs from the
        // changed one; shape is left untouched.
        if(!scale.getDescriptor().equals(d))
        {
            scale = new ParameterValue(v);
        }
        // Dropping the cache makes the next createDistribution call use the current scale.
        clearDistribution();
    }

    @Override
    public int validate()
    {
        int errorCount = super.validate();

        /* Have to have a positive shape */
        ParameterValue val = getShape();
        // Missing and non-positive values are separate errors, counted once per parameter; unlike
        // the uniform limits there is no relaxed-mode bypass.
        if (!val.hasValue())
        {
            Object[] tokens = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15840, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        else if (val.value() <= 0)
        {
            Object[] tokens = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15841, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        val = getScale();
        if (!val.hasValue())
        {
            Object[] tokens = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15842, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        else if (val.value() <= 0)
        {
            Object[] tokens = new Object[]
            {
                getContext().getDataContainer().getDescriptor().getLabel(true),
                getContext().getName()
            };
            ErrorProcessor.notifyError(15843, tokens, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // The count includes errors found by the base class.
        return errorCount;
    }

    @Override
    public void setDecimals(int decimals)
    {
        getShape().setDecimals(decimals);
        getScale().setDecimals(decimals);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // Built only when no cached instance exists; with a shape or scale of 0 or less the
        // library constructor throws.
        if(distribution == null)
        {
            // The library takes shape (alpha) first, then scale (beta).
            double a = getShape().value();
            double b = getScale().value();
            distribution = new WeibullDistribution(a, b);
        }
        return distribution;
    }

    // Setters and Getters
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Ensure all access to shape be synchronized.
     *
     * @return a reference to the parameter value from which the shape
     * distribution is to be retrieved.
     */
    public synchronized ParameterValue getShape()
    {
        // Returns the live object, so edits through it skip the listeners and leave the cached
        // distribution unchanged.
        return shape;
    }


    public synchronized int setShape(HecDouble pShape)
    {
        int rv = 0;
        ParameterValue theShape = shape;
        // An unchanged value returns 0 without notifying listeners.
        if(!theShape.getHecDouble().equals(pShape))
        {
            rv = theShape.setValue(pShape);
            notifyObservers(theShape);
        }
        return rv;
    }


    public synchronized int setShape(String pValue)
    {
        int rv = 0;
        ParameterValue org = shape;
        // Compares the text form ignoring case, then parses with the project-wide parse flags.
        if(!org.toString().equalsIgnoreCase(pValue))
        {
            int separator = ProjectDataRegistry.getSettings().getParseFlags();
            rv = org.setValue(pValue, separator);
            notifyObservers(org);
        }
        return rv;
    }


    /**
     * Ensure all access to scale be synchronized.
     *
     * @return a reference to the parameter value from which the scale
     * distribution parameter is to be retrived.
     */
    public synchronized ParameterValue getScale()
    {
        return scale;
    }


    public synchronized int setScale(HecDouble pScale)
    {
        int rv = 0;
        ParameterValue theScale = scale;
        if(!theScale.getHecDouble().equals(pScale))
        {
            rv = theScale.setValue(pScale);
            // Scale changes go to onScaleChanged; shape changes go through notifyObservers to
            // onShapeChanged.
            notifyScaleChanged(theScale);
        }
        return rv;
    }


    public synchronized int setScale(String pValue)
    {
        int rv = 0;
        ParameterValue org = scale;
        if(!org.toString().equalsIgnoreCase(pValue))
        {
            int separator = ProjectDataRegistry.getSettings().getParseFlags();
            rv = org.setValue(pValue, separator);
            notifyScaleChanged(org);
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
            // Lines already marked used, for example by super.applyProperties, are skipped.
            if(line.used)
            {
                continue;
            }
            if(line.key.equalsIgnoreCase("Shape"))
            {
                line.used = true;
                tmp.setValue(line.value, 2);
                // Values pass through the notifying setters, so loading informs listeners of each
                // changed parameter.
                setShape(tmp.getHecDouble());
            }
            else if(line.key.equalsIgnoreCase("Scale"))
            {
                line.used = true;
                tmp.setValue(line.value, 2);
                setScale(tmp.getHecDouble());
            }
            else if(line.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                line.used = true;
                // Parsing stops at the end marker, leaving later lines unconsumed.
                break;
            }
        }
    }

    @Override
    public void print(PrintWriter pWriter)
    {
        super.print(pWriter);
        // The shape and scale are written after the base class's lines, then the closing end line.
        pWriter.println("     Shape: " + getShape().format(2));
        pWriter.println("     Scale: " + getScale().format(2));
        pWriter.println("     End Probability Distribution: ");
    }

    private List<WeibullDistributionListener> getListeners()
    {
        List<WeibullDistributionListener> result = new ArrayList<>();
        // Matching observers are copied under the observers lock, so the callbacks run without
        // holding it.
        synchronized(observers)
        {
            for(DistributionObserver obs : observers)
            {
                if(obs instanceof WeibullDistributionListener)
                {
                    result.add((WeibullDistributionListener)obs);
                }
            }
        }
        return result;
    }

    private void notifyObservers(ParameterValue pShape)
    {
        // refresh runs before any listener is called.
        refresh();
        for(WeibullDistributionListener listener : getListeners())
        {
            listener.onShapeChanged(pShape);
        }
    }

    private void notifyScaleChanged(ParameterValue pScale)
    {
        refresh();
        for(WeibullDistributionListener listener : getListeners())
        {
            listener.onScaleChanged(pScale);
        }
    }
}
