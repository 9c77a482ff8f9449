/*
 * Extends ElementBase with a minimum and a maximum ParameterValue. Both start undefined, and their
 * getters fill them from the parameter definition's limits the first time they are read. Each
 * setter skips unchanged values; otherwise a notify helper marks the run dirty and passes the new
 * value to each LimitAdjuster among the listeners. resetAdjustment picks fresh limits according to
 * the adjustment type. readRecords and writeTo load and write the pair after the base element's
 * records.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class LimitElement
    extends ElementBase
{
    private ParameterValue minimumValue;
    private ParameterValue maximumValue;

    /** Construct a LimitElement whose limits are not yet defined. */
    public LimitElement(Forecast forecast)
    {
        super(forecast);
        minimumValue = new ParameterValue(); // invalid until assigned
        maximumValue = new ParameterValue(); // invalid until assigned
    }

    /** Construct a LimitElement as a deep copy of an existing one. */
    public LimitElement(ElementBase other, Forecast forecast)
    {
        super(other, forecast);
        // Limits are built from the bounds of the other element's parameter definition, not from
        // the other's current minimum and maximum values.
        ParameterValue base = other.getParameter().getParams();
        minimumValue = new ParameterValue(base.getMinimum());
        maximumValue = new ParameterValue(base.getMaximum());
    }

    @Override
    public boolean hasLimits() { return true; }
    @Override
    public void setDecimals(int precision)
    {
        // Goes through the getters, so undefined limits are filled from the parameter's limits
        // before their precision is set.
        super.setDecimals(precision);
        getMinimumValue().setPrecision(precision);
        getMaximumValue().setPrecision(precision);
    }
    
    @Override
    protected void resetAdjustment(AdjustmentType adjustment)
    {
        super.resetAdjustment(adjustment);

        ParameterValue incoming;
        ParameterValue current;
        switch (adjustment)
        {
            case INCREMENT:
                ParameterValue base = getParameter().getParams();
                double absIncrement = base.getIncrementValue();
                double negIncrement = -absIncrement;
                int precision = base.getDecimals();
                UnitDimension dimension = base.getDimension();
                String displayUnits = base.getUnits();
                String fieldLabel = base.getEnglishUnits();
                current = new ParameterValue(
                    negIncrement,                           // min
                    absIncrement,                           // max
                    precision,                              // precision
                    dimension,                              // dimension
                    displayUnits,                           // baseUnits
                    fieldLabel);                            // fieldLabel
                current.setFromDouble(negIncrement, precision);

                incoming = new ParameterValue(
                    negIncrement,                           // min
                    absIncrement,                           // max
                    precision,                              // precision
                    dimension,                              // dimension
                    displayUnits,                           // baseUnits
                    fieldLabel);                            // fieldLabel
                incoming.setFromDouble(absIncrement, precision);
                break;

            case FACTOR:
                current = new ParameterValue(getParameter().getParams());
                current.setFromDouble(0.0001, 4);
                incoming = new ParameterValue(getParameter().getParams());
                incoming.setFromDouble(5.0, 4);
                break;

            // parameters, including None
            default:
                ParameterValue source = lookupValue();
                current = new ParameterValue(getParameter().getParams());
                current.assign(source.getMinimumLimit());
                incoming = new ParameterValue(getParameter().getParams());
                incoming.assign(source.getMaximumLimit());
                break;
        }

        // Both values go through the ParameterValue setters, which skip unchanged values and
        // notify adjusters otherwise.
        setMinimumValue(current);
        setMaximumValue(incoming);
    }

    public synchronized ParameterValue getMaximumValue()
    {
        // Lazily filled from the parameter's maximum limit. The held object itself is returned,
        // not a copy.
        if (!maximumValue.isDefined())
        {
            maximumValue.assign(getParameter().getParams().getMaximumLimit());
        }
        return maximumValue;
    }


    public synchronized int setMaximumValue(String s)
    {
        // Text equal to the current text, ignoring case, returns 0 without parsing or notifying.
        if( maximumValue.toString().compareToIgnoreCase(s) == 0 )
            return 0;
        
        int status=0;
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        status = maximumValue.setFromString(s, precision);
        // clamp to the upper bound
        if (maximumValue.isGreaterThan(maximumValue.getMaximum()))
        {
            maximumValue.setFromHecDouble(new HecDouble(maximumValue.getMaximum()));
        }
        notifyMaximumChanged(maximumValue);
        return status;
    }
    
    public synchronized ParameterValue getMinimumValue()
    {
        if (!minimumValue.isDefined())
        {
            minimumValue.assign(getParameter().getParams().getMinimumLimit());
        }
        return minimumValue;
    }
    
    public synchronized int setMinimumValue(String s)
    {
        if( minimumValue.toString().compareToIgnoreCase( s ) == 0 )
            return 0;
        
        int status=0;
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        status = minimumValue.setFromString(s, precision);
        // clamp to the lower bound
        if (minimumValue.isDefined() && minimumValue.toHecDouble().value() < minimumValue.getMinimum())
        {
            minimumValue.setFromHecDouble(new HecDouble(minimumValue.getMinimum()));
        }
        notifyMinimumChanged(minimumValue);
        return status;
    }

    /**
     * No clamping here: an out-of-range value is stored, checkRange's status is returned, and
     * adjusters are still notified.
     */
    public synchronized int setMaximumValue(HecDouble d)
    {
        if (maximumValue.toHecDouble().equals(d)) { return 0; }
        int status = 0;
        maximumValue.setFromHecDouble(d);
        status = maximumValue.checkRange();
        notifyMaximumChanged(maximumValue);
        return status;
    }
    
    /**
     * Takes the value as given, with no range check and no status; isSameAs decides whether
     * anything changes.
     */
    public synchronized void setMaximumValue(ParameterValue pv)
    {
        if (maximumValue.isSameAs(pv)) { return; }
        maximumValue.assign(pv);
        notifyMaximumChanged(maximumValue);
    }

    public synchronized int setMinimumValue(HecDouble d)
    {
        if (minimumValue.toHecDouble().equals(d)) { return 0; }
        int status = 0;
        minimumValue.setFromHecDouble(d);
        status = minimumValue.checkRange();
        notifyMinimumChanged(minimumValue);
        return status;
    }

    public synchronized void setMinimumValue(ParameterValue pv)
    {
        if (minimumValue.isSameAs(pv)) { return; }
        minimumValue.assign(pv);
        notifyMinimumChanged(minimumValue);
    }

    @Override
    public void writeTo(PrintWriter out)
    {
        super.writeTo(out);
        // Written through the getters, so limits never set are written as the parameter's limits,
        // with 2 decimals.
        out.println("     Minimum Value: " + getMinimumValue().toDisplayString(2));
        out.println("     Maximum Value: " + getMaximumValue().toDisplayString(2));
    }

    @Override
    public void readRecords(List<ParsedLine> lines)
    {
        // Runs after the base class has claimed its lines. Unlike BlendingElement, it scans every
        // unused line with no end marker, and it ignores the status returned by the setters.
        super.readRecords(lines);
        ParameterValue value = new ParameterValue();
        for (ParsedLine line : lines)
        {
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("MinimumValue"))
            {
                value.setFromString(line.value, 2);
                setMinimumValue(value.toHecDouble());
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("MaximumValue"))
            {
                value.setFromString(line.value, 2);
                setMaximumValue(value.toHecDouble());
                line.used = true;
            }
        }
    }

    /** Children of this element that are limit adjusters. */
    private List<LimitAdjuster> getAdjusters()
    {
        // Filters the listener list to its LimitAdjuster members; other LimitBase listeners
        // receive no limit notifications.
        List<LimitAdjuster> adjusters = new ArrayList<LimitAdjuster>();
        List<LimitBase> list = getListeners();
        for (LimitBase limit : list)
        {
            if (limit instanceof LimitAdjuster)
            {
                adjusters.add((LimitAdjuster)limit);
            }
        }
        return adjusters;
    }
    
    private void notifyMaximumChanged(ParameterValue value)
    {
        // Marks the run dirty before the adjusters run.
        getRun().markDirty();
        List<LimitAdjuster> list = getAdjusters();
        // Each adjuster receives this new ParameterValue built from the value rather than the
        // field itself.
        ParameterValue temp = new ParameterValue(value);
        for (LimitAdjuster adjuster : list)
        {
            adjuster.onMaximumChanged(temp);
        }
    }
    
    private void notifyMinimumChanged(ParameterValue value)
    {
        getRun().markDirty();
        List<LimitAdjuster> list = getAdjusters();
        ParameterValue temp = new ParameterValue(value);
        for (LimitAdjuster adjuster : list)
        {
            adjuster.onMinimumChanged(temp);
        }
    }
}
