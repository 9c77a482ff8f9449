package hms.model.basin.canopy;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.ValueFilter;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinQuantities;
import hms.model.basin.ContainerNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.LossMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.grid.DataType;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for canopy methods. It owns the plant uptake object, the listener list and four output
 * series per canopy. The canopy number (1, 2 or other) selects labels and output names.
 */
@JsonPropertyOrder( "method" )
@JsonInclude( value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
public abstract class Canopy implements ParameterOwner {

    private Subbasin basin;      // owning subbasin
    protected int canopyNumber; // 1 or two

    protected boolean fixedStorage; // if true storage capacity will be fixed

    private boolean overrideSet;
    private boolean allowSimultaneousPrecipEt;

    protected double currentStorage;
    protected double excess, previousStorage, potentialEt, savedStorage, storageCheckpoint;

    protected BasinSimulation simulation = null;
    private final List<BasinChild> listeners;
    protected boolean suspended = false;
    CanopyBase accumulator;
    ReentrantLock lock;
    private boolean parentSet;
    private BasinBase parentSubbasin;

    @JsonUnwrapped
    private PlantUptake uptakeMethod;        // How to remove water due to ET (plant uptake of water)
    private boolean uptakeMethodSet; // if plant uptake method has been set
    private SimulationTimeSeries potentialEtSeries, canopyEtSeries, storageSeries, excessSeries;
    private double storageTotal, accumulatedExcess, accumulatedEt, accumulatedStorageTotal, substepPotentialEt;
    private CanopyMethod uptakeMethodSetting;
    private boolean resetFlag, allowUpdate;
    private boolean enabled;

    /**
     * The uptake object is created as NONE, but uptakeMethodSet stays false. This lets
     * setUptakeMethodType still pick a type from the loss method later.
     */
    public Canopy(Subbasin basin) {
        this.basin = basin;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        parentSet = false;
        parentSubbasin = null;
        canopyNumber = 0;
        fixedStorage = false;
        allowSimultaneousPrecipEt = false;
        resetFlag = false;
        allowUpdate = true;
        uptakeMethodSetting = CanopyMethod.UNSPECIFIED;
        createUptakeMethod(UptakeMethod.NONE);
        uptakeMethodSet = false;
    }

    /**
     * Copies settings and the uptake object but not storage state, listeners or the parent. The
     * copied uptake counts as explicitly set, so the loss method will not replace it.
     */
    public Canopy(Canopy other, Subbasin basin) {
        this.basin = basin;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
        parentSet = false;
        canopyNumber = other.canopyNumber;
        fixedStorage = other.fixedStorage;
        allowSimultaneousPrecipEt = other.allowSimultaneousPrecipEt;
        resetFlag = false;
        allowUpdate = true;
        uptakeMethodSetting = CanopyMethod.UNSPECIFIED;
        if (other.getUptakeMethod() != null) {
            uptakeMethod = copyUptakeMethod(other.getUptakeMethod());
            uptakeMethodSet = true;
        } else {
            createUptakeMethod(UptakeMethod.NONE);
            uptakeMethodSet = false;
        }
    }

    public abstract void reset();

    /**
     * Returns a snapshot so callers can iterate while other threads add or remove listeners.
     */
    protected List<BasinChild> getListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    protected boolean isParentSet() {
        return this.parentSet;
    }

    protected void setParentSubbasin(BasinBase parentSubbasin) {
        this.parentSubbasin = parentSubbasin;
        this.parentSet = (this.parentSubbasin != null);
    }

    protected BasinBase getParentSubbasin() {
        return this.parentSubbasin;
    }

    /**
     * When a parent subbasin is set, the model comes from the parent instead of the owning
     * subbasin.
     */
    protected Element2 getHydrologicModel(){
        if (this.isParentSet() ) {
            return getParentSubbasin().getLocation();
        }
        return getSubbasin().getMetComponent().getHydrologicModel();
    }


    /**
     * Detaches each listener from a copy so that detach can call removeListener without disturbing
     * iteration. References are then dropped, so later calls that use getSubbasin will fail.
     */
    public void clearListeners() {

        // This size check runs outside the lock; the copy and clear below run inside it.
        if ((this.listeners != null) && (this.listeners.size() > 0)) {
            synchronized (listeners) {
                List<BasinChild> listenersCopy = new ArrayList<>(this.listeners);
                for (BasinChild listener : listenersCopy) {
                    listener.detach();
                }
                this.listeners.clear();
                listenersCopy = null;
            }
        }
        this.basin = null;
        this.parentSubbasin = null;
        this.simulation = null;
        this.accumulator = null;
    }


    @JsonGetter("method")
    public abstract CanopyMethod getMethod();

    @JsonIgnore
    public abstract boolean isActive();

    public void addListener(BasinChild basinChild) {
        synchronized (listeners) {
            listeners.add(basinChild);
        }
    }

    public void removeListener(BasinChild basinChild) {
        synchronized (listeners) {
            listeners.remove(basinChild);
        }
    }

    /**
     * Adds the necessary structures to accumulate data for the Canopy
     */
    public void initAccumulator() {
        accumulator = new CanopyAccumulator(this);
    }

    /**
     * Resets the accumulator for a new time step
     */
    public void resetAccumulator() {
        accumulator.reset();
    }

    /**
     * Accumulates basin quantities.
     *
     * @param quantities an object containing basin quantities
     */
    public void accumulate(BasinQuantities quantities) {
        accumulator.accumulate(quantities);
    }

    /**
     * Stores the accumulated data for a time step.
     *
     * @param timeStep the time step
     */
    public void storeStep(TimeStep timeStep) {
        accumulator.storeStep(timeStep);
    }

    public void accumulateAll(BasinQuantities quantities) {
        accumulator.accumulateAll(quantities);
    }

    public void storeAll(TimeStep timeStep) {
        accumulator.storeAll(timeStep);
    }

    // The forms the subbasin and its grid cell runner call, over the accumulator members above.

    public void initState() {
        initAccumulator();
    }

    /**
     * The subbasin's end of a run (and the cells' start): the result series take the output unit
     * system, as the surface's and loss's updateState do; see updateTimeStep.
     */
    public void updateState() {
        updateTimeStep();
    }

    public void applyTimeStep(TimeStep timeStep) {
        onTimeStep(timeStep);
    }

    public void registerElement(BasinBase element) {
        accumulate(element);
    }

    public void finishTimeStep(TimeStep timeStep) {
        storeStep(timeStep);
    }

    public void removeElement(BasinBase element) {
        accumulateAll(element);
    }

    public void removeTimeStep(TimeStep timeStep) {
        storeAll(timeStep);
    }

    // The forms the elevation bands of a subbasin (BasinElementSet, BasinElement) call, over the
    // members above: at the start of a step every band adds its states, which are stored at the
    // step; after the bands compute, their outflow is summed (accumulate) and stored
    // (finishTimeStep).

    public void beginStep(TimeStep timeStep) {
        onTimeStep(timeStep);
    }

    public void addElement(BasinQuantities band) {
        accumulateAll(band);
    }

    public void endPreparation(TimeStep timeStep) {
        storeAll(timeStep);
    }

    /** The end of the run: the result series take the output unit system; see updateTimeStep. */
    public void finish() {
        updateTimeStep();
    }

    /** The run is given up: the sums of the bands are dropped; see resetAccumulator. */
    public void terminate() {
        resetAccumulator();
    }

    /** The water the canopy can hold; a method without storage holds none. */
    public double getCapacity() {
        return 0.0;
    }

    protected MetModel getMetSeries() {
        return this.getSubbasin().getMeteorologicModel();
    }

    /**
     * Perform domain-specific validation on a new value for a description field.
     *
     * @param fieldName the name of the field to be changed
     * @param newValue  the value to be assigned
     * @param source    the data source
     * @return a status code indicating whether the overall validation succeeded
     */
    public int validateTextChange(String fieldName, String newValue, GageType source) {
        int valid = 0;
        return valid;
    }

    /**
     * Perform domain-specific validation of a compound description.
     *
     * @param field  the name of the description field upon which the overall text is based.
     * @param source the data source
     * @return a status code indicating whether the overall validation succeeded
     */
    public int validateText(String field, GageType source) {
        int valid = 0;
        return valid;
    }    /**
     * Whether this canopy takes evapotranspiration together with the loss method: a canopy method
     * (not none) over one of the continuous loss methods that draw evapotranspiration from the
     * soil (those the canopy methods accept without a warning).
     */
    public boolean isCompatible(LossMethod lossMethod) {
        if (getMethod() == CanopyMethod.NONE || getMethod() == CanopyMethod.UNSPECIFIED) {
            return false;
        }
        switch (lossMethod) {
            case DEFICIT_CONSTANT:
            case GRIDDED_DEFICIT_CONSTANT:
            case LINEAR_DEFICIT_CONSTANT:
            case SOIL_MOISTURE_ACCOUNT:
            case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            case LAYERED_GREEN_AMPT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets the uptake method type from the loss method, unless it has already been set
     * @return true if uptake type has been changed, otherwise false.
     **/
    public boolean setUptakeMethodType(LossMethod lossMethod) {
        boolean isUptakeSet = false;
        if (!uptakeMethodSet) {
            UptakeMethod uptakeMethod;
            switch (lossMethod) {
                case DEFICIT_CONSTANT:
                case GRIDDED_DEFICIT_CONSTANT:
                    uptakeMethod = UptakeMethod.SIMPLE;
                    break;
                case SOIL_MOISTURE_ACCOUNT:
                case GRIDDED_SOIL_MOISTURE_ACCOUNT:
                    uptakeMethod = UptakeMethod.DEFAULT_TENSION_FACTOR;
                    break;
                default:
                    uptakeMethod = UptakeMethod.NONE;
            }
            isUptakeSet = setUptakeMethod(uptakeMethod);
        }
        return isUptakeSet;
    }

    /**
     * Sets the simulation state for this canopy.
     *
     * @param simulation the master simulation state
     */
    public void setSimulation(BasinSimulation simulation) {
        this.simulation = simulation;
    }

    /**
     * Gets the simulation state for this canopy.
     *
     * @return the master simulation state
     */
    protected BasinSimulation getSimulation() {
        return simulation;
    }


    /**
     * Sets the suspended flag on this canopy. When suspended, change notifications
     * are not sent.
     *
     * @param suspended true is this canopy is suspended
     */
    protected void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public abstract void copyFrom(Canopy canopy);

    public abstract void setDigits(int digits);

    public abstract int readState(String id, List<ParsedLine> list);

    public abstract void computeCanopyStorage(boolean isReset);

    public abstract double computeLoss(TimeStep t);

    public abstract int routeWater(double subBasinExcessWater, double infiltration, double ET);

    public abstract int routeInflow(double precipitation, double potET);

    public abstract double limitInfiltration(double infiltration, double excessWater);

    public PlantUptake getUptakeMethod() {
        lock.lock();
        try {
            return uptakeMethod;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The index is whatever validate() returns on the current uptake object. That object is
     * assumed non-null.
     */
    public int getUptakeMethodIndex() {
        int definitionListIndex = 0;
        definitionListIndex += getUptakeMethod().validate();
        return definitionListIndex;
    }

    /**
     * Returns true whenever the type differs, even if creation reused the object. Listeners are
     * notified only after the lock is released, so their callbacks cannot deadlock against it.
     */
    public boolean setUptakeMethod(UptakeMethod uptakeMethod) {
        boolean changed = false;
        lock.lock();
        try {
            if ( this.uptakeMethod != null && this.uptakeMethod.getUptakeMethod().equals( uptakeMethod ) ) {
                return false;
            }
            this.uptakeMethod = createUptakeMethod( uptakeMethod );
            changed = true;
        } finally {
            lock.unlock();
            if ( changed ) {
                notifyUptake( this.uptakeMethod );
            }
        }
        return true;
    }

    /**
     * An existing object of the same type is kept with its parameters. Otherwise the old one is
     * detached before being replaced. UNSPECIFIED is treated like NONE.
     */
    private PlantUptake createUptakeMethod(UptakeMethod uptakeMethodType) {
        if (uptakeMethod != null) {
            if (uptakeMethod.getUptakeMethod().equals(uptakeMethodType)) {
                return uptakeMethod;
            }
            uptakeMethod.detach();
            uptakeMethod = null;
        }
        switch (uptakeMethodType) {
            case NONE:
                uptakeMethod = new NoUptake(this);
                break;
            case SIMPLE:
                uptakeMethod = new SimpleCanopy2(this);
                break;
            case DEFAULT_TENSION_FACTOR:
                uptakeMethod = new ContinuousDeficitLoss(this);
                break;
            case UNSPECIFIED:
                uptakeMethod = new NoUptake(this);
                break;
            default:
                throw new IllegalArgumentException("Plant uptake method = " + uptakeMethodType);
        }

        return uptakeMethod;
    }

    /**
     * The old uptake object is detached even when the source is null, which leaves uptakeMethod
     * null in that case. UNSPECIFIED is not copyable and throws.
     */
    private PlantUptake copyUptakeMethod(PlantUptake plantUptake) {
        PlantUptake newUptakeMethod = null;
        if (plantUptake != null) {
            UptakeMethod method = plantUptake.getUptakeMethod();
            switch (method) {
                case NONE:
                    newUptakeMethod = new NoUptake((NoUptake) plantUptake, this);
                    break;
                case SIMPLE:
                    newUptakeMethod = new SimpleCanopy2((SimpleCanopy2) plantUptake, this);
                    break;
                case DEFAULT_TENSION_FACTOR:
                    newUptakeMethod = new ContinuousDeficitLoss((ContinuousDeficitLoss) plantUptake, this);
                    break;
                default:
                    throw new IllegalArgumentException("Plant Uptake method: " + method);
            }
        }
        if (uptakeMethod != null) {
            uptakeMethod.detach();
            uptakeMethod = null;
        }
        uptakeMethod = newUptakeMethod;
        return uptakeMethod;
    }

    /**
     * Output unit systems are applied only to a top-level canopy; a canopy with a parent skips
     * this step.
     */
    public void resetParameters() {
        getUptakeMethod().reset();
        if ( !isParentSet() ) {
            int unitSystem = getUnitSystem();
            getExcessSeries().setOutputUnitSystem( unitSystem );
            getExcessSeries().applyOutputUnitSystem( getProject().getSettings().getOutputUnitSystem() );
            getPotentialEtSeries().setOutputUnitSystem( unitSystem );
            getPotentialEtSeries().applyOutputUnitSystem( getProject().getSettings().getOutputUnitSystem() );
            getCanopyEtSeries().setOutputUnitSystem( unitSystem );
            getCanopyEtSeries().applyOutputUnitSystem( getProject().getSettings().getOutputUnitSystem() );
            getStorageSeries().setOutputUnitSystem( unitSystem );
            getStorageSeries().applyOutputUnitSystem( getProject().getSettings().getOutputUnitSystem() );
        }
    }

    /** Whether the element asked for trace output of this canopy. */
    private boolean tracing;

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    /** The climate pairs the subbasin attached (Subbasin.addClimatePairs). */
    private final java.util.List<hms.model.basin.ClimatePairs> climatePairs =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    public void addClimatePairs(hms.model.basin.ClimatePairs pairs) {
        climatePairs.add(pairs);
    }

    public void removeClimatePairs(hms.model.basin.ClimatePairs pairs) {
        climatePairs.remove(pairs);
    }


    /**
     * Readies the canopy before a run; a method with nothing to ready keeps this default.
     */
    public void prepare() {
    }

    public void onTimeStep(TimeStep timeStep) {
    }

    /** The subbasin's start of a step; see onTimeStep. */
    public void prepareStep(TimeStep timeStep) {
        onTimeStep(timeStep);
    }

    public abstract double limitOutflow(double totalInflow, double initialExcess);


    public void saveStorage() {
        savedStorage = currentStorage;
    }

    public void restoreStorage(){
        currentStorage = savedStorage;
    }

    public void checkpointStorage(){ storageCheckpoint = currentStorage;}

    @JsonIgnore
    public boolean isStorageUnchanged(){
        boolean conditionsEqual = false;
        if ( Math.abs(storageCheckpoint-currentStorage)<0.001 ){
            conditionsEqual = true;
        }
        return conditionsEqual;
    }

    public double getExcess() {
        return excess;
    }

    protected void setExcess(double excess) {
        this.excess = excess;
    }

    public void recordStorage( TimeStep t ){
        getStorageSeries().setValue(t,currentStorage);
    }

    public double getPreviousStorage() {
        return previousStorage;
    }

    protected void setPreviousStorage(double previousStorage) {
        this.previousStorage = previousStorage;
    }

    protected void setStorageTotal(double userStorageTotal) {
        this.storageTotal = userStorageTotal;
    }

    public double getStorageTotal() {
         return storageTotal;
    }

    public double getPotentialEt() {
            return potentialEt;
    }

    protected void setPotentialEt(double potentialEt) {
        this.potentialEt = potentialEt;
    }


    /**
     * Lines already used by another reader are skipped. Reading stops after the first
     * PlantUptakeMethod line, so an AllowSimultaneousPrecipEt line after it is not read. Any value
     * other than "Yes" means false.
     */
    public void readParameters(List<ParsedLine> lines) {
        for (ParsedLine pl : lines) {
            if (pl.used) {
                continue;
            }
            if ( pl.key.equalsIgnoreCase("AllowSimultaneousPrecipEt") ) {
                if ( pl.value.equalsIgnoreCase("Yes") ) {
                    setAllowSimultaneousPrecipEt( true );
                } else {
                    setAllowSimultaneousPrecipEt( false );
                }
                pl.used = true;
            } else {
                if ( pl.key.equalsIgnoreCase("PlantUptakeMethod") ) {
                    setUptakeMethod(UptakeMethod.fromString(pl.value));
                    // Marked explicitly, so setUptakeMethodType will not later replace the method
                    // read from the file.
                    uptakeMethodSet = true;
                    pl.used = true;
                    break;
                }
            }
        }
    }

    public synchronized void writeSummary(PrintWriter out) {
        out.println();
        if ( canopyNumber ==1){
            out.println("     Canopy 1: " + getMethod().toString());
        } else {
            if (  canopyNumber ==2){
                out.println("     Canopy 2: " + getMethod().toString());
            } else {
                out.println("     Canopy: " + getMethod().toString());
            }
        }
        if (allowSimultaneousPrecipEt){
            out.println( "     Allow Simultaneous Precip Et: Yes");
        } else{
            out.println( "     Allow Simultaneous Precip Et: No");
        }
        if ( getUptakeMethod() != null ) {
            getUptakeMethod().writeSummary(out);
        }
    }

    /**
     * Node names must match those looked up in getOutputBm for save and load to pair up.
     */
    protected ContainerNode createOutputBm(){
        ContainerNode bmCanopy;
        if ( canopyNumber ==1){
            bmCanopy = new ContainerNode("Canopy1");
        } else {
            if ( canopyNumber ==2){
                bmCanopy = new ContainerNode("Canopy2");
            } else {
                bmCanopy = new ContainerNode("Canopy");
            }
        }
        bmCanopy.setLabel( this.getMethod().toString());
        return bmCanopy;
    }

    protected ContainerNode getOutputBm( TreeNode basinNode ) {
        int canopyNumber = this.getCanopyNumber();
        ContainerNode bmCanopy;
        if ( canopyNumber == 1 ){
            bmCanopy = (ContainerNode) basinNode.getChild( "Canopy1");
        } else if ( canopyNumber == 2){
            bmCanopy = (ContainerNode)  basinNode.getChild("Canopy2");
        } else {
            bmCanopy = (ContainerNode) basinNode.getChild("Canopy");
        }
        return bmCanopy;
    }

    public abstract void saveState(TreeNode basinNode);

    public abstract void loadState(TreeNode basinNode);

    public int writeState(PrintWriter writer){
        if ( canopyNumber ==1){
            writer.println("  Canopy 1: " + getMethod().toString());
        } else {
            if ( canopyNumber ==2){
                writer.println("  Canopy 2: " + getMethod().toString());
            } else {
                writer.println("  Canopy: " + getMethod().toString());
            }
        }
        int errors = 0;
        return errors;
    }

    /**
     * Despite its name, this reports the allowUpdate flag set through onParameterChanged.
     */
    protected boolean isUptakeSet(){
        boolean setUpdate;
        setUpdate = allowUpdate;
        return setUpdate;
    }

    public void setAllowUpdate(boolean allowUpdate) {
        this.allowUpdate = allowUpdate;
    }

    /** Whether the subbasin computes and writes this canopy (a second canopy may be off). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onParameterChanged( ModelParameter p, boolean update ) {
        setAllowUpdate( update );
    }

    protected void setResetFlag( boolean resetFlag ) {
        this.resetFlag = resetFlag;
    }

    protected CanopyMethod getUptakeState()
    {
        return this.uptakeMethodSetting;
    }

    protected void setUptakeState( CanopyMethod uptakeMethodSetting )
    {
        this.uptakeMethodSetting = uptakeMethodSetting;
    }

    /**
     * Sets the time series parameter associated with this canopy
     *
     * @param timeSeries   the time series
     */

    public void setDataSource(DataSource2 timeSeries) {
    }

    /** Adds the data this canopy reads to the subbasin's references; see setDataSource. */
    public void addInputPaths(DataSource2 references) {
        setDataSource(references);
    }

      /**
     * Resets the owning subbasin.
     */
    protected void resetBasin() {
        getSubbasin().reset();
    }

    /**
     * Listeners are notified only on a real change. They receive the new flag through onSimultaneousPrecipEtChanged.
     */
    public void setAllowSimultaneousPrecipEt(boolean allowSimultaneousPrecipEt) {
        if (this.allowSimultaneousPrecipEt == allowSimultaneousPrecipEt) {
            return;
        }
        this.allowSimultaneousPrecipEt = allowSimultaneousPrecipEt;
        notifyEnabled(this.allowSimultaneousPrecipEt);

    }

    @JsonGetter("allowSimultaneousPrecipEt")
    public boolean getAllowSimultaneousPrecipEt() {
        return allowSimultaneousPrecipEt;
    }

    public void setOverrideSet(boolean userOverride) {
        this.overrideSet = userOverride;
    }

    protected boolean getOverrideSet() {
        return overrideSet;
    }

    public void setCanopyNumber(int canopyNumber) {
        this.canopyNumber = canopyNumber;
    }

    public int getCanopyNumber() {
        return canopyNumber;
    }


    public boolean isFixedStorage() {
        return fixedStorage;
    }


    /**
     * The subbasin hears only of actual changes.
     */
    public void setFixedStorage(boolean fixedStorage) {
        if (this.fixedStorage == fixedStorage) {
            return;
        }
        this.fixedStorage = fixedStorage;
        getSubbasin().fireCanopyChanged();
    }

    /**
     * Sets a new double value on a parameter. If the value is unchanged, nothing is
     * set and 0 is returned.
     *
     * @param parameter the parameter to assign
     * @param value     the new value
     * @return 0 if unchanged, otherwise the code returned when setting the value
     */
    protected int applyDoubleParameter(Parameter<ParameterValue> parameter, HecDouble value) {
        int code = 0;
        boolean changed = false;
        lock.lock();
        try {
            ParameterValue originalValue = parameter.getValue();
            HecDouble original = originalValue.getHecDouble();
            // A value with a different precision counts as a change even when it is numerically
            // equal, so a digit-count edit still propagates.
            if ( original.precision() != value.precision() || !original.equals( value ) ) {
                code = originalValue.setHecDouble( value );
                changed = true;
            }
        } finally {
            lock.unlock();
            if ( changed ) {
                // Propagation happens outside the lock because it may notify other objects.
                propagateParameter( parameter );
            }
        }
        return code;
    }
    /**
     * Sets a new string value on a parameter.
     *
     * @param parameter the parameter to assign
     * @param value     the new value
     * @return 0, or -3 if the value could not be converted to a number
     */
    protected int applyStringParameter(Parameter<ParameterValue> parameter, String value) {
        int code = 0;
        boolean changed = false;
        lock.lock();
        try {
            // A non-numeric string returns -3 and leaves changed false, so nothing propagates.
            changed = parameter.parse(value);
        } catch (NumberFormatException x) {
            code = -3;
        } finally {
            lock.unlock();
            if ( changed ) {
                propagateParameter( parameter );
            }
        }
        return code;
    }

    /**
     * Override this for notifying parent of changes if needed
     */
    protected int setParameter(Parameter<ParameterValue> parameter, HecDouble value) {
        return applyDoubleParameter(parameter, value);
    }

    protected int setParameter(Parameter<ParameterValue> parameter, String value) {
        return applyStringParameter(parameter, value);
    }

    protected abstract void propagateParameter( Parameter<?> parameter );

    /**
     * Notifies the subbasin and the listeners that a parameter has changed.
     *
     * @param parameter the changed parameter
     */
    protected void notifyParameter(final Parameter<?> parameter) {
        // Suspension silences both the subbasin and the listener notifications.
        if (suspended) {
            return;
        }
        getSubbasin().notifyParameterChanged( parameter );
        notifyListeners();
    }

    /** Marks the owning subbasin modified, without a change notice. */
    protected void markDirty() {
        getSubbasin().markDirty();
    }

    protected void notifyListeners() {
        if (suspended) {
            return;
        }
        getSubbasin().notifyChanged();
        List<BasinChild> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        for (BasinChild listener : list) {
            listener.onReset();
        }
    }

    /**
     * Listeners are first reset and then handed the new uptake object.
     */
    private void notifyUptake( PlantUptake uptake ) {
        notifyListeners();
        for ( BasinChild listener : getListeners() ) {
            listener.onUptakeMethodChanged( uptake );
        }
    }

    private void notifyEnabled( boolean enabled ) {
        notifyListeners();
        for ( BasinChild listener : getListeners() ) {
            listener.onSimultaneousPrecipEtChanged( enabled );
        }
    }

    public double getCurrentStorage() {
        return currentStorage;
    }

    public int validateDataTextChange(String dataName, String fieldName, DataType newValue) {
        int valid = 0;
        return valid;
    }

    public int validateDataText(String fieldName, DataType type) {
        int valid = 0;
        return valid;
    }

    public int validateParameterTextChange(String dataName, String fieldName, PairedDataType newValue) {
        int valid = 0;
        return valid;
    }

    public int validateParameterText(String fieldName, PairedDataType type) {
        int valid = 0;
        return valid;
    }

    protected void reportError(int code, Object[] values, ErrorLevel level, ErrorDestination destination) {
        getSubbasin().reportError(code, values, level, destination);
    }

    public Subbasin getOwnerElement() {
        return getSubbasin();
    }

    protected void reportMessage(int code, Object[] values, ErrorLevel level, ErrorDestination destination) {
        getSubbasin().reportMessage(code, values, level, destination);
    }

    @JsonIgnore
    public Subbasin getSubbasin() {
        return basin;
    }

    protected Project2 getProject() {
        return getSubbasin().getRun();
    }

    protected int getUnitSystem() {
        return getSubbasin().getUnitSystem();
    }

    abstract public int setParameterValue( Parameter<?> parameter, HecDouble value );

    abstract public ParameterValue getParameterValue( Parameter<?> parameter );

    @Override
    public abstract ParameterOwner transform(ModelParameter parameter);

    @JsonIgnore
    public abstract List<ModelParameter> getTimeSeriesKeys();

    @JsonIgnore
    public abstract List<ModelParameter> getOutputSeries();

    @JsonIgnore
    public abstract List<Parameter<?>> getInputSeries(); // loss uses input for meteorological data

    @JsonIgnore
    public abstract List<ModelParameter> getTimeSeriesParams();

    /**
     * Returns a list of the time series parameters used by a specific model method
     *
     * @param unit the method to retrieve
     * @return the list of parameters
     */
    public List<ModelParameter> getSeriesFor( ModelMethod unit ) {
        List<ModelParameter> list = new ArrayList<>();
        if ( this.getMethod().equals(unit)) {
            list.addAll( getOutputSeries() );
        }
        return list;
    }

    public ParameterBounds getParameterFormat( ModelParameter modelParameter ){
        ParameterValue parameterValue = getParameterValue( modelParameter );
        return new ParameterBounds( parameterValue );
    }

    @JsonIgnore
    public abstract List<ModelParameter> getSubbasinSeries();


    protected ModelParameter createParameter( Descriptor descriptor ) {
        // The default parameter is dimensionless, ranges from 0.01 to 100.0 and uses 3 digits.
        ParameterValue value = new ParameterValue( 0.01, 100.0, 3, UnitDimension.NON_DIMENSIONAL, "", "" );
        return new ModelParameter( descriptor, value );
    }

    /**
     * Each output series is created on first use and converts between MM and IN. Excess and ET are
     * per-cumulative values; storage is an instantaneous value.
     */
    protected  SimulationTimeSeries getExcessSeries() {
        if ( excessSeries==null) {
            double conversionFactor = UnitConversion.getFactor(101, 201);
            excessSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM","IN", conversionFactor));
            excessSeries.setRecordType(SeriesKind.CANOPY_EXCESS);
        }
        return excessSeries;
    }

    protected  SimulationTimeSeries getCanopyEtSeries() {
        if ( canopyEtSeries==null) {
            double conversionFactor = UnitConversion.getFactor(101, 201);
            canopyEtSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM","IN", conversionFactor));
            canopyEtSeries.setRecordType(SeriesKind.CANOPY_ET);
        }
        return canopyEtSeries;
    }

    protected  SimulationTimeSeries getPotentialEtSeries() {
        if ( potentialEtSeries==null) {
            double conversionFactor = UnitConversion.getFactor(101, 201);
            potentialEtSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM","IN", conversionFactor));
            potentialEtSeries.setRecordType(SeriesKind.POTENTIAL_ET);
        }
        return potentialEtSeries;
    }

    public  SimulationTimeSeries getStorageSeries() {
        if ( storageSeries==null) {
            double conversionFactor = UnitConversion.getFactor(101, 201);
            storageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM","IN", conversionFactor));
            storageSeries.setRecordType(SeriesKind.CANOPY_STORAGE);
        }
        return storageSeries;
    }

    public void resetAccumulators(){
        accumulatedExcess = 0;
        accumulatedEt = 0;
        accumulatedStorageTotal = 0;
    }

    /**
     * accumulatedEt is summed from the previous storage, not from an ET value.
     */
    public void accumulate(){
        accumulatedExcess += getExcess();
        accumulatedEt += getPreviousStorage();
        accumulatedStorageTotal += substepPotentialEt;
    }

    /**
     * The potential ET series receives the potential ET handed to the canopy summed over the
     * step's substeps (the method's for the step, whatever the canopy and soil take of it), and
     * the storage series receives the current storage.
     */
    public void storeAccumulated(TimeStep timeStep ){
        getExcessSeries().setValueAfter( timeStep, accumulatedExcess);
        getCanopyEtSeries().setValueAfter( timeStep, accumulatedEt);
        getPotentialEtSeries().setValueAfter( timeStep, accumulatedStorageTotal);
        getStorageSeries().setValueAfter( timeStep, currentStorage);
    }

    public double getAccumulatedEt(){
        return accumulatedEt;
    }

    public double getAccumulatedExcess(){
        return accumulatedExcess;
    }

    public double getAccumulatedPotentialEt(){
        return accumulatedStorageTotal;
    }

    /**
     * For example, B part "Sub1" becomes "Sub1-1" for canopy 1. Other canopy numbers keep the B
     * part as given.
     */
    public void setLocation( String aPart, String bPart, String fPart ) {
        if ( getCanopyNumber() == 1) {
            bPart = bPart.concat("-1");
        } else {
            if ( getCanopyNumber() == 2) {
                bPart = bPart.concat("-2");
            }
        }
        String cPart = DataUtil.getCanopyExcessName();
        getExcessSeries().setLocation(aPart, bPart, cPart, fPart);
        cPart = DataUtil.getCanopyEtName();
        getCanopyEtSeries().setLocation(aPart, bPart, cPart, fPart);
        cPart = DataUtil.getPotentialEtName();
        getPotentialEtSeries().setLocation(aPart, bPart, cPart, fPart);
        cPart = DataUtil.getCanopyStorageName();
        getStorageSeries().setLocation(aPart, bPart, cPart, fPart);
    }

    public void setTimeWindow(final LocalDateTime startTime, final LocalDateTime endTime, final int it) {
        getExcessSeries().setTimeWindow(startTime, endTime, it);
        getCanopyEtSeries().setTimeWindow(startTime, endTime, it);
        getPotentialEtSeries().setTimeWindow(startTime,endTime, it);
        getStorageSeries().setTimeWindow(startTime,endTime, it);
    }

    @JsonIgnore
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> list = new ArrayList<>();

        HmsTimeSeries series = getExcessSeries().getSeries();
        if (series != null) {
            series.setSeriesType(SeriesType.of(SeriesKind.CANOPY_EXCESS) );
            list.add(series);
        }

        series = getPotentialEtSeries().getSeries();
        if (series != null) {
            series.setSeriesType(SeriesType.of(SeriesKind.POTENTIAL_ET) );
            list.add(series);
        }

        series = getCanopyEtSeries().getSeries();
        if (series != null) {
            series.setSeriesType(SeriesType.of(SeriesKind.CANOPY_ET) );
            list.add(series);
        }

        series = getStorageSeries().getSeries();
        if (series != null) {
            series.setSeriesType(SeriesType.of(SeriesKind.CANOPY_STORAGE) );
            list.add(series);
        }

        return list;
    }

    @JsonIgnore
    public List<SeriesType> getTimeSeriesTypes() {
        List<SeriesType> types = new ArrayList<>();
        types.add(SeriesType.of(SeriesKind.CANOPY_EXCESS ));
        types.add(SeriesType.of(SeriesKind.POTENTIAL_ET ));
        types.add(SeriesType.of(SeriesKind.CANOPY_ET ));
        types.add(SeriesType.of(SeriesKind.CANOPY_STORAGE) );
        return types;
    }

    /**
     * Kinds other than the four canopy series return null.
     */
    public SimulationTimeSeries getSeriesOfKind(SeriesKind kind) {
        SimulationTimeSeries series = null;
        switch ( kind ) {
            case CANOPY_EXCESS:
                series = getExcessSeries();
                break;
            case POTENTIAL_ET:
                series = getPotentialEtSeries();
                break;
            case CANOPY_ET:
                series = getCanopyEtSeries();
                break;
            case CANOPY_STORAGE:
                series = getStorageSeries();
                break;
        }
        return series;
    }


    public void updateTimeStep() {
        int unitSystem = getProject().getSettings().getOutputUnitSystem();
        getExcessSeries().applyOutputUnitSystem( unitSystem);
        getCanopyEtSeries().applyOutputUnitSystem( unitSystem);
        getPotentialEtSeries().applyOutputUnitSystem( unitSystem);
        getStorageSeries().applyOutputUnitSystem(unitSystem);
    }

    public int getStepIndex( TimeStep timeStep ) {
        int index = 0;
        return index;
    }

    //-------------------------------------------------------------------------
    // Subbasin API: the forms the owning subbasin calls
    //-------------------------------------------------------------------------

    /**
     * The copy takes the base's options as the copy constructor does (simultaneous precipitation
     * and ET, the plant uptake method), then the method's parameters (copyFrom).
     */
    public void copyParameters(Canopy canopy) {
        setAllowSimultaneousPrecipEt(canopy.getAllowSimultaneousPrecipEt());
        setUptakeMethod(canopy.getUptakeMethod().getUptakeMethod());
        copyFrom(canopy);
    }

    public int read(String id, List<ParsedLine> list) {
        return readState(id, list);
    }

    // The forms the elevation bands call (BasinElement), over the members above.

    public void storeSeries(String aPart, String bPart, String fPart) {
        setLocation(aPart, bPart, fPart);
    }

    public void updateTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        setTimeWindow(startTime, endTime, interval);
    }

    public void addTimeStep(TimeStep timeStep) {
        onTimeStep(timeStep);
    }

    public void finishSubstep() {
        accumulate();
    }

    public int load(String id, List<ParsedLine> list) {
        return read(id, list);
    }

    public void printSummary(PrintWriter out) {
        writeSummary(out);
    }

    /** The water held in the canopy now. */
    public double getStorage() {
        return getCurrentStorage();
    }

    public void applyParameter(ModelParameter parameter, boolean update) {
        onParameterChanged(parameter, update);
    }

    public int applyValue(Parameter<?> parameter, HecDouble value) {
        return setParameterValue(parameter, value);
    }

    @JsonIgnore
    public boolean isGridded() {
        return getMethod().equals(CanopyMethod.GRIDDED_SIMPLE);
    }

    /**
     * The series-valued parameters follow the new time interval, in minutes.
     */
    public void setTimeInterval(int minutes) {
        for (Parameter<?> parameter : getInputSeries()) {
            if (parameter instanceof ModelParameter) {
                ((ModelParameter) parameter).setTimeInterval(minutes);
            }
        }
    }

    public int renameGage(String oldName, String newName, GageType type) {
        return validateTextChange(oldName, newName, type);
    }

    public int removeGage(String name, GageType type) {
        return validateText(name, type);
    }

    public int renameGrid(String oldName, String newName, DataType type) {
        return validateDataTextChange(oldName, newName, type);
    }

    public int removeGrid(String name, DataType type) {
        return validateDataText(name, type);
    }

    public int renamePairedData(String oldName, String newName, PairedDataType type) {
        return validateParameterTextChange(oldName, newName, type);
    }

    public int removePairedData(String name, PairedDataType type) {
        return validateParameterText(name, type);
    }

    public ParameterValue getParameter(Parameter<?> parameter) {
        return getParameterValue(parameter);
    }

    @JsonIgnore
    public List<Parameter<?>> getParameters() {
        return getInputSeries();
    }

    public List<ModelParameter> getParameters(ModelMethod unit) {
        return getSeriesFor(unit);
    }

    public ParameterBounds getPicker(ModelParameter modelParameter) {
        return getParameterFormat(modelParameter);
    }

    /** The scale factors a forecast adjusts. */
    @JsonIgnore
    public List<ModelParameter> getForecastParameters() {
        return getSubbasinSeries();
    }

    @JsonIgnore
    public List<ModelParameter> getPrimaryParameters() {
        return getTimeSeriesKeys();
    }

    public void parameterize(ModelParameter p, boolean update) {
        onParameterChanged(p, update);
    }

    @JsonIgnore
    public Subbasin getBasin() {
        return getSubbasin();
    }
    @JsonIgnore
    public PlantUptake getPlantUptake() {
        return getUptakeMethod();
    }

    public boolean setPlantUptakeMethod(UptakeMethod uptakeMethod) {
        return setUptakeMethod(uptakeMethod);
    }

    @JsonIgnore
    public boolean isSimultaneous() {
        return getAllowSimultaneousPrecipEt();
    }

    public void setSimultaneous(boolean allow) {
        setAllowSimultaneousPrecipEt(allow);
    }

    @JsonIgnore
    public Subbasin getBasinElement() {
        return getSubbasin();
    }

    @JsonIgnore
    public Subbasin getOwner() {
        return getSubbasin();
    }
    /** The number of problems found in the canopy data; see getUptakeMethodIndex. */
    public int validate() {
        return getUptakeMethodIndex();
    }
    /** A new parameter of the given kind, such as a scale factor; see createParameter. */
    protected ModelParameter getParameter(Descriptor descriptor) {
        return createParameter(descriptor);
    }
    @JsonIgnore
    public Subbasin getElement() {
        return getSubbasin();
    }

    /** A parameter of a part of this canopy changed; see notifyParameter. */
    protected void parameterChanged(final Parameter<?> parameter) {
        notifyParameter(parameter);
    }
    /** Takes the model from the given parent subbasin; see getHydrologicModel. */
    protected void setBasin(BasinBase parent) {
        setParentSubbasin(parent);
    }

    public void release() {
        clearListeners();
    }

    // The forms BasinSolver calls on the canopy bound in its flow slot (settled in WAVE.md), over
    // the members above: the loss is attached, each step takes the step's potential ET, each pass
    // routes the precipitation and the ET through the canopy and then the plant uptake of the ET
    // left after the surface, and the substep is limited by the times to drain and to fill.

    public void attachKinetics(BasinSimulation kinetics) {
        setSimulation(kinetics);
    }

    public void loadInputs(TimeStep timeStep) {
        onTimeStep(timeStep);
    }

    /** Precipitation falls in the step: ET is then taken only when both may occur together. */
    public void setFlowActive(boolean precipitating) {
        setOverrideSet(precipitating);
    }

    /** The potential ET of the step; see computeLoss. */
    public double computeRate(TimeStep timeStep) {
        return computeLoss(timeStep);
    }

    public int computeFlow(double timestep, double precipitation, double evaporation) {
        substepPotentialEt = evaporation;
        return routeWater(timestep, precipitation, evaporation);
    }

    /** Plant uptake of the ET the surface left; see routeInflow. */
    public int applyLimit(double timestep, double remainingEt) {
        return routeInflow(timestep, remainingEt);
    }

    /** The time the canopy storage lasts at the given ET rate, at most the step. */
    public double getFlowLimit(double timeStep, double rate) {
        return limitOutflow(timeStep, rate);
    }

    /** The time the canopy takes to fill at the given precipitation rate, at most the step. */
    public double getSedimentLimit(double timeStep, double rate) {
        return limitInfiltration(timeStep, rate);
    }

    public void accumulateOutputs(TimeStep timeStep) {
        storeAccumulated(timeStep);
    }

    /**
     * The subbasin's compute of the canopy for the step it is computing. The step was solved and
     * stored before this call, by BasinSolver on a lumped subbasin (accumulateOutputs) or from the
     * bands (finishTimeStep), so the base has no step work left; a method with work after the
     * stored step overrides this. The canopy has no forecast series, the flag changes nothing.
     */
    public void compute(boolean forecast) {
    }

    /**
     * The canopy's step on a gridded subbasin: the canopy states of the subbasin's cells are
     * summed and stored for the step, as the grid cell runner does for every component.
     *
     * @return 0
     */
    public int computeCells(TimeStep timeStep) {
        applyTimeStep(timeStep);
        updateState();
        for (BasinBase cell : getSubbasin().getGridCells().getElementList()) {
            registerElement(cell);
        }
        finishTimeStep(timeStep);
        return 0;
    }

}
