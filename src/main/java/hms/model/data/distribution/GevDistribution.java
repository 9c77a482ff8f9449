/*
 * Holds the location, scale and shape of a generalized extreme value distribution as parameter
 * values and builds a GeneralizedExtremeValueDistribution from them on demand. Each setter skips
 * unchanged input. Otherwise it updates its parameter, calls refresh() and reports the change to
 * every registered GevParameterHandler through the callback for that parameter. onChange replaces
 * any parameter whose descriptor differs from the changed one, and both onChange and setDecimals
 * call clearDistribution; createDistribution builds a new instance only while the cached field is
 * null. applyProperties reads Location, Scale and Shape entries up to the end marker, and validate
 * checks each parameter in turn.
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

/**
 * A Generalized Extreme Value (GEV) distribution.
 */
public class GevDistribution extends ProbabilityDistribution
{
    private ParameterValue location;
    private ParameterValue scale;
    private ParameterValue shape;

    public GevDistribution(DistributionOwner context, boolean relaxed)
    {
        super(context, relaxed);

        // All three parameters, shape included, start from the owning container's value and then
        // have their value replaced with an empty HecDouble; the cast throws ClassCastException if
        // that value is not a ParameterValue.
        ParameterValue defaultVal = (ParameterValue) context.getDataContainer().getValue();
        location = new ParameterValue(defaultVal);
        location.setValue(new HecDouble());
        scale = new ParameterValue(defaultVal);
        scale.setValue(new HecDouble());
        shape = new ParameterValue(defaultVal);
        shape.setValue(new HecDouble());
    }

    // Copy constructor
    public GevDistribution(GevDistribution clone, DistributionOwner context)
    {
        super(clone, context);
        // New ParameterValue objects are made from each of the clone's three parameters rather
        // than sharing the clone's objects.
        location = new ParameterValue(clone.getLocation());
        scale = new ParameterValue(clone.getScale());
        shape = new ParameterValue(clone.getShape());
    }

    public synchronized ParameterValue getLocation()
    {
        return location;
    }

    public synchronized int setLocation(HecDouble in)
    {
        // An equal value returns 0 at once, so no setValue, refresh() or handler call happens.
        if (location.getValue().equals(in))
        {
            return 0;
        }

        int ret = location.setValue(in);
        notifyObservers(location);
        return ret;
    }

    public synchronized int setLocation(String in)
    {
        // The current text is compared ignoring case; matching input is a no-op that returns 0.
        if (location.toString().equalsIgnoreCase(in))
        {
            return 0;
        }

        // Caller text is parsed in the project's current unit system, not the fixed argument 2
        // that applyProperties uses.
        final int modelUnitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int ret = location.parseValue(in, modelUnitSystem);
        notifyObservers(location);
        return ret;
    }

    private void notifyObservers(ParameterValue pv)
    {
        // Only location changes use this helper; scale and shape have their own, so each handler
        // gets the callback for that parameter, always after refresh().
        refresh();
        for (GevParameterHandler handler : getListeners())
        {
            handler.onLocationChanged(pv);
        }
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

    private void notifyScaleChanged(ParameterValue pv)
    {
        refresh();
        for (GevParameterHandler handler : getListeners())
        {
            handler.onScaleChanged(pv);
        }
    }

    public synchronized ParameterValue getShape()
    {
        return shape;
    }

    public synchronized int setShape(HecDouble in)
    {
        if (shape.getValue().equals(in))
        {
            return 0;
        }

        int ret = shape.setValue(in);
        notifyShapeChanged(shape);
        return ret;
    }

    public synchronized int setShape(String in)
    {
        if (shape.toString().equalsIgnoreCase(in))
        {
            return 0;
        }

        final int modelUnitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int ret = shape.parseValue(in, modelUnitSystem);
        notifyShapeChanged(shape);
        return ret;
    }

    private void notifyShapeChanged(ParameterValue pv)
    {
        refresh();
        for (GevParameterHandler handler : getListeners())
        {
            handler.onShapeChanged(pv);
        }
    }

    private List<GevParameterHandler> getListeners()
    {
        List<GevParameterHandler> listeners = new ArrayList<>();
        // Matching observers are copied into a new list under the observers lock, so handlers are
        // called outside the lock and later changes to the observer list do not affect the loop.
        synchronized (observers)
        {
            for (DistributionObserver observer : observers)
            {
                if (observer instanceof GevParameterHandler)
                {
                    listeners.add((GevParameterHandler) observer);
                }
            }
        }
        return listeners;
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.GEV;
    }

    @Override
    void onChange(Parameter<?> param)
    {
        Descriptor paramDescriptor = param.getDescriptor();
        ParameterValue pv = (ParameterValue) param.getValue();
        // Each parameter is checked on its own: one whose descriptor already equals the changed
        // parameter's keeps its value, and any other is replaced by a new ParameterValue made from
        // that parameter's value.
        if (!location.getDescriptor().equals(paramDescriptor))
        {
            location = new ParameterValue(pv);
        }
        if (!scale.getDescriptor().equals(paramDescriptor))
        {
            scale = new ParameterValue(pv);
        }
        if (!shape.getDescriptor().equals(paramDescriptor))
        {
            shape = new ParameterValue(pv);
        }
        clearDistribution();
    }

    @Override
    public int validate()
    {
        // Adds one to the base count per failed check; each parameter gives at most one error,
        // because its second test runs only when the value is valid.
        int errCount = super.validate();

        // location must be valid
        ParameterValue pv = this.getLocation();
        // Location may be any number; it fails only when unset or, in strict mode, when its status
        // is non-zero.
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15849,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (!isRelaxed() && pv.getStatus() != 0)
        {
            // A relaxed distribution skips this status check and accepts a location with non-zero
            // status.
            ErrorProcessor.notifyError(15850,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // scale must be > 0
        pv = this.getScale();
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15851,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (pv.doubleValue() <= 0)
        {
            // Example: a scale of 0 or -3 raises 15852, while 0.01 passes.
            ErrorProcessor.notifyError(15852,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // shape must be >= -1
        pv = this.getShape();
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15853,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (pv.doubleValue() < -1)
        {
            // The bound is inclusive: a shape of exactly -1 passes, while -1.5 raises 15854.
            ErrorProcessor.notifyError(15854,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        return errCount;
    }

    @Override
    public void setDecimals(int decimals)
    {
        this.getLocation().setDecimals(decimals);
        this.getScale().setDecimals(decimals);
        this.getShape().setDecimals(decimals);
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // Built lazily from location, scale and shape, in that order, and kept in the inherited
        // distribution field until that field is null again.
        if (distribution == null)
        {
            double m = this.getLocation().doubleValue();
            double s = this.getScale().doubleValue();
            double c = this.getShape().doubleValue();
            distribution = new GeneralizedExtremeValueDistribution(m, s, c);
        }

        return distribution;
    }

    @Override
    public void applyProperties(List<ParsedLine> entries)
    {
        super.applyProperties(entries);
        // One buffer is reused for all entries; each matching value is parsed with unit-system
        // argument 2 and passed to the setter, which notifies handlers only when the value
        // differs.
        ParameterValue buffer = new ParameterValue();
        for (ParsedLine entry : entries)
        {
            // Entries already consumed by the base class or an earlier reader are skipped.
            if (entry.used)
            {
                continue;
            }

            if (entry.key.equalsIgnoreCase("Location"))
            {
                entry.used = true;
                buffer.parseValue(entry.value, 2);
                this.setLocation(buffer.getValue());
            }
            else if (entry.key.equalsIgnoreCase("Scale"))
            {
                entry.used = true;
                buffer.parseValue(entry.value, 2);
                this.setScale(buffer.getValue());
            }
            else if (entry.key.equalsIgnoreCase("Shape"))
            {
                entry.used = true;
                buffer.parseValue(entry.value, 2);
                this.setShape(buffer.getValue());
            }
            else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                // The end marker is consumed and the scan stops there, leaving later entries
                // untouched.
                entry.used = true;
                return;
            }
        }
    }

    @Override
    public void print(PrintWriter out)
    {
        super.print(out);
        out.println("     Location: " + this.getLocation().format(2));
        out.println("     Scale: " + this.getScale().format(2));
        out.println("     Shape: " + this.getShape().format(2));
        out.println("     End Probability Distribution: ");
    }
}
