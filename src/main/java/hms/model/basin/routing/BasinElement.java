package hms.model.basin.routing;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.RouteMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataRecord;
import hms.model.data.PairedDataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common attributes and behaviors of routing channel elements:
 * the channel parameters, their locking and the registered observers.
 */
public abstract class BasinElement implements ParameterOwner
{
	/**
	 * Used only to log a NullPointerException thrown by onParameterChanged. The exception is then
	 * dropped and the setter still returns normally.
	 */
	private static final Logger logger = Logger.getLogger(BasinElement.class.getName());

    /**
     * The three Manning's n descriptors are built with identical value settings. They differ only
     * in their ChannelParameter type.
     */
    private static final ModelParameter leftManningsNParameter;
    private static final ModelParameter manningsNParameter;
    private static final ModelParameter rightManningsNParameter;
    static {
        leftManningsNParameter = new ModelParameter(ChannelParameter.LEFT_MANNINGS_N,
                        new ParameterValue(0.0001, 1., 4, UnitDimension.NON_DIMENSIONAL, "", ""));
        manningsNParameter = new ModelParameter(ChannelParameter. MANNINGS_N,
                        new ParameterValue(0.0001, 1., 4, UnitDimension.NON_DIMENSIONAL, "", ""));
        rightManningsNParameter = new ModelParameter(ChannelParameter.RIGHT_MANNINGS_N,
                        new ParameterValue(0.0001, 1., 4, UnitDimension.NON_DIMENSIONAL, "", ""));
    }

    /**
     * Holds the only three entries findParameter can match, in left, center, right order. It is
     * static, so every element shares it.
     */
    private static List<Parameter<?>> parameters = new ArrayList<Parameter<?>>(3);
    static {
        parameters.add(leftManningsNParameter);
        parameters.add(manningsNParameter);
        parameters.add(rightManningsNParameter);
    }

    /**
     * Null when built with the int constructor. refreshContext checks for that, but validate,
     * updateReachState and anything else that dereferences getContext() do not.
     */
    private Route context;
    protected ModelParameter primaryParameter;
    protected ModelParameter secondaryParameter;
    protected int maxIterations;
    /**
     * isDirty reports true only while this is above zero, and clearDirty sets it back to zero.
     */
    protected int dirtyCount;
    protected double elapsedTime;

    /**
     * Holds the secondary parameter's value as a plain number. Only validate and refresh write it,
     * so it is stale after a setter runs until one of them is called again.
     */
    protected double manningsNValue;

    /** optional third parameter */
    protected ModelParameter tertiaryParameter;
    /**
     * Cached from the tertiary parameter by validate and refresh, with the same staleness rule as
     * manningsNValue.
     */
    private double tertiaryValue;

    // Observers registered with this element
    private List<StorageObserver> listeners;
    /**
     * Guards the value-copy getters, the setters and applyDepthMode. The synchronized methods use
     * the object's monitor instead, which is a different lock. It is reentrant, so an
     * onParameterChanged callback that reads a value copy on the same thread does not block.
     */
    ReentrantLock lock;

    /**
     * The creator of this object must assign it a parent
     * who will be the source of context information.
     * This instantiation also provides some default values.
     * 
     * @param route is the element's parent, provider of context info.
     */
    public BasinElement(Route route)
    {
        // No parameters are created here, so a subclass must assign primary, secondary and
        // tertiary before validate, resize, printSummary or the getters are used.
        context = route;
        maxIterations = 20;
        dirtyCount = 0;
        elapsedTime = 0.;

        listeners = new ArrayList<StorageObserver>();
        lock = new ReentrantLock();
    }

    /**
     * Construct the element from another element.
     * This copies the parameters of the given object
     * but sizes them for the parent's number of time steps.
     * 
     * @param route is the element's parent, provider of context info.
     * @param element to copy the parameters from, may be null.
     */
    public BasinElement(Route route, BasinElement element)
    {
        this.context = route;

        // route must be non-null, because its step count sizes the copied parameters.
        int nTimes = route.getStepCount();
        if (element != null)
        {
            // Copy the parameters, sized to the new number of time steps.
            primaryParameter = new ModelParameter(element.getPrimaryParameter(), nTimes);
            // Secondary and tertiary are copied only when the source has them. Otherwise they stay
            // null until a subclass assigns them.
            if (element.getSecondaryParameter() != null)
                secondaryParameter = new ModelParameter(element.getSecondaryParameter(), nTimes);
            if (element.getTertiaryParameter() != null)
                tertiaryParameter = new ModelParameter(element.getTertiaryParameter(), nTimes);
        }

        maxIterations = 20;
        dirtyCount = 0;
        elapsedTime = 0.;

        listeners = new ArrayList<StorageObserver>();
        lock = new ReentrantLock();
    }

    /**
     * Create an element without a parent.
     * 
     * @param nTimes number of current time steps
     */
    public BasinElement(int nTimes)
    {
        // Without a parent, refreshContext does nothing and getContext returns null.
        context = null;
        maxIterations = 20;
        dirtyCount = 0;
        elapsedTime = 0.0;
        listeners = new ArrayList<StorageObserver>();
        lock = new ReentrantLock();
    }

    /**
     * Every observer registered when notification starts is unregistered and then removed from the
     * list. A snapshot is iterated because unregister may call back into removeListener.
     */
    public void notifyListeners()
    {
        if ((listeners != null) && (listeners.size() > 0))
        {
            // Iterate over a copy, as observers may remove
            // themselves from the listeners list.
            List<StorageObserver> l = snapshotListeners();
            for (StorageObserver o : l)
                o.unregister();

            synchronized (listeners)
            {
                listeners.removeAll(l);
            }
        }
    }

    public void addListener(StorageObserver listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeListener(StorageObserver listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * The copy is taken under the list's monitor, so adds or removes from other threads cannot
     * disturb iteration over the result.
     */
    protected List<StorageObserver> snapshotListeners()
    {
        List<StorageObserver> copy;
        synchronized (listeners)
        {
            copy = new ArrayList<>(listeners);
        }
        return copy;
    }

    /**
     * Return the link to the containing object.
     * @return reference to the Route object
     */
    @JsonIgnore
    public Route getContext()
    {
        return context;
    }

    /**
     * @return always false for this element.
     */
    public boolean isAvailable()
    {
        return false;
    }

    /**
     * @return true if the element's computations are out of date. The
     * dirty counter is greater than zero.
     */
    public boolean isDirty()
    {
        boolean dirty = false;
        if (dirtyCount > 0)
            dirty = true;
        return dirty;
    }

    /**
     * Clear the counter for out of date outputs
     */
    public void clearDirty()
    {
        dirtyCount = 0;
    }

    /**
     * @return the elapsed time value.
     */
    public double getElapsedTime()
    {
        return elapsedTime;
    }

    protected void setMaxIterations(int maxIterations)
    {
        this.maxIterations = maxIterations;
    }

    /**
     * Verify the input data before computations are executed.
     * Errors and warnings are reported through the parent.
     * @return the number of input data errors
     */
    public int validate()
    {
        // Only ERROR-level reports are counted. Warnings are shown but leave the count unchanged.
        // All three parameters are checked in one pass, so several errors can be reported
        // together. Requires a parent with a basin and all three parameters present.
        int errors = 0;

        Object[] msg = new Object[1];
        msg[0] = (Object)getContext().getBasin().getName();

        ParameterValue q;

        // Check primary parameter value.
        q = getPrimaryParameter().getParams();
        if (!q.isValid())
        {
            getContext().reportError(41048, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else if (q.getStatus() != 0)
        {
            getContext().reportError(41049, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else if (q.getHecDouble().value() < 200.)
        {
            getContext().reportError(41074, msg,
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // Check secondary parameter value.
        q = getSecondaryParameter().getParams();
        if (!q.isValid())
        {
            getContext().reportError(41050, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else if (q.getStatus() != 0)
        {
            getContext().reportError(41051, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else
        {
            // Warns only and still caches the value below.
            if (q.isBelow(0.0004))
            {
                getContext().reportError(41052, msg,
                                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            // Keep the value as a plain number for the computations.
            manningsNValue = q.getHecDouble().value();
        }

        // Check the third parameter.
        q = getTertiaryParameter().getParams();
        if (!q.isValid())
        {
            getContext().reportError(41056, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else if (q.getStatus() != 0)
        {
            getContext().reportError(41057, msg,
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        else
        {
            // Keep the value as a plain number for the computations.
            tertiaryValue = q.getHecDouble().value();
        }

        return errors;
    }
    
    /**
     * Update local parameters the way validation does.
     */
    public void refresh()
    {
        refreshPoints();
        // Unlike validate, this caches the values without checking validity or status.
        manningsNValue = getSecondaryParameter().getParams().getHecDouble().value();
        tertiaryValue = getTertiaryParameter().getParams().getHecDouble().value();
    }

    /**
     * @return the primary parameter
     */
    protected ModelParameter getPrimaryParameter()
    {
        return primaryParameter;
    }

    /**
     * @return the secondary parameter
     */
    protected ModelParameter getSecondaryParameter()
    {
        return secondaryParameter;
    }

    /**
     * @return the tertiary parameter
     */
    private ModelParameter getTertiaryParameter()
    {
        return tertiaryParameter;
    }

    /** The channel's values are typed in its reach's units: its length, and the widths a shape adds. */
    public void setUnitSystem(final int unitSystem)
    {
        getPrimaryParameter().setUnitSystem(unitSystem);
    }

    /**
     * Get a writable copy of the primary parameter.
     * 
     * @return an editable copy of the parameter.
     */
    public ParameterValue getPrimaryValueCopy()
    {
        // Taken while holding lock, so the copy is not read in the middle of a concurrent setter.
        lock.lock();
        try
        {
            return new ParameterValue(getPrimaryParameter().getParams());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Get a writable copy of the secondary parameter.
     * 
     * @return an editable copy of the parameter.
     */
    public ParameterValue getSecondaryValueCopy()
    {
        lock.lock();
        try
        {
            return new ParameterValue(getSecondaryParameter().getParams());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Get a writable copy of the tertiary parameter.
     * 
     * @return an editable copy of the parameter.
     */
    public ParameterValue getTertiaryValueCopy()
    {
        lock.lock();
        try
        {
            return new ParameterValue(getTertiaryParameter().getParams());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Apply the route method to the descriptor of each parameter
     * that is present.
     */
    protected void applyDepthMode(RouteMethod newDepth)
    {
        // Each present descriptor is cast to ChannelParameter. A descriptor of another type throws
        // ClassCastException, and null parameters are skipped.
        lock.lock();
        try
        {
            if (primaryParameter != null)
                 ((ChannelParameter)primaryParameter.getDescriptor()).setRouteMethod(newDepth);

            if (secondaryParameter != null)
                ((ChannelParameter)secondaryParameter.getDescriptor()).setRouteMethod(newDepth);

            if (tertiaryParameter != null)
                ((ChannelParameter)tertiaryParameter.getDescriptor()).setRouteMethod(newDepth);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * @return the secondary value saved by validation
     */
    protected double getManningsNValue()
    {
        return manningsNValue;
    }

    /**
     * @return the tertiary parameter value
     */
    protected double getTertiaryValue()
    {
        return tertiaryValue;
    }

    /**
     * Get a writable copy of the tertiary parameter.
     * 
     * @return an editable copy of the parameter.
     */
    public ParameterValue getTertiaryCopy()
    {
        // Same as getTertiaryValueCopy, and it also takes the lock.
        return getTertiaryValueCopy();
    }

    /**
     * Set the primary parameter value from string.
     * 
     * @param value - a number and unit label
     * 
     * @return zero for success or an error code.
     */
    public int setPrimaryFromString(String value)
    {
        // The lock is held through onParameterChanged, so subclass callbacks and the route
        // notifications they trigger run while this element is locked.
        lock.lock();
        try
        {
            return setParameterFromString(getPrimaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set the primary parameter using a HecDouble value.
     * 
     * @param value the new value
     * @return 0 if unchanged, else the status of setting the value.
     */
    public int setPrimaryValue(HecDouble value)
    {
        lock.lock();
        try
        {
            return setParameterValue(getPrimaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set the secondary parameter from string.
     * 
     * @param value - a number and unit label
     * 
     * @return zero for success or an error code.
     */
    public int setSecondaryFromString(String value)
    {
        lock.lock();
        try
        {
            return setParameterFromString(getSecondaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set the secondary parameter using a HecDouble value.
     * 
     * @param value the new value
     * @return 0 if unchanged, else the status of setting the value.
     */
    public int setSecondaryValue(HecDouble value)
    {
        lock.lock();
        try
        {
            return setParameterValue(getSecondaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set the tertiary parameter from string.
     * 
     * @param value a number and unit label
     * 
     * @return zero for success or an error code.
     */
    public int setTertiaryFromString(String value)
    {
        lock.lock();
        try
        {
            return setParameterFromString(getTertiaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set the tertiary parameter using a HecDouble value.
     * 
     * @param value the new value
     * @return 0 if unchanged, else the status of setting the value.
     */
    public int setTertiaryValue(HecDouble value)
    {
        lock.lock();
        try
        {
            return setParameterValue(getTertiaryParameter(), value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Adjust the number of decimal digits of all three parameters.
     * @param decimals
     */
    public synchronized void resize(int decimals)
    {
        // Throws NullPointerException if any of the three parameters has not been assigned.
        getPrimaryParameter().setDecimals(decimals);
        getSecondaryParameter().setDecimals(decimals);
        getTertiaryParameter().setDecimals(decimals);
    }

    /**
     * Copy the primary and secondary values of the reference element
     * into this one.
     * 
     * @param referenceElement is the source of the values
     */
    public synchronized void copyFrom(BasinElement referenceElement)
    {
        // Only primary and secondary are copied; tertiary is left as it is. Each call locks one
        // element at a time, so the pair is not copied atomically. An unchanged value causes no
        // callback.
        setPrimaryValue(referenceElement.getPrimaryValueCopy().toHecDouble());
        setSecondaryValue(referenceElement.getSecondaryValueCopy().toHecDouble());
    }

    /**
     * Write the channel shape and the parameter summaries.
     * @param out
     */
    public synchronized void printSummary(PrintWriter out)
    {
        // Requires all three parameters to be present.
        out.println("     Channel: " + getShape());
        getPrimaryParameter().writeSummary(out);
        getSecondaryParameter().writeSummary(out);
        getTertiaryParameter().writeSummary(out);
    }

    /**
     * Apply key-value records to the channel parameters.
     * Records that are applied are marked as used; others are left alone.
     * 
     * @param lines is the tokenized channel block from a text file.
     */
    public abstract void applyParameterRecords(List<ParsedLine> lines);

    /**
     * Get the iteration count from the last computations.
     * @return the number of iterations. Override if necessary.
     */
    protected int getIterationCount()
    {
        return 0;
    }

    /**
     * Mark the parent as changed, if there is one.
     */
    protected void refreshContext()
    {
        // Safe to call on an element built without a parent.
        if (context != null)
            context.markDirty();
    }

    /**
     * Update the display to match the current reach state.
     */
    protected void updateReachState()
    {
        // Requires a parent. Throws NullPointerException when context is null.
        getContext().refreshBasin();
    }

    /**
     * Does nothing in this class.
     * 
     * @param paramName - the key that identifies the parameter
     * @param rec - a data record
     * @return zero
     */
    public int setValueFromTable(String paramName, String type, DataRecord rec)
    {
        return 0;
    }

    /**
     * Does nothing in this class.
     * 
     * @param paramName - the key that identifies the parameter 
     * @param rec - a data record
     * @return zero
     */
    public int setValueFromRecord(String paramName, DataRecord rec)
    {
        return 0;
    }

    /**
     * Does nothing in this class.
     * 
     * @param dataSource the data source
     */
    public void applyDataSource(DataSource2 dataSource)
    {
    }

    // The channel's length (primary), Manning's n (secondary) and energy slope (tertiary) under
    // the names the channel editors and the channel shapes use.

    public ParameterValue getLength()
    {
        return getPrimaryValueCopy();
    }

    public ParameterValue getManningsN()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getManning()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getEnergySlope()
    {
        return getTertiaryValueCopy();
    }

    public ParameterValue getSlope()
    {
        return getTertiaryValueCopy();
    }

    public ParameterValue getLengthQuantity()
    {
        return getPrimaryValueCopy();
    }

    public ParameterValue getManningsNQuantity()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getChannelManningsNQuantity()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getEnergySlopeQuantity()
    {
        return getTertiaryValueCopy();
    }

    public ParameterValue getLengthValue()
    {
        return getPrimaryValueCopy();
    }

    public ParameterValue getManningsValue()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getRoughnessValue()
    {
        return getSecondaryValueCopy();
    }

    public ParameterValue getEnergySlopeValue()
    {
        return getTertiaryValueCopy();
    }

    public ParameterValue getSlopeValue()
    {
        return getTertiaryValueCopy();
    }

    /**
     * @return the main channel Manning's n; sections with one n value return it here
     */
    public ParameterValue getMainManningsNValue()
    {
        return getSecondaryValueCopy();
    }

    /**
     * Reloads point data kept outside the parameters; sections described only by parameters
     * have none.
     *
     * @return the number of points loaded
     */
    protected int refreshPoints()
    {
        return 0;
    }

    public ModelParameter getLengthParameter()
    {
        return getPrimaryParameter();
    }

    public int setLength(String value)
    {
        return setPrimaryFromString(value);
    }

    public int setLength(HecDouble value)
    {
        return setPrimaryValue(value);
    }

    public int setLengthParam(HecDouble value)
    {
        return setPrimaryValue(value);
    }

    public int setManningsN(String value)
    {
        return setSecondaryFromString(value);
    }

    public int setManning(String value)
    {
        return setSecondaryFromString(value);
    }

    public int setManningsN(HecDouble value)
    {
        return setSecondaryValue(value);
    }

    public int setMannings(HecDouble value)
    {
        return setSecondaryValue(value);
    }

    public int setManningsParam(HecDouble value)
    {
        return setSecondaryValue(value);
    }

    public int setSlope(String value)
    {
        return setTertiaryFromString(value);
    }

    public int setEnergySlope(HecDouble value)
    {
        return setTertiaryValue(value);
    }

    public int setEnergySlopeParam(HecDouble value)
    {
        return setTertiaryValue(value);
    }

    public int setLengthFromString(String value)
    {
        return setPrimaryFromString(value);
    }

    public int setManningsNFromString(String value)
    {
        return setSecondaryFromString(value);
    }

    public int setEnergySlopeFromString(String value)
    {
        return setTertiaryFromString(value);
    }

    /**
     * Renames the paired data table this channel refers to. This class refers to no table.
     *
     * @return the number of references renamed
     */
    public int countValidationErrors(String oldName, String newName, PairedDataType type)
    {
        return 0;
    }

    /**
     * Unassigns a paired data table that no longer exists. This class refers to no table.
     *
     * @return the number of references removed
     */
    public int countValidationErrors(String name, PairedDataType type)
    {
        return 0;
    }

    /**
     * Called when the route finishes its compute; the outputs are current again.
     */
    protected void finishRoute()
    {
        clearDirty();
    }
    
    //----------- Specific to this class and its descendants --------------
        
    /**
     * @return the shape of the channel
     */
    public abstract ChannelShape getShape();

    /**
     * @param flow is the flow value
     * @return the depth that results from the indicated flow
     */
    public abstract double getDepthFromStorage(double flow);

    /**
     * Get the flow area in the terms of the internal unit system.
     * @param depth is the level of flow without units
     * @return the flow area at the given depth
     */
    public abstract double getFlowArea(double depth);

    /**
     * @param depth is the level of flow
     * @return the storage width at the given depth
     */
    public abstract double getStorageWidth(double depth);

    /**
     * The <B>wetted perimeter P</B> is the length
     * of the line of contact between the flowing fluid
     * and the channel sides in a plane perpendicular
     * to the direction of flow.
     * 
     * @param depth is the level of flow
     * @return the length of wet contact with the boundary
     */
    public abstract double getWettedPerimeter(double depth);

    /**
     * The <B>top width T</B> is the width of the channel cross section
     * at the free water surface.
     * @param depth is the level of flow
     * @return the channel width at the level of flow
     */
    public abstract double getTopWidth(double depth);

    /**
     * The dynamic wave speed or kinematic <B>celerity c</B>
     * is a parameter used in stream routing.
     * @param depth is the level of flow
     * @return the wave speed
     */
    public abstract double getCelerity(double depth);
    
    /**
     * Set a parameter value and notify the subclass of the change.
     * 
     * @param parameter the parameter to change
     * @param primary the new value
     * @return zero if the value is unchanged, else the status of setting it
     */
    protected int setParameterValue(Parameter<ParameterValue> parameter, HecDouble primary)
    {
        // A change is recognised only when precision or value differs. The same number at a
        // different precision counts as a change and fires the callback.
        HecDouble oldValue = parameter.getValue().toHecDouble();

        if (((oldValue.precision() == primary.precision()) && oldValue.equals(primary)))
            return 0;

        // The new value is stored before the callback. If the callback throws anything other than
        // NullPointerException, the exception propagates with the new value already in place.
        parameter.getValue().setValue(primary);
        int status = parameter.getValue().checkRange();
        try
        {
            onParameterChanged(parameter);
        }
        catch (NullPointerException npe)
        {
            logger.log(Level.WARNING, npe, npe::getMessage);
        }

        return status;
    }

    /**
     * Parse a new value into the parameter and notify the subclass of the change.
     * 
     * @param parameter is the one whose update has been requested
     * @return zero for success, -3 if the text is not a number
     */
    protected int setParameterFromString(Parameter<ParameterValue> parameter, String paramValue)
    {
        try
        {
            // A false result from parse returns 0 without a callback. Zero therefore does not tell
            // a caller whether anything changed.
            if (!parameter.parse(paramValue))
                return 0;
        }
        catch (NumberFormatException nfe)
        {
            // -3 is returned only for text that parse rejects with NumberFormatException. Other
            // exceptions propagate.
            return -3;
        }

        try
        {
            onParameterChanged(parameter);
        }
        catch (NullPointerException npe)
        {
            logger.log(Level.WARNING, npe, npe::getMessage);
        }

        return 0;
    }

    /**
     * Called by setParameterFromString and setParameterValue after
     * a parameter's value has been changed.
     * 
     * @param param describes the parameter that has been changed.
     */
    protected abstract void onParameterChanged(Parameter<?> param);

    /**
     * Apply a parameter value to the appropriate local property.
     * 
     * @param pname is the determining property
     * @param value is the new internal value
     * @return the number of changes applied
     */
    public abstract int applyParameterValue(Parameter<?> pname, HecDouble value);

    /**
     * Get the current value of one parameter.
     * 
     * @param pname is the determining property
     * @return the value specific to the given parameter
     */
    public abstract ParameterValue getParameterValue(Parameter<?> pname);

    /**
     * @return this element if the descriptor is a channel parameter, else null.
     */
    @Override
    public ParameterOwner transform(ModelParameter descriptor)
    {
        ParameterOwner owner = null;
        // Only channel descriptors are owned here. Every other descriptor yields null.
        if (descriptor.getDescriptor() instanceof ChannelParameter)
            owner = this;
        return owner;
    }

    /**
     * @return a list holding the tertiary parameter.
     */
    @JsonIgnore
    public List<ModelParameter> getOutputParameters()
    {
        // A new list is built on each call, so callers and overrides may add to it.
        List<ModelParameter> list = new ArrayList<>();
        list.add(getTertiaryParameter());
        return list;
    }

    /**
     * @return a list holding the secondary and tertiary parameters
     */
    @JsonIgnore
    public List<Parameter<?>> getParameterList()
    {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(getSecondaryParameter());
        list.add(getTertiaryParameter());
        return list;
    }

    /**
     * @return a list holding the tertiary parameter.
     */
    @JsonIgnore
    public List<ModelParameter> getDefaultParameters()
    {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getTertiaryParameter());
        return list;
    }

    /**
     * Find the Manning's n parameter description whose type name matches the token.
     * @param token
     * @return Parameter
     * @throws IllegalArgumentException if there is no match
     */
    public static Parameter<?> findParameter(String token)
    {
        // The type name is compared ignoring case. An unknown token throws rather than returning
        // null.
        for (Parameter<?> param : parameters)
            if (param.getTypeName().equalsIgnoreCase(token))
                    return param;

        throw new IllegalArgumentException(token + " is not a valid Channel parameter");
    }
}
