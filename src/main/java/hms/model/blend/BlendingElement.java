/*
 * Holds one element's blending settings inside a Forecast: blend method, taper duration, percent
 * missing flow, maximum time span and enabled flag, plus a last-modified stamp. A setter returns
 * early when the new value equals the current one. Otherwise it stores the value, and a notify
 * helper marks the owning forecast dirty, restamps the time when auto-stamping is on, and calls
 * each BlendListener registered at that moment. BlendListener objects register themselves through
 * addListener when they are constructed. applyProperties feeds key/value lines through the same
 * setters with stamping suspended, and printDetails writes the settings out as labeled lines.
 */
package hms.model.blend;

import hms.model.basin.b.BlendMethodType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class BlendingElement
{
    /**
     * Forecast that markOwnerDirty marks on every real change, so it must be non-null before any
     * setter changes a value.
     */
    private Forecast owner;
    private String elementName;
    private BlendMethodType blendMethod;
    private ParameterValue taperDuration;
    private ParameterValue percentMissingFlow;
    private ParameterValue maxTimeSpan;
    private boolean enabled;
    /**
     * Kept private and mutated in place; getLastModified hands out a new HecTime built from it.
     */
    private HecTime lastModified;
    /**
     * While false, updateLastModified does nothing, so changes keep the current stamp.
     */
    private boolean autoStamp;
    /**
     * Guarded by locking the list itself, a lock separate from the object monitor that the setters
     * take.
     */
    private List<BlendListener> listeners;

    /** Construct a default BlendingElement */
    public BlendingElement(String elementName, Forecast forecast)
    {
        owner = forecast;
        this.elementName = elementName;

        blendMethod = BlendMethodType.NO_BLEND;
        // Arguments are minimum, maximum, decimals, dimension, units and label, so the taper
        // duration ranges from 0 to 2000 hours with no decimals.
        taperDuration = new ParameterValue(0, 2000, 0, 
                                           UnitDimension.NON_DIMENSIONAL, 
                                           "HR", "HR");
        // Percent missing flow ranges from 0 to 100 with one decimal.
        percentMissingFlow = new ParameterValue(0, 100, 1,
                                                UnitDimension.NON_DIMENSIONAL,
                                                "%", "%");
        maxTimeSpan = new ParameterValue(0, 2000, 0,
                                         UnitDimension.NON_DIMENSIONAL,
                                         "HR", "HR");
        enabled = true;
        // Stamped with the current time at creation, so a new element counts as just modified.
        lastModified = new HecTime(10);
        lastModified.setCurrent();
        autoStamp = true;
        listeners = new ArrayList<BlendListener>();
    }

    /** Construct a BlendingElement as a deep copy of an existing one. */
    public BlendingElement(BlendingElement other, Forecast forecast)
    {
        owner = forecast;
        elementName = other.getElementName();
        blendMethod = other.getBlendMethod();
        // Each ParameterValue is rebuilt from the source's, so the copy holds its own value
        // objects rather than sharing the source's.
        taperDuration = new ParameterValue(other.getTaperDuration());
        percentMissingFlow = new ParameterValue(other.getPercentMissingFlow());
        maxTimeSpan = new ParameterValue(other.getMaxTimeSpan());
        enabled = other.isEnabled();
        lastModified = new HecTime(other.lastModified); // preserve source time
        autoStamp = true;

        // Listeners are not carried over; those registered on the source keep observing only the
        // source.
        listeners = new ArrayList<BlendListener>();
    }

    /**
     * Called by the BlendListener constructor; removeListener is called by BlendListener.detach.
     */
    protected void addListener(BlendListener listener)
    {
        synchronized(listeners)
        {
            listeners.add(listener);
        }
    }

    protected void removeListener(BlendListener listener)
    {
        synchronized(listeners)
        {
            listeners.remove(listener);
        }
    }

    /** Copy the listeners list for notification; avoids locking the list */
    private List<BlendListener> snapshotListeners()
    {
        List<BlendListener> list = null;
        synchronized(listeners)
        {
            // Notification iterates this copy, so a listener that detaches during its callback
            // does not change the list being walked, and the list lock is not held while callbacks
            // run.
            list = new ArrayList<BlendListener>(listeners);
        }
        return list;
    }

    /**
     * Compares the name with DataUtil's name comparator, then the method and the enabled flag. The
     * taper duration counts only for LINEAR_TAPER_BLEND, and percent missing flow and maximum time
     * span never count. For example, two NO_BLEND elements with the same name and enabled flag but
     * taper durations of 3 and 6 still match.
     */
    public boolean matches(BlendingElement other)
    {
        boolean match = false;
        if ((DataUtil.getNameComparator().equals(getElementName(), 
                                                 other.getElementName())) && 
            getBlendMethod().equals(other.getBlendMethod()) && 
            (isEnabled() == other.isEnabled()))
        {
            if (getBlendMethod().equals(BlendMethodType.LINEAR_TAPER_BLEND))
            {
                // The taper durations are compared by value, so two elements with equal taper
                // durations held in separate objects match.
                if (getTaperDuration().toHecDouble().equals(other.getTaperDuration().toHecDouble()))
                {
                    match = true;
                }
            }
            else
            {
                match = true;
            }
        }
        return match;
    }

    /************* Synchronized accessors and mutators *********/
    
    public synchronized String getElementName() { return elementName; }
    public synchronized BlendMethodType getBlendMethod() { return blendMethod; }
    public synchronized ParameterValue getTaperDuration() { return taperDuration; }
    public synchronized ParameterValue getPercentMissingFlow() { return percentMissingFlow; }
    public synchronized ParameterValue getMaxTimeSpan() { return maxTimeSpan; }
    public synchronized boolean isEnabled() { return enabled; }

    public synchronized void setBlendMethod(BlendMethodType blendMethodIn)
    {
        // An unchanged method returns without marking the forecast dirty, restamping or notifying.
        if (blendMethod.equals(blendMethodIn)) { return; }
        blendMethod = blendMethodIn;
        
        /* our job is done, let the listeners deal with the repercussions */
        notifyBlendMethodChanged(blendMethod);
    }
    
    /**
     * Equal values return 0 with no side effects. Otherwise the value is stored before checkRange,
     * so an out-of-range value is kept and listeners are still notified; the caller sees only the
     * status.
     */
    public synchronized int setTaperDuration(HecDouble d)
    {
        if (taperDuration.toHecDouble().equals(d))
        {
            return 0;
        }
        taperDuration.setFromHecDouble(d);
        int status = taperDuration.checkRange();
        notifyTaperDurationChanged(taperDuration);
        return status;
    }
    public synchronized int setTaperDuration(String s)
    {
        // Compares the text form, ignoring case, before parsing, so retyping the displayed text is
        // a no-op.
        if (taperDuration.toString().equalsIgnoreCase(s))
        {
            return 0;
        }
        // The project's decimal separator mode is passed as the second argument to setFromString;
        // the parse status is returned and listeners are notified whatever that status is.
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int status = taperDuration.setFromString(s, precision);
        notifyTaperDurationChanged(taperDuration);
        return status;
    }
    public synchronized int setMaxTimeSpan(HecDouble d)
    {
        if (maxTimeSpan.toHecDouble().equals(d))
        {
            return 0;
        }
        maxTimeSpan.setFromHecDouble(d);
        int status = maxTimeSpan.checkRange();
        notifyMaxTimeSpanChanged(maxTimeSpan);
        return status;
    }
    /** The text is parsed to the project's decimal places, as for the taper duration. */
    public synchronized int setMaxTimeSpan(String s)
    {
        if (maxTimeSpan.toString().equalsIgnoreCase(s))
        {
            return 0;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int status = maxTimeSpan.setFromString(s, precision);
        notifyMaxTimeSpanChanged(maxTimeSpan);
        return status;
    }
    public synchronized int setPercentMissingFlow(String s)
    {
        // An empty string becomes "0" only for LINEAR_TAPER_BLEND and STEP_BLEND. Under any other
        // method the empty string is compared and parsed as is.
        if( s.isEmpty() ) 
        {
            // If the user cleared this field, and the value is needed then go
            // with zero.
            BlendMethodType method = getBlendMethod();
            if( BlendMethodType.LINEAR_TAPER_BLEND == method ||
                BlendMethodType.STEP_BLEND == method ) 
            {
                s="0";
            }
        }
        
        if (percentMissingFlow.toString().equalsIgnoreCase(s))
        {
            return 0;
        }
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int status = percentMissingFlow.setFromString(s, precision);
        notifyPercentMissingChanged(percentMissingFlow);
        return status;
    }
    public synchronized int setPercentMissingFlow(HecDouble d)
    {
        if (percentMissingFlow.toHecDouble().equals(d))
        {
            return 0;
        }
        percentMissingFlow.setFromHecDouble(d);
        int status = percentMissingFlow.checkRange();
        notifyPercentMissingChanged(percentMissingFlow);
        return status;
    }
    public synchronized void setEnabled(boolean bEnabled)
    {
        // Same early return as the other setters: no dirty mark or listener call when nothing
        // changes.
        if (enabled == bEnabled) { return; }
        enabled = bEnabled;
        notifyEnabledChanged(enabled);
    }

    /**
     * Loads properties from ParsedLines and passes the values to the
     * individual property setters. Time stamping is suspended while loading;
     * a stored last modified date and time is applied at the end.
     */
    public void applyProperties(List<ParsedLine> lines)
    {
        // Turned off so that values loaded through the setters leave the stamp alone. The forecast
        // is still marked dirty and listeners are still called for each loaded value.
        setAutoStamp(false);

        // Collects the stored date and time from separate lines; applied only once both have been
        // scanned.
        HecTime t = new HecTime(0);
        ParameterValue value = new ParameterValue();
        for (ParsedLine line : lines)
        {
            // Lines already claimed by another reader are skipped, and each line handled here is
            // marked used.
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("Method"))
            {
                setBlendMethod(BlendMethodType.fromName(line.value));
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("lastblendmodifieddate") == 0)
            {
                // A date line with an empty value is left unused and does not touch t.
                if ((line.value != null) && (line.value.length() > 0))
                {
                    t.setDate(line.value);
                    line.used = true;
                }
            }
            else if (line.key.compareToIgnoreCase("lastblendmodifiedtime") == 0)
            {
                if ((line.value != null) && (line.value.length() > 0))
                {
                    t.setTime(line.value);
                    line.used = true;
                }
            }
            else if (line.key.equalsIgnoreCase("Enabled"))
            {
                // Any value other than "Yes", ignoring case, disables the element.
                setEnabled(line.value.equalsIgnoreCase("Yes"));
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("BlendTaperDuration"))
            {
                // Parsed with 2 decimals regardless of the project setting, then stored through
                // the HecDouble setter, so checkRange runs. The returned status is ignored here.
                value.setFromString(line.value, 2);
                setTaperDuration(value.toHecDouble());
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("BlendPercentMissingFlow"))
            {
                value.setFromString(line.value, 2);
                setPercentMissingFlow(value.toHecDouble());
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("BlendMaximumTimeSpan"))
            {
                value.setFromString(line.value, 2);
                setMaxTimeSpan(value.toHecDouble());
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("EndBlendingElement"))
            {
                line.used = true;
                // Stops at the end marker so that lines belonging to later elements stay unused.
                break;
            }
        }

        // Only a date or time actually read from the lines replaces the stamp; otherwise the
        // existing stamp is kept.
        if (t.isDefined())
        {
            setLastModified(FileUtil.toStorageTime(t));
        }
        // Restores stamping so that later edits update the time again.
        setAutoStamp(true);
    }

    public void printDetails(PrintWriter out)
    {
        out.println();
        out.println("     Blending Element: " + getElementName());
        out.println("     Method: " + getBlendMethod());
        // The date, time and the three parameter lines are written only when defined; method,
        // enabled flag and the end line are always written.
        if (getLastModified().isDefined())
        {
            // Reverses the toStorageTime conversion that applyProperties applies when loading.
            HecTime t = FileUtil.fromStorageTime(getLastModified());
            out.println("     Last Blend Modified Date: " + t.date());
            out.println("     Last Blend Modified Time: " + t.time());
        }
        if (getTaperDuration().isDefined())
        {
            out.println("     Blend Taper Duration: " + getTaperDuration().toDisplayString(2));
        }
        if (getPercentMissingFlow().isDefined())
        {
            out.println("     Blend Percent Missing Flow: " + getPercentMissingFlow().toDisplayString(2));
        }
        if (getMaxTimeSpan().isDefined())
        {
            out.println("     Blend Maximum Time Span: " + getMaxTimeSpan().toDisplayString(2));
        }
        // Written as Yes/No, the form the Enabled branch of applyProperties reads back.
        out.println("     Enabled: " + (isEnabled() ? "Yes" : "No"));
        out.println("     End Blending Element: ");
    }

    /************************ Timestamps and Event Hooks **********************/

    protected void setLastModified(HecTime t)
    {
        lastModified.set(t);
    }

    protected void updateLastModified()
    {
        if (!autoStamp) { return; }
        lastModified.setCurrent();
    }

    public HecTime getLastModified()
    {
        // The caller gets a separate HecTime, so changing it does not move the element's stamp.
        return new HecTime(lastModified);
    }

    /** Should updateLastModified have any effect?  Recommend false if loading. */
    protected void setAutoStamp(boolean b)
    {
        autoStamp = b;
    }

    private void markOwnerDirty()
    {
        owner.markDirty();
    }

    /**
     * Each notify helper runs in the same order: mark the forecast dirty, restamp, then call
     * listeners from a snapshot. Because the setters are synchronized, callbacks run while this
     * element's monitor is held.
     */
    private void notifyEnabledChanged(boolean enabled)
    {
        markOwnerDirty();
        updateLastModified();
        List<BlendListener> list = snapshotListeners();
        for (BlendListener listener : list)
        {
            listener.onEnabledChanged(enabled);
        }
    }

    private void notifyBlendMethodChanged(BlendMethodType blendMethod)
    {
        markOwnerDirty();
        updateLastModified();
        List<BlendListener> list = snapshotListeners();
        for (BlendListener listener : list)
        {
            listener.onBlendMethodChanged(blendMethod);
        }
    }

    private void notifyTaperDurationChanged(ParameterValue taperDuration)
    {
        markOwnerDirty();
        updateLastModified();
        List<BlendListener> list = snapshotListeners();
        for (BlendListener listener : list)
        {
            listener.onTaperDurationChanged(taperDuration);
        }
    }

    private void notifyPercentMissingChanged(ParameterValue percentMissingFlow)
    {
        markOwnerDirty();
        updateLastModified();
        List<BlendListener> list = snapshotListeners();
        for (BlendListener listener : list)
        {
            listener.onPercentMissingChanged(percentMissingFlow);
        }
    }

    private void notifyMaxTimeSpanChanged(ParameterValue maxTimeSpan)
    {
        markOwnerDirty();
        updateLastModified();
        List<BlendListener> list = snapshotListeners();
        for (BlendListener listener: list)
        {
            listener.onMaxTimeSpanChanged(maxTimeSpan);
        }
    }

    /** The blended element's name, as the plug-in reads it. */
    public String getName() { return getElementName(); }
    /** The taper duration, as the plug-in reads it. */
    public ParameterValue getTaperTime() { return getTaperDuration(); }
    /** Sets the taper duration, as the plug-in writes it. */
    public int setTaperTime(HecDouble d) { return setTaperDuration(d); }
}
