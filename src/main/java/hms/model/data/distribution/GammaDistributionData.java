/*
 * Holds the shape and scale of a gamma distribution as unit-aware parameter values and builds a
 * Commons Math GammaDistribution from them on demand. Each setter skips unchanged input. Otherwise
 * it updates its parameter, calls refresh() and passes the change to the registered
 * GammaParameterHandler observers, using a snapshot of the observer list. onChange and setDecimals
 * call clearDistribution, and createDistribution builds a new instance only while the cached
 * distribution field is null. applyProperties reads Shape and Scale entries up to the end marker,
 * and validate reports a missing or non-positive value for each parameter.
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
import org.apache.commons.math3.distribution.GammaDistribution;

/**
 * <p>A Gamma Probability Distribution</p>
 */
public class GammaDistributionData extends ProbabilityDistribution
{
    /**
     * <p>The shape parameter</p>
     */
    private ParameterValue shape;
    /**
     * <p>The scale parameter</p>
     */
    private ParameterValue scale;

    /**
     * <p>Constructs a Gamma distribution with unset shape and scale. The shape is non-dimensional with
     * min and max values = {0.0001, 10.0}.</p>
     *
     * @param context The model element that owns this Distribution
     * @param relaxed True to be less strict during validation
     */
    public GammaDistributionData(DistributionOwner context, boolean relaxed)
    {
        super(context, relaxed);
        // The shape gets its own non-dimensional parameter, while the scale below is made from the
        // owning container's value and so follows that parameter's setup; each then has its value
        // replaced with a new, empty HecDouble.
        shape = new ParameterValue(0.0001, 10.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        shape.setValue(new HecDouble());
        // The cast assumes the owner's data container holds a ParameterValue; any other value type
        // throws ClassCastException here.
        ParameterValue defaultVal = (ParameterValue) context.getDataContainer().getValue();
        scale = new ParameterValue(defaultVal);
        scale.setValue(new HecDouble());
    }

    // Copy constructor
    public GammaDistributionData(GammaDistributionData clone, DistributionOwner context)
    {
        super(clone, context);
        // New ParameterValue objects are built from the clone's shape and scale, so setters on
        // this instance work on objects distinct from the clone's.
        shape = new ParameterValue(clone.getShape());
        scale = new ParameterValue(clone.getScale());
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.GAMMA;
    }

    /**
     * The scale, when its descriptor differs from the changed one, is replaced by a copy of that
     * parameter's value; the shape has no units and keeps its own.
     */
    @Override
    void onChange(Parameter<?> param)
    {
        Descriptor paramDescriptor = param.getDescriptor();
        ParameterValue pv = (ParameterValue) param.getValue();
        if (!scale.getDescriptor().equals(paramDescriptor))
        {
            scale = new ParameterValue(pv);
        }
        clearDistribution();
    }

    @Override
    public int validate()
    {
        // Adds one to the base class's count for each failed check; each parameter gives at most
        // one error, since the positivity test runs only when the value is valid.
        int errCount = super.validate();

        // shape must be > 0
        ParameterValue pv = this.getShape();
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15740,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (pv.doubleValue() <= 0)
        {
            // Reached only for a valid shape: 0 or -2 raises 15741 and adds one, while 0.0001
            // passes.
            ErrorProcessor.notifyError(15741,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // scale must be > 0
        pv = this.getScale();
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15742,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (pv.doubleValue() <= 0)
        {
            ErrorProcessor.notifyError(15743,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        return errCount;
    }

    @Override
    public void setDecimals(int decimals)
    {
        this.getShape().setDecimals(decimals);
        this.getScale().setDecimals(decimals);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // Built lazily and kept in the inherited distribution field; GammaDistribution takes shape
        // first, then scale, and throws if either is not strictly positive. Example: shape 2 and
        // scale 3 give a mean of 6 and a variance of 18.
        if (distribution == null)
        {
            double a = getShape().doubleValue();
            double b = getScale().doubleValue();
            distribution = new GammaDistribution(a, b);
        }

        return distribution;
    }

    public synchronized ParameterValue getShape()
    {
        return shape;
    }

    public synchronized int setShape(HecDouble in)
    {
        // An equal value returns 0 without calling setValue or notifying handlers, so re-setting
        // the same value causes no refresh.
        if (shape.getValue().equals(in))
        {
            return 0;
        }

        int ret = shape.setValue(in);
        notifyObservers(shape);
        return ret;
    }

    public synchronized int setShape(String in)
    {
        // The current text form is compared ignoring case, so re-entering the displayed text is a
        // no-op that returns 0.
        if (shape.toString().equalsIgnoreCase(in))
        {
            return 0;
        }

        // Text from a caller is parsed in the project's current unit system, unlike
        // applyProperties, which passes the fixed unit-system argument 2.
        final int modelUnitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int ret = shape.parseValue(in, modelUnitSystem);
        notifyObservers(shape);
        return ret;
    }

    public synchronized ParameterValue getScale()
    {
        return scale;
    }

    public synchronized int setScale(HecDouble in)
    {
        if (scale.getValue().equals(in))
        {
            return 0;
        }

        int ret = scale.setValue(in);
        notifyScaleChanged(scale);
        return ret;
    }

    public synchronized int setScale(String in)
    {
        if (scale.toString().equalsIgnoreCase(in))
        {
            return 0;
        }

        final int modelUnitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int ret = scale.parseValue(in, modelUnitSystem);
        notifyScaleChanged(scale);
        return ret;
    }

    @Override
    public void applyProperties(List<ParsedLine> entries)
    {
        super.applyProperties(entries);
        // One buffer is reused for every entry: each matching line is parsed into it with
        // unit-system argument 2, and its value goes through the setter, which notifies handlers
        // only when the value differs.
        ParameterValue buffer = new ParameterValue();
        for (ParsedLine entry : entries)
        {
            if (entry.used)
            {
                continue;
            }

            if (entry.key.equalsIgnoreCase("Shape"))
            {
                entry.used = true;
                buffer.parseValue(entry.value, 2);
                this.setShape(buffer.getValue());
            }
            else if (entry.key.equalsIgnoreCase("Scale"))
            {
                entry.used = true;
                buffer.parseValue(entry.value, 2);
                this.setScale(buffer.getValue());
            }
            else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                // Marking the end line used and returning stops the scan, so entries after it are
                // left untouched.
                entry.used = true;
                return;
            }
        }
    }

    @Override
    public void print(PrintWriter out)
    {
        super.print(out);
        out.println("     Shape: " + this.getShape().format(2));
        out.println("     Scale: " + this.getScale().format(2));
        out.println("     End Probability Distribution: ");
    }

    private List<GammaParameterHandler> getListeners()
    {
        // Handlers are copied into a new list while holding the observers lock, so the callbacks
        // run without that lock and observers added or removed during them do not disturb the
        // loop.
        List<GammaParameterHandler> listeners = new ArrayList<>();
        synchronized (observers)
        {
            for (DistributionObserver observer : observers)
            {
                if (observer instanceof GammaParameterHandler)
                {
                    listeners.add((GammaParameterHandler) observer);
                }
            }
        }
        return listeners;
    }

    private void notifyObservers(ParameterValue pv)
    {
        refresh();
        for (GammaParameterHandler handler : getListeners())
        {
            handler.onShapeChanged(pv);
        }
    }

    private void notifyScaleChanged(ParameterValue pv)
    {
        refresh();
        for (GammaParameterHandler handler : getListeners())
        {
            handler.onScaleChanged(pv);
        }
    }
}
