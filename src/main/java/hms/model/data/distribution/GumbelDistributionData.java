/*
 * Holds the location and scale of a Gumbel distribution as parameter values and builds a Commons
 * Math GumbelDistribution from them on demand. Each setter ignores unchanged input. Otherwise it
 * updates the parameter, calls refresh() and passes the change to the registered
 * GumbelParameterHandler observers through a snapshot of the observer list. onChange and
 * setDecimals call clearDistribution, and createDistribution rebuilds only while the cached field
 * is null. applyProperties reads Location and Scale up to the end marker, and validate checks both
 * parameters.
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
import org.apache.commons.math3.distribution.GumbelDistribution;

/**
 * <p>A Gumbel Probability Distribution</p>
 */
public class GumbelDistributionData extends ProbabilityDistribution
{
    private ParameterValue location;
    private ParameterValue scale;

    /**
     * <p>Constructs a Gumbel Distribution with unset location and scale.</p>
     *
     * @param context The model element that owns this Distribution
     * @param relaxed True to be less strict during validation
     */
    public GumbelDistributionData(DistributionOwner context, boolean relaxed)
    {
        super(context, relaxed);

        // Both parameters are made from the owning container's value and so follow its setup;
        // their values are then replaced with empty HecDoubles. The cast throws ClassCastException
        // for a non-ParameterValue container value.
        ParameterValue defaultVal = (ParameterValue) context.getDataContainer().getValue();
        location = new ParameterValue(defaultVal);
        location.setValue(new HecDouble());
        scale = new ParameterValue(defaultVal);
        scale.setValue(new HecDouble());
    }

    // Copy constructor
    public GumbelDistributionData(GumbelDistributionData clone, DistributionOwner context)
    {
        super(clone, context);
        // New ParameterValue objects are made from the clone's location and scale rather than
        // sharing them.
        location = new ParameterValue(clone.getLocation());
        scale = new ParameterValue(clone.getScale());
    }

    public synchronized ParameterValue getLocation()
    {
        return location;
    }

    public synchronized int setLocation(HecDouble in)
    {
        // An equal value returns 0 with no setValue, refresh() or handler call.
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
        // Text matching the current form, ignoring case, is a no-op returning 0; other text is
        // parsed in the project's unit system.
        if (location.toString().equalsIgnoreCase(in))
        {
            return 0;
        }

        final int modelUnitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int ret = location.parseValue(in, modelUnitSystem);
        notifyObservers(location);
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

    private void notifyObservers(ParameterValue pv)
    {
        // Used only for location changes; refresh() runs first, then each handler's
        // onLocationChanged gets the parameter.
        refresh();
        for (GumbelParameterHandler handler : getListeners())
        {
            handler.onLocationChanged(pv);
        }
    }

    private void notifyScaleChanged(ParameterValue pv)
    {
        refresh();
        for (GumbelParameterHandler handler : getListeners())
        {
            handler.onScaleChanged(pv);
        }
    }

    private List<GumbelParameterHandler> getListeners()
    {
        // Handlers are copied under the observers lock so the callbacks run without holding it.
        List<GumbelParameterHandler> listeners = new ArrayList<>();
        synchronized (observers)
        {
            for (DistributionObserver observer : observers)
            {
                if (observer instanceof GumbelParameterHandler)
                {
                    listeners.add((GumbelParameterHandler) observer);
                }
            }
        }
        return listeners;
    }

    @Override
    public DistributionType getType()
    {
        return DistributionType.GUMBEL;
    }

    @Override
    void onChange(Parameter<?> param)
    {
        Descriptor paramDescriptor = param.getDescriptor();
        ParameterValue pv = (ParameterValue) param.getValue();
        // Location and scale are checked separately; each is replaced by a new ParameterValue made
        // from the changed parameter's value unless its descriptor already equals that
        // parameter's.
        if (!location.getDescriptor().equals(paramDescriptor))
        {
            location = new ParameterValue(pv);
        }
        if (!scale.getDescriptor().equals(paramDescriptor))
        {
            scale = new ParameterValue(pv);
        }
        clearDistribution();
    }

    /**
     * The scale gets the same status check as the location; a scale that is not positive is
     * reported as invalid.
     */
    @Override
    public int validate()
    {
        int errCount = super.validate();

        // location must be valid
        ParameterValue pv = this.getLocation();
        if (!pv.isValid())
        {
            ErrorProcessor.notifyError(15845,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (!isRelaxed() && pv.getStatus() != 0)
        {
            // Only strict distributions check status; isRelaxed() accepts a valid location
            // whatever its status.
            ErrorProcessor.notifyError(15846,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // scale must be valid
        pv = this.getScale();
        // Example: scale 0 raises 15847, scale 2 with non-zero status raises 15848 in strict mode,
        // and scale 2 passes when relaxed.
        if (!pv.isValid() || pv.doubleValue() <= 0)
        {
            ErrorProcessor.notifyError(15847,
                    new Object[]{this.getContext().getDataContainer().getDescriptor().getLabel(true), this.getContext().getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if (!isRelaxed() && pv.getStatus() != 0)
        {
            ErrorProcessor.notifyError(15848,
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
        clearDistribution();
    }

    @Override
    protected AbstractRealDistribution createDistribution()
    {
        // GumbelDistribution takes location then scale and throws if the scale is not strictly
        // positive. Example: location 10 and scale 2 give a mean of about 11.15, that is, 10 plus
        // about 0.5772 times 2.
        if (distribution == null)
        {
            double m = this.getLocation().doubleValue();
            double s = this.getScale().doubleValue();
            distribution = new GumbelDistribution(m, s);
        }

        return distribution;
    }

    @Override
    public void applyProperties(List<ParsedLine> entries)
    {
        super.applyProperties(entries);
        // One buffer is reused; each matching value is parsed with unit-system argument 2 and
        // passed to the setter, which skips unchanged values.
        ParameterValue buffer = new ParameterValue();
        for (ParsedLine entry : entries)
        {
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
            else if (entry.key.equalsIgnoreCase("EndProbabilityDistribution"))
            {
                // Consuming the end marker and returning leaves later entries untouched.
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
        out.println("     End Probability Distribution: ");
    }
}
