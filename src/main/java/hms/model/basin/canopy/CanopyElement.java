/*
 * Models a dynamic canopy for one subbasin. It holds an initial-storage percent parameter and two
 * scale factors, and hands crop coefficients and interception capacity to strategy objects that
 * are created, copied or replaced under the element's lock. In each time step, getStepIndex
 * prepares both strategies, computeLoss returns potential ET, routeWater adds precipitation to
 * currentStorage, removes ET and spills anything above capacity as excess, and the limit methods
 * cap flows against the storage that remains. Strategy and parameter changes first notify all
 * listeners, then the CanopyListener callbacks, and these run after the lock is released. Saved
 * storage moves as "CanopyStorage" records or tree nodes, and readState decides whether
 * computeCanopyStorage starts from it.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a dynamic canopy element.
 */
public class CanopyElement extends Canopy
{

    private static final Logger LOG = Logger.getLogger(CanopyElement.class.getName());

    /**
     * Default value for the initial storage.
     */
    private static final ModelParameter DEFAULT_PARAMETER =
            new ModelParameter(CanopyParameter3.INITIAL_STORAGE, new ParameterValue(0.0,
                    100.0,
                    2,
                    UnitDimension.NON_DIMENSIONAL,
                    "%", "%"));
    /**
     * Registry searched by createParameter; the static block below adds its only entry.
     */
    private static List<Parameter<?>> PARAMETERS = new ArrayList<>();

    /**
     * Static initializers run in textual order, so this block sees DEFAULT_PARAMETER already
     * built; placed above that field it would add null.
     */
    static
    {
        PARAMETERS.add(DEFAULT_PARAMETER);
    }

    /**
     * Per-element copy of DEFAULT_PARAMETER; its value is the percent of capacity that
     * computeCanopyStorage turns into the starting storage.
     */
    private ModelParameter storageParameter;
    /**
     * Both scale factors start at 1.0 and multiply into the starting storage in
     * computeCanopyStorage; 1.0 leaves it unscaled.
     */
    private double initialStorageScaleFactor;
    private double storageCapacityScaleFactor;

    /**
     * Set only by readState from a saved "CanopyStorage" record, and used by computeCanopyStorage
     * instead of the percent-based value.
     */
    private double initialStorage;
    private CropCoefficientMethod cropCoefficientMethod;
    private InterceptionCapacityMethod interceptionMethod;

    /**
     * Create an element owned by the given subbasin.
     */
    public CanopyElement(Subbasin owner)
    {
        super(owner);
        int dp = owner.getDecimals();
        // Builds the storage parameter with the owning subbasin's decimal count rather than the
        // default's.
        storageParameter = new ModelParameter(DEFAULT_PARAMETER, dp);
        this.initialStorageScaleFactor = 1.0;
        this.storageCapacityScaleFactor = 1.0;
        // interceptionMethod is still null here, so createInterceptionMethod builds a fresh FIXED
        // strategy without disposing anything and sets fixedStorage to true.
        interceptionMethod = createInterceptionMethod(InterceptionCapacityType.FIXED);
        cropCoefficientMethod = createCropCoefficientMethod(CropCoefficientType.TIME_SERIES);
    }

    /**
     * Copy an element into a new subbasin.
     */
    public CanopyElement(CanopyElement rhs, Subbasin owner)
    {
        super(rhs, owner);
        // Each strategy is rebuilt by a type-specific copy constructor that is given this element,
        // so the copy is not bound to the source's owner.
        storageParameter = new ModelParameter(rhs.getStorageParameter());
        this.initialStorageScaleFactor = rhs.initialStorageScaleFactor;
        this.storageCapacityScaleFactor = rhs.storageCapacityScaleFactor;
        interceptionMethod = copyInterceptionMethod(rhs.getInterceptionMethod());
        cropCoefficientMethod = copyCropCoefficientMethod(rhs.getCropCoefficientMethod());
    }

    @Override
    public void reset()
    {
    } //nothing to do

    @Override
    public void clearListeners()
    {
        super.clearListeners();
        // After this call both strategies are null, and methods that dereference them, such as
        // setDigits, writeSummary or routeWater, cannot run until a new strategy is created.
        if (cropCoefficientMethod != null)
        {
            cropCoefficientMethod.dispose();
            cropCoefficientMethod = null;
        }
        if (interceptionMethod != null)
        {
            interceptionMethod.dispose();
            interceptionMethod = null;
        }
    }

    @Override
    public CanopyMethod getMethod()
    {
        return CanopyMethod.DYNAMIC;
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    /**
     * Internal accessor that every storage read and write in this class goes through.
     */
    private ModelParameter getStorageParameter()
    {
        return this.storageParameter;
    }

    /** The value of the initial storage parameter (built from DEFAULT_PARAMETER), as the transforms read it. */
    public ParameterValue getDefaultParameter()
    {
        return getStorageParameter().getParameterValue();
    }

    public double getInitialStorageScaleFactor()
    {
        return this.initialStorageScaleFactor;
    }

    public ParameterValue getInitialStorage()
    {
        // Read under the lock so the value is not taken while another thread is swapping
        // parameters or strategies.
        lock.lock();
        try
        {
            return new ParameterValue(getStorageParameter().getParams());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Set a value from a string.
     */
    public int applyText(String text)
    {
        return applyStringParameter(getStorageParameter(), text);
    }

    /**
     * Set a value from a double.
     */
    public int applyValue(HecDouble value)
    {
        // Shared by readParameters, copyFrom and setParameterValue, so all of them go through the
        // superclass's double-parameter path and return its status.
        return applyDoubleParameter(getStorageParameter(), value);
    }

    /**
     * Notifies on every call, even when the value has not changed; copyFrom compares first to
     * avoid extra events.
     */
    void setInitialStorageScaleFactor(double sf)
    {
        initialStorageScaleFactor = sf;
        notifyListeners();
    }

    public void setStorageCapacityScaleFactor(double sf)
    {
        this.storageCapacityScaleFactor = sf;
        notifyListeners();
    }

    public InterceptionCapacityMethod getInterceptionMethod()
    {
        lock.lock();
        try
        {
            return interceptionMethod;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Swaps the interception strategy only when the type differs, then notifies. The early return
     * still passes through finally with changed false, so no event fires.
     */
    public void setInterceptionType(InterceptionCapacityType type)
    {
        boolean changed = false;
        lock.lock();
        try
        {
            if (interceptionMethod.getType().equals(type))
            {
                return;
            }
            interceptionMethod = createInterceptionMethod(type);
            changed = true;
        }
        finally
        {
            // The lock is released before notification, so listener callbacks run without holding
            // it.
            lock.unlock();
            if (changed)
            {
                notifyInterceptionChanged(interceptionMethod);
            }
        }

    }

    /**
     * Returns the current strategy unchanged when its type already matches. Otherwise it disposes
     * the old one first, so a replaced strategy is never left with live listeners.
     */
    public InterceptionCapacityMethod createInterceptionMethod(final InterceptionCapacityType method)
    {
        lock.lock();
        try
        {
            if (interceptionMethod != null)
            {
                if (interceptionMethod.getType().equals(method))
                {
                    return interceptionMethod;
                }

                interceptionMethod.dispose();
                interceptionMethod = null;
            }

            switch (method)
            {
                case NONE:
                    interceptionMethod = new NullInterceptionCapacity(this);
                    break;
                case FIXED:
                    interceptionMethod = new InterceptionModel(this);
                    break;
                default:
                    // Any other type, FIXED_GRID included, is rejected here; only NONE and FIXED
                    // can be built directly.
                    throw new IllegalArgumentException("Interception Capacity method: " + method);
            }
            // fixedStorage is true only for the FIXED strategy and is reset on every rebuild.
            fixedStorage = method == InterceptionCapacityType.FIXED;

            return interceptionMethod;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Make a copy of the given method.
     */
    private InterceptionCapacityMethod copyInterceptionMethod(final InterceptionCapacityMethod rhs)
    {
        lock.lock();
        try
        {
            InterceptionCapacityMethod retval = null;
            // A null source gives a null result, which the copy constructor stores as is.
            if (rhs != null)
            {
                InterceptionCapacityType method = rhs.getType();
                switch (method)
                {
                    case NONE:
                        retval = new NullInterceptionCapacity((NullInterceptionCapacity) rhs, this);
                        break;
                    case FIXED:
                        retval = new InterceptionModel((InterceptionModel) rhs, this);
                        break;
                    default:
                        throw new IllegalArgumentException("Interception Capacity method: " + method);
                }
            }
            return retval;
        }
        finally
        {
            lock.unlock();
        }
    }

    public CropCoefficientMethod getCropCoefficientMethod()
    {
        lock.lock();
        try
        {
            return cropCoefficientMethod;
        }
        finally
        {
            lock.unlock();
        }

    }

    /**
     * When no strategy exists or the type differs, builds a copy of the given method bound to this
     * element. When the type matches, it keeps the existing instance and does not copy the given
     * method's settings (copyFrom does that as a separate step). It notifies in both cases.
     */
    public void setCropCoefficientMethod(CropCoefficientMethod method)
    {
        boolean changed = false;
        lock.lock();
        try
        {
            if (cropCoefficientMethod == null || !cropCoefficientMethod.getType()
                    .equals(method.getType()))
            {
                cropCoefficientMethod = replaceCropCoefficientMethod(method);
            }
            // changed is set whether or not a replacement happened, so a call with the same type
            // still fires cropCoefficientChanged.
            changed = true;
        }
        finally
        {
            lock.unlock();
            if (changed)
            {
                notifyCropCoefficientChanged(cropCoefficientMethod);
            }
        }
    }

    /**
     * Same reuse-or-dispose rule as createCropCoefficientMethod, except the new strategy is built
     * by copying the given method instead of from defaults.
     */
    private CropCoefficientMethod replaceCropCoefficientMethod(final CropCoefficientMethod method)
    {
        lock.lock();
        try
        {
            if (cropCoefficientMethod != null)
            {
                if (cropCoefficientMethod.getType().equals(method.getType()))
                {
                    return cropCoefficientMethod;
                }

                //different type replace it
                cropCoefficientMethod.dispose();
                cropCoefficientMethod = null;
            }

            //create cc copy to preserve old one
            switch (method.getType())
            {
                case UNSPECIFIED:
                case NONE:
                    // UNSPECIFIED and NONE both produce NullCanopyStorage, so the given method is
                    // cast to that class.
                    cropCoefficientMethod = new NullCanopyStorage((NullCanopyStorage) method, this);
                    break;
                case TIME_SERIES:
                    cropCoefficientMethod =
                            new CropCoefficientCanopy((CropCoefficientCanopy) method, this);
                    break;
                case VARIABLE_GRID:
                    cropCoefficientMethod = new VariableGridCanopy((VariableGridCanopy) method, this);
                    break;
                default:
                    throw new IllegalArgumentException("Crop Coefficient method: " + method.getType());
            }
            return cropCoefficientMethod;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Unlike setCropCoefficientMethod, this notifies only when a new strategy is actually built; a
     * matching type returns early with no event.
     */
    public void setCropCoefficientType(CropCoefficientType type)
    {
        lock.lock();
        boolean changed = false;
        try
        {
            if (cropCoefficientMethod != null && cropCoefficientMethod.getType().equals(type))
            {
                return;
            }
            cropCoefficientMethod = createCropCoefficientMethod(type);
            changed = true;
        }
        finally
        {
            lock.unlock();
            if (changed)
            {
                notifyCropCoefficientChanged(cropCoefficientMethod);
            }
        }

    }

    /**
     * Builds a strategy with default settings. UNSPECIFIED and NONE both map to NullCanopyStorage;
     * any other type not listed throws IllegalArgumentException.
     */
    private CropCoefficientMethod createCropCoefficientMethod(CropCoefficientType type)
    {
        lock.lock();
        try
        {
            if (cropCoefficientMethod != null)
            {
                if (cropCoefficientMethod.getType().equals(type))
                {
                    return cropCoefficientMethod;
                }

                //different type replace it
                cropCoefficientMethod.dispose();
                cropCoefficientMethod = null;
            }

            switch (type)
            {
                case UNSPECIFIED:
                case NONE:
                    cropCoefficientMethod = new NullCanopyStorage(this);
                    break;
                case TIME_SERIES:
                    cropCoefficientMethod = new CropCoefficientCanopy(this);
                    break;
                case VARIABLE_GRID:
                    cropCoefficientMethod = new VariableGridCanopy(this);

                    break;
                default:
                    throw new IllegalArgumentException("Crop Coefficient method: " + type);
            }
            return cropCoefficientMethod;
        }
        finally
        {
            lock.unlock();
        }
    }

    public CropCoefficientMethod copyCropCoefficientMethod(final CropCoefficientMethod rhs)
    {
        // Unlike createCropCoefficientMethod, this does not touch the current field; it only
        // returns a new strategy owned by this element.
        lock.lock();
        try
        {
            CropCoefficientMethod retval = null;
            if (rhs != null)
            {
                CropCoefficientType method = rhs.getType();
                switch (method)
                {
                    case NONE:
                        retval = new NullCanopyStorage((NullCanopyStorage) rhs, this);
                        break;
                    case TIME_SERIES:
                        retval = new CropCoefficientCanopy((CropCoefficientCanopy) rhs, this);
                        break;
                    case VARIABLE_GRID:
                        retval = new VariableGridCanopy((VariableGridCanopy) rhs, this);

                        break;
                    default:
                        throw new IllegalArgumentException("Crop Coefficient method: " + method);
                }
            }
            return retval;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Generic listeners are told first; then only listeners that are CanopyListener instances
     * receive the typed callback with the new strategy.
     */
    private void notifyCropCoefficientChanged(final CropCoefficientMethod cropCoefficientMethod)
    {
        notifyListeners();
        getListeners().stream()
                .filter(CanopyListener.class::isInstance)
                .map(CanopyListener.class::cast)
                .forEach(l -> l.cropCoefficientChanged(cropCoefficientMethod));
    }

    private void notifyInterceptionChanged(final InterceptionCapacityMethod interceptionMethod)
    {
        notifyListeners();
        getListeners().stream()
                .filter(CanopyListener.class::isInstance)
                .map(CanopyListener.class::cast)
                .forEach(l -> l.interceptionChanged(interceptionMethod));
    }

    /**
     * Copy our state from another element of "like" type.
     */
    @Override
    public synchronized void copyFrom(Canopy rhs)
    {
        // A canopy of another type is ignored without error, leaving this element unchanged.
        if (!(rhs instanceof CanopyElement))
        {
            return;
        }

        CanopyElement ce = (CanopyElement) rhs;
        // The source's initial storage is passed through applyValue, so the same parameter
        // handling as user input applies.
        applyValue(new HecDouble(ce.getInitialStorage().getValue().value()));
        //copy children, each of the source's type
        setCropCoefficientMethod(ce.getCropCoefficientMethod());
        getCropCoefficientMethod().copyFrom(ce.getCropCoefficientMethod());
        setInterceptionType(ce.getInterceptionMethod().getType());
        getInterceptionMethod().copyFrom(ce.getInterceptionMethod());
        getUptakeMethod().copyStateFrom(ce.getUptakeMethod());
        // Scale factors are set only when they differ, because each setter notifies listeners.
        if (ce.initialStorageScaleFactor != this.initialStorageScaleFactor)
        {
            setInitialStorageScaleFactor(ce.initialStorageScaleFactor);
        }
        if (ce.storageCapacityScaleFactor != this.storageCapacityScaleFactor)
        {
            setStorageCapacityScaleFactor(ce.storageCapacityScaleFactor);
        }
    }

    @Override
    public synchronized void setDigits(int o)
    {
        // The same decimal count is passed to the storage parameter and to both strategies.
        getStorageParameter().setDecimals(o);
        getCropCoefficientMethod().setOption(o);
        getInterceptionMethod().setStoragePercent(o);
    }

    @Override
    public int getUptakeMethodIndex()
    {
        // Adds to the superclass status: 1 plus a reported error for each missing strategy,
        // otherwise the crop strategy's status and the interception strategy's parameter count.
        // For example, a base of 0, a crop status of 0 and 2 interception parameters gives 2.
        int status = super.getUptakeMethodIndex();
        Object[] message = new Object[1];
        message[0] = getSubbasin().getName();

        if (getCropCoefficientMethod() == null)
        {
            reportError(45000, message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            status += 1;
        }
        else
        {
            status += getCropCoefficientMethod().getStatus();
        }

        if (getInterceptionMethod() == null)
        {
            reportError(45001, message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            status += 1;
        }
        else
        {
            status += getInterceptionMethod().getParameterCount();
        }

        return status;
    }

    @Override
    public synchronized void writeSummary(PrintWriter out)
    {
        super.writeSummary(out);
        getStorageParameter().writeSummary(out);
        getCropCoefficientMethod().writeSummary(out);
        getInterceptionMethod().writeDescription(out);
        // Closes the canopy block that super.writeSummary opened in the summary output.
        out.println("     End Canopy:");
    }

    @Override
    public void readParameters(List<ParsedLine> records)
    {
        // The superclass reads first and marks the records it uses; the loop below skips them, so
        // no record is applied twice.
        super.readParameters(records);

        for (ParsedLine record : records)
        {
            if (record.isUsed())
            {
                continue;
            }
            // The key is matched against each constant's blank-free name; unknown keys give
            // UNDEFINED and fall through to the method checks below.
            switch (CanopyParameter3.fromName(record.getKey()))
            {
                case INITIAL_STORAGE:
                    HecDouble hd = ModelParameter.parseHecDouble(record.getValue());
                    applyValue(hd);
                    record.setUsed(true);
                    break;
                default:
                    break;
            }
            if (record.isUsed())
            {
                continue;
            }
            if (record.getKey().equalsIgnoreCase("CropCoefficientMethod"))
            {
                // The strategy type is set before the records are handed over, so the right
                // strategy parses its own keys. It gets the whole list and can mark records used,
                // and this loop then skips them.
                setCropCoefficientType(CropCoefficientType.fromName(record.getValue()));
                record.setUsed(true);
                getCropCoefficientMethod().applyRecords(records);
            }
            else if (record.getKey().equalsIgnoreCase("InterceptionCapacityMethod"))
            {
                // Same order as for the crop coefficient: choose the interception type first, then
                // let that strategy load its records.
                setInterceptionType(InterceptionCapacityType.fromName(record.getValue()));
                record.setUsed(true);
                getInterceptionMethod().loadParameters(records);
            }
            else if (record.getKey().equalsIgnoreCase("EndCanopy"))
            {
                // EndCanopy ends the loop, so any records after it are left for other readers.
                record.setUsed(true);
                break;
            }
        }
    }

    @Override
    public void saveState(final TreeNode node)
    {
        // Stores the current canopy storage under "CanopyStorage" in a container that the
        // superclass creates, for loadState to find.
        ContainerNode container = super.createOutputBm();
        node.addChild(container);
        container.addValue(new DoubleValueNode("CanopyStorage", currentStorage));
    }

    @Override
    public void loadState(final TreeNode node)
    {
        // A missing container or child leaves currentStorage unchanged instead of failing.
        ContainerNode container = getOutputBm(node);
        if (container != null)
        {
            DoubleValueNode dvn =
                    (DoubleValueNode) container.getChild("CanopyStorage");
            if (dvn != null)
            {
                currentStorage = dvn.getValue();
            }
        }
    }

    @Override
    public int writeState(PrintWriter out)
    {
        // Always returns 0; the storage is written with Double.toString, so no digits are lost.
        super.writeState(out);
        out.println("    Canopy Storage: " + Double.toString(currentStorage));
        out.println("  End Canopy:");
        return 0;
    }

    @Override
    public int readState(String recordName, List<ParsedLine> records)
    {
        // The record name says which canopy method the saved state belongs to. Only when it
        // matches this element's method (DYNAMIC) is the saved storage read.
        this.setUptakeState(CanopyMethod.fromName(recordName));
        if (getUptakeState().equals(getMethod()))
        {
            for (ParsedLine record : records)
            {
                if (record.isUsed())
                {
                    continue;
                }

                if (record.getKey().equalsIgnoreCase("CanopyStorage"))
                {
                    // Stored into initialStorage, not currentStorage, so it only takes effect when
                    // computeCanopyStorage later picks the saved value.
                    this.initialStorage = Double.parseDouble(record.getValue());
                    record.setUsed(true);
                }
                else if (record.getKey().equalsIgnoreCase("EndCanopy"))
                {
                    record.setUsed(true);
                    break;
                }
            }
            this.setAllowUpdate(true);
            return 0;
        }

        // The saved state is for another method. Every unused record up to and including EndCanopy
        // is consumed so later readers do not see it, and updates from saved state are turned off.
        for (ParsedLine record : records)
        {
            if (record.isUsed())
            {
                continue;
            }
            if (record.getKey().equalsIgnoreCase("EndCanopy"))
            {
                record.setUsed(true);
                break;
            }
            else
            {
                record.setUsed(true);
            }
        }
        this.setAllowUpdate(false);

        return 0;
    }

    @Override
    public void resetParameters()
    {
        // After the superclass reset, both strategies recompute their derived values.
        super.resetParameters();
        getCropCoefficientMethod().onUpdate();
        getInterceptionMethod().update();
    }

    @Override
    public void onParameterChanged(ModelParameter parameter, boolean flag)
    {
        // Only INITIAL_STORAGE changes whether saved state may update the element; the scale
        // factors and parameters of other types are ignored.
        if (parameter.getOwner() instanceof CanopyParameter3)
        {
            CanopyParameter3 type = (CanopyParameter3) parameter.getOwner();
            switch (type)
            {
                case INITIAL_STORAGE:
                    setAllowUpdate(flag);
                    break;
                case INITIAL_STORAGE_SF:
                case STORAGE_CAPACITY_SF:
                default:
                    break;
            }
        }
    }

    @Override
    public void computeCanopyStorage(boolean flag)
    {
        // A request to use saved state when that state belongs to another canopy method is
        // reported as a warning and falls back to the computed start.
        if (flag && !getUptakeState().equals(getMethod()))
        {
            Object[] message = new Object[2];
            message[0] = getUptakeState().getDisplayName();
            message[1] = getSubbasin().getName();
            reportError(45002, message, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            flag = false;
        }
        // Saved storage is used only when it was asked for and the uptake flag is set; otherwise
        // the start comes from the percent.
        if (flag && isUptakeSet())
        {
            currentStorage = initialStorage;
        }
        else
        {
            // For example, an interception value of 4.0 with a capacity factor of 1.5 gives 6.0;
            // 50 percent of that with an initial factor of 1.0 gives a starting storage of 3.0.
            double capacity =
                    getInterceptionMethod().getValue() * storageCapacityScaleFactor;
            double percent = getStorageParameter().getParams().value();
            currentStorage =
                    (0.01 * percent) * capacity * initialStorageScaleFactor;
        }
    }

    @Override
    public int getStepIndex(TimeStep timeStep)
    {
        // Lets both strategies adapt to the step length before any loss or routing is computed;
        // the result is always 0.
        getCropCoefficientMethod().applyRate(timeStep);
        getInterceptionMethod().applyUnits(timeStep);
        return 0;
    }

    @Override
    public double computeLoss(TimeStep timeStep)
    {
        Element2 element = getHydrologicModel();
        // The potential ET comes from the met series for this element's hydrologic model. The same
        // raw value is passed to the parent subbasin when one is set.
        double evap = getMetSeries().getEvapMethod().getEtValue(element, timeStep);
        if (isParentSet())
        {
            getParentSubbasin().setEvapValue(evap);
        }

        // Scaled by the crop coefficient for the step; for example, an ET of 0.2 with a
        // coefficient of 0.8 gives 0.16, which is stored and returned.
        double et = getCropCoefficientMethod().computeRate(timeStep) * evap;
        setPotentialEt(et);
        return et;
    }

    @Override
    public int routeWater(double et, double precip, double rate)
    {
        double calculatedET = 0.0;
        double simultEvap = 0.0;
        double ovrFlow = 0.0;
        double remainderET = 0.0;

        // Capacity here is the unscaled interception value. With zero or negative capacity, all
        // precipitation goes straight to excess instead of storage.
        final double capacity = getCapacity();
        if (precip > 0.0)
        {
            if (capacity > 0.0)
            {
                currentStorage += precip;
            }
            else
            {
                ovrFlow = precip;
            }
        }

        // ET is removed when no override is set, or when simultaneous precipitation and ET are
        // allowed. Demand beyond the storage is kept as remainderET; for example, storage 0.3 with
        // rate 0.5 removes 0.3 and leaves 0.2.
        if (!getOverrideSet() || getAllowSimultaneousPrecipEt())
        {
            if (rate > 0.0)
            {
                if (currentStorage > rate)
                {
                    calculatedET = rate;
                    currentStorage -= rate;
                    remainderET = 0.0;
                }
                else
                {
                    calculatedET = currentStorage;
                    currentStorage = 0.0;
                    remainderET = rate - calculatedET;
                }
            }
        }

        // The ET taken from the canopy and the unmet demand are recorded for routeInflow and other
        // callers; routeInflow adds to the first value.
        setPreviousStorage(calculatedET + simultEvap);
        setStorageTotal(remainderET);

        // The spill is checked after ET is removed. For example, capacity 5, storage 2,
        // precipitation 4 and rate 1 give 5 with no excess; with no ET the storage would be 6 and
        // 1 would spill.
        if (capacity > 0.0)
        {
            if (currentStorage > capacity)
            {
                ovrFlow = currentStorage - capacity;
                currentStorage = capacity;
            }
        }

        setExcess(ovrFlow);
        return 0;
    }

    @Override
    public int routeInflow(double rate, double precip)
    {
        double etCalculated;
        double etRemainder = 0.0;
        // Starts from the amount routeWater recorded and adds the uptake computed from precip. The
        // part of precip that the uptake does not take becomes the new remainder.
        final double storage = getPreviousStorage();

        if (!getOverrideSet() || getAllowSimultaneousPrecipEt())
        {
            etCalculated = getUptakeMethod().computeRate(precip);
            etRemainder = precip - etCalculated;
        }
        else
        {
            etCalculated = 0.0;
        }

        setPreviousStorage(storage + etCalculated);
        setStorageTotal(etRemainder);

        return 0;
    }

    @Override
    public double limitInfiltration(double rate, double outflow)
    {
        // Returns rate unchanged unless there is outflow and room left in storage. For example,
        // capacity 5, storage 3 and outflow 4 give (5 - 3) / 4 = 0.5.
        double newOutflow = rate;
        if (outflow > 0.0)
        {
            final double capacity = getCapacity();
            double delta = capacity - currentStorage;
            if (delta > 0.0)
            {
                newOutflow = delta / outflow;
            }
        }
        return newOutflow;
    }

    public double getCapacity()
    {
        // Returns the raw interception value; the storage capacity scale factor is applied only in
        // computeCanopyStorage.
        return getInterceptionMethod().getValue();
    }

    @Override
    public double limitOutflow(double stepOutflow, double inflow)
    {
        double remainingCapacity = stepOutflow;
        // Storage is used as a limit only when inflow is positive and storage exceeds 0.00254. For
        // example, storage 2, inflow 4 and stepOutflow 1 give min(0.5, 1) = 0.5, and the result is
        // then capped by the uptake strategy.
        if ((inflow > 0.0) && (currentStorage > 0.00254))
        {
            remainingCapacity = Math.min(currentStorage / inflow, remainingCapacity);
        }
        return Math.min(getUptakeMethod().computeUptake(stepOutflow, inflow), remainingCapacity);
    }

    @Override
    protected void propagateParameter(final Parameter<?> parameter)
    {
        super.notifyParameter(parameter);
        List<?> listeners = getListeners();
        // The value is copied once before the loop, so every listener gets the same copy. An owner
        // that is not a CanopyParameter3 fails at the cast below.
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        CanopyParameter3 kind = (CanopyParameter3) parameter.getOwner();
        listeners.stream()
                .filter(CanopyListener.class::isInstance)
                .map(CanopyListener.class::cast)
                .forEach(l ->
                {
                    switch (kind)
                    {
                        case INITIAL_STORAGE:
                            l.initialStorageChanged(value);
                            break;
                        case INITIAL_STORAGE_SF:
                        case STORAGE_CAPACITY_SF:
                        default:
                            break;
                    }
                });
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble hd)
    {
        // Returns 1 when a canopy parameter was applied and 0 when the owner is of another type;
        // UNDEFINED throws.
        int status = 0;
        if (parameter.getOwner() instanceof CanopyParameter3)
        {
            CanopyParameter3 type = (CanopyParameter3) parameter.getOwner();
            switch (type)
            {
                case INITIAL_STORAGE:
                    applyValue(hd);
                    status += 1;
                    break;
                case INITIAL_STORAGE_SF:
                    setInitialStorageScaleFactor(hd.value());
                    status += 1;
                    break;
                case STORAGE_CAPACITY_SF:
                    setStorageCapacityScaleFactor(hd.value());
                    status += 1;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return status;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter)
    {
        // Only INITIAL_STORAGE can be read here; scale factors and UNDEFINED throw. A parameter of
        // another type gets an empty ParameterValue.
        ParameterValue value = new ParameterValue();
        if (parameter.getOwner() instanceof CanopyParameter3)
        {
            CanopyParameter3 type = (CanopyParameter3) parameter.getOwner();
            switch (type)
            {
                case INITIAL_STORAGE:
                    value = getInitialStorage();
                    break;
                case INITIAL_STORAGE_SF:
                case STORAGE_CAPACITY_SF:
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return value;
    }

    @Override
    public ParameterOwner transform(ModelParameter key)
    {
        // This element handles every CanopyParameter3 key; any other key gives null.
        CanopyElement owner = null;
        if (key.getOwner() instanceof CanopyParameter3)
        {
            owner = this;
        }
        return owner;
    }

    @Override
    public List<ModelParameter> getTimeSeriesKeys()
    {
        // The lists returned by this method and the three after it are each newly built and hold
        // only the initial storage parameter.
        List<ModelParameter> list = new ArrayList<>();
        list.add(getStorageParameter());
        return list;
    }

    @Override
    public List<ModelParameter> getOutputSeries()
    {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getStorageParameter());
        return list;
    }

    @Override
    public List<Parameter<?>> getInputSeries()
    {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(getStorageParameter());
        return list;
    }

    @Override
    public List<ModelParameter> getTimeSeriesParams()
    {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getStorageParameter());
        return list;
    }

    @Override
    public ParameterBounds getParameterFormat(ModelParameter key)
    {
        // The value is read first, so a scale-factor key throws inside getParameterValue before
        // this switch is reached.
        ParameterValue parameterValue = getParameterValue(key);
        ParameterBounds bounds = new ParameterBounds(parameterValue);
        if (key.getOwner() instanceof CanopyParameter3)
        {
            CanopyParameter3 type = (CanopyParameter3) key.getOwner();
            switch (type)
            {
                case INITIAL_STORAGE:
                    bounds.setPrimaryValue(0.001, 3);
                    break;
                case INITIAL_STORAGE_SF:
                case STORAGE_CAPACITY_SF:
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return bounds;
    }

    @Override
    public List<ModelParameter> getSubbasinSeries()
    {
        // The two scale factors are looked up through getParameter with the CanopyParameter2 keys,
        // not the CanopyParameter3 ones.
        List<ModelParameter> list = new ArrayList<>();
        list.add(getParameter(CanopyParameter2.INITIAL_STORAGE_SF));
        list.add(getParameter(CanopyParameter2.STORAGE_CAPACITY_SF));
        return list;
    }

    public static Parameter<?> createParameter(final String name, int option)
    {
        // Names are compared case-insensitively with each registered parameter's type name. A
        // match returns a new ModelParameter built with the given option; no match throws.
        for (Parameter<?> parameter : PARAMETERS)
        {
            if (parameter.getTypeName().equalsIgnoreCase(name) && (parameter instanceof ModelParameter))
            {
                return new ModelParameter((ModelParameter) parameter, option);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid DynamicCanopy parameter");
    }

    @Override
    public void setDataSource(DataSource2 source)
    {
        // The superclass gets the source first, then each strategy.
        super.setDataSource(source);
        getCropCoefficientMethod().handleData(source);
        getInterceptionMethod().configureDataSet(source);
    }

    @Override
    public int validateTextChange(String parameterName, String value, GageType type)
    {
        // Each of these four validate methods adds up the statuses of the superclass and both
        // strategies, so one nonzero part makes the total nonzero.
        int status = super.validateTextChange(parameterName, value, type);

        status += getCropCoefficientMethod().readSeriesPair(parameterName, value, type);
        status += getInterceptionMethod().validateTextChange(parameterName, value, type);
        return status;
    }

    @Override
    public int validateText(String parameterName, GageType type)
    {
        int status = super.validateText(parameterName, type);

        status += getCropCoefficientMethod().readSeries(parameterName, type);
        status += getInterceptionMethod().validateText(parameterName, type);
        return status;
    }

    @Override
    public int validateDataTextChange(String parameterName, String value, DataType type)
    {
        int status = super.validateDataTextChange(parameterName, value, type);

        status += getCropCoefficientMethod().readTablePair(parameterName, value, type);
        status += getInterceptionMethod().validateDataTextChange(parameterName, value, type);
        return status;
    }

    @Override
    public int validateDataText(String parameterName, DataType type)
    {
        int status = super.validateDataText(parameterName, type);

        status += getCropCoefficientMethod().readTable(parameterName, type);
        status += getInterceptionMethod().validateDataText(parameterName, type);

        return status;
    }

    // Forms the canopy editors and the evapotranspiration support call

    public InterceptionCapacityMethod getStorageMethod()
    {
        // These aliases have no logic of their own; they call the locked getters or the setters
        // above.
        return getInterceptionMethod();
    }

    public InterceptionCapacityMethod getInterceptionModel()
    {
        return getInterceptionMethod();
    }

    public CropCoefficientMethod getCanopyMethod()
    {
        return getCropCoefficientMethod();
    }

    public ParameterValue getCanopyValue()
    {
        return getInitialStorage();
    }

    public int setCanopyValue(String text)
    {
        return applyText(text);
    }

    public int setInitialStorageFromText(String text)
    {
        return applyText(text);
    }

    public int setInitialStorage(HecDouble value)
    {
        return applyValue(value);
    }

    public int setValue(HecDouble value)
    {
        return applyValue(value);
    }

    public void setStorageType(InterceptionCapacityType type)
    {
        setInterceptionType(type);
    }

    public void setInterceptionCapacityType(InterceptionCapacityType type)
    {
        setInterceptionType(type);
    }

    public void setCapacityType(InterceptionCapacityType type)
    {
        setInterceptionType(type);
    }
}
