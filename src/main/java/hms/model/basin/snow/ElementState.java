package hms.model.basin.snow;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.geo.MathUtil;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.data.DataSource2;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.TimeWindow;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Snow state attached to one subbasin. Change notifications go to the subbasin and to registered
 * EnergyBudgetHelper listeners, and are skipped while suppressed.
 */
public abstract class ElementState {

    private final Subbasin basin;
    private final List<EnergyBudgetHelper> listeners;
    protected final ReentrantLock lock;
    protected SnowComponentBase handler;

    private ElementCore core;
    private boolean suppressed;
    MathUtil calendar;

    public ElementState(Subbasin basin) {
        this.basin = basin;
        core = new ElementCore(this, basin);
        listeners = new ArrayList<>();
        suppressed = false;
        lock = new ReentrantLock();
    }

    /**
     * The original is not read here. Listeners, core and flags start out fresh, as in the other
     * constructor.
     */
    public ElementState(ElementState original, Subbasin basin) {
        this.basin = basin;
        core = new ElementCore(this, basin);
        listeners = new ArrayList<>();
        suppressed = false;
        lock = new ReentrantLock();
    }

    /**
     * Detaching works from a snapshot, so a listener may call removeListener while being detached.
     * Calling this a second time skips the core step because core is then null.
     */
    public void dispose() {
        if (core != null) {
            core.dispose();
            core = null;
        }

        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper l : list) {
            l.detach();
        }
        listeners.clear();

    }

    public void addListener(EnergyBudgetHelper l) {
        synchronized(this.listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(EnergyBudgetHelper l) {
        synchronized(this.listeners) {
            listeners.remove(l);
        }
    }

    // SUBCLASS RESPONSIBILITIES
    public abstract SnowMethod getElementType();

    public abstract boolean isActive();
    public abstract boolean isValid();
    public abstract SimulationTimeSeries getOutputSeries();
    public abstract SimulationTimeSeries getInputSeries();
    public abstract int getLength();

    public Subbasin getBasin() {
        return this.basin;
    }

    /** Where the snow method's messages go: its subbasin. */
    public MessageLog getErrorHandler() {
        return getBasin();
    }

    protected void report(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        getBasin().report(code, args, level, dest);
    }

    protected void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        report(code, args, level, dest);
    }

    protected void reportMessage(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        report(code, args, level, dest);
    }

    public String getName() {
        return this.getBasin().getName();
    }

    public int getIndex() {
        return basin.getIndex();
    }

    protected Project2 getProject() {
        return getBasin().getRun();
    }

    protected MetModel getMetModel() {
        return getProject().getMeteorology();
    }

    protected void logMessage(
            int messageNumber, Object[] args, ErrorLevel level,
            ErrorDestination destination) {
        this.getBasin().logMessage(messageNumber, args, level, destination);
    }

    public abstract int setNumericValue(
            Parameter<?> parameter, HecDouble value);

    public abstract ParameterValue getValueOf(Parameter<?> parameter);

    @JsonIgnore
    public List<ModelParameter> getModelParameters() {
        return Collections.emptyList();
    }

    @JsonIgnore
    public List<ModelParameter> getDependentParameters() {
        return Collections.emptyList();
    }

    @JsonIgnore
    public List<Parameter<?>> getParameters() {
        return Collections.emptyList();
    }

    @JsonIgnore
    public List<ModelParameter> getSourceParameters() {
        return Collections.emptyList();
    }

    public abstract List<HmsTimeSeries> getTimeSeries();

    public abstract List<SeriesType> getDataSets();

    public abstract int size();

    public abstract void refresh();

    public abstract void applyWithFlag(TimeStep time, boolean flag);

    public abstract void applyChange(TimeStep tstep);

    public abstract void reset();

    /**
     * The handler must have been assigned by a subclass before any of these handler calls.
     */
    public void clearHandler() {
        this.handler.clearAll();
    }

    public void addBasinItem(BasinQuantities quantity) {
        this.handler.addItem(quantity);
    }

    public void addElementChange(TimeStep step) {
        this.handler.addChange(step);

    }

    public void removeBasinItem(BasinQuantities quantity) {
        this.handler.removeItem(quantity);
    }

    public void removeElementChange(TimeStep step) {
        this.handler.removeChange(step);
    }

    // The forms the subbasin's elevation band set calls in each step, on the handler calls above.

    /** A step starts: the handler's sums are emptied. */
    public void beginStep(TimeStep step) {
        addElementChange(step);
    }

    public void resetAccumulation() {
        clearHandler();
    }

    public void addElement(BasinQuantities element) {
        addBasinItem(element);
    }

    /** Every band is in: the state series are cleared at the step before the bands add to them. */
    public void endPreparation(TimeStep step) {
        applyChange(step);
    }

    /** A band is computed: its results join the handler's sums. */
    public void accumulate(BasinQuantities element) {
        removeBasinItem(element);
    }

    public void finalizeStep(TimeStep step) {
        removeElementChange(step);
    }

    /** The step is done: methods with cells gather the cells' values into their own series. */
    public void computeOutputs(TimeStep step) {
    }

    /** The run has ended (the band set's finishRun): the method's series are brought up to date and finished. */
    public void finish() {
        refresh();
        terminate();
    }

    /** The run has ended: the output series are finished. */
    public void terminate() {
        getLength();
    }

    public abstract void assignValue(TimeStep step,
            SpatialVariable variable, int elevation);

    public abstract void assignText(String tag, String ts, String value);

    public abstract void setPeriod(LocalDateTime firstDate, LocalDateTime lastDate, int increment);

    public abstract void loadData(List<ParsedLine> lines);

    public abstract void setIndex(int index);

    public abstract void writeReport(PrintWriter stream);

    public void onBasinEvent(SubbasinCellSet subbasin) {
    }

    public int collectValues(List<BasinElement> subbasins, TimeStep tstep) {
        return 0;
    }

    public int validate(String tag, String ts, TimeWindow dateTime) {
        return 0;
    }

    /**
     * Renames references to paired data; the base holds none, so nothing is renamed.
     *
     * @return the number of references renamed
     */
    public int validate(String oldName, String newName, PairedDataType type) {
        return 0;
    }

    /** The parameter value of the method, in the form the subbasin asks for it. */
    public ParameterValue getParameter(Parameter<?> parameter) {
        return getValueOf(parameter);
    }

    /**
     * Passes an empty time-series name to validate.
     */
    public int validateWithDefault(String tag, TimeWindow dateTime) {
        return validate(tag, "", dateTime);
    }

    public void onUpdate(DataSource2 source) {

    }

    // The forms the subbasin, the element sets and the editors use for the members above.

    /** The snow water equivalent series, which is the method's input series. */
    public SimulationTimeSeries getSweSeries() {
        return getInputSeries();
    }

    public boolean isGridded() {
        return getElementType().isGridded();
    }

    /** Banded methods hold their elevation bands themselves. */
    public boolean isElevationBanded() {
        return this instanceof ElevationBandContainer;
    }

    public boolean hasElevationBands() {
        return isElevationBanded();
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        setPeriod(start, end, interval);
    }

    /**
     * @return the number of errors found
     */
    public int validate() {
        return size();
    }

    public SnowMethod getMethod() {
        return getElementType();
    }

    /** Sets the time interval, minutes, of each of the method's model parameters. */
    public void setTimeInterval(int minutes) {
        for (Parameter<?> parameter : getParameters()) {
            if (parameter instanceof ModelParameter) {
                ((ModelParameter) parameter).setTimeInterval(minutes);
            }
        }
    }

    /** At the end of a run the series take the display units again; see refresh. */
    public void updateState() {
        refresh();
    }

    public void addInputPaths(DataSource2 source) {
        onUpdate(source);
    }

    /**
     * Renames references to grid data; the base holds none, so nothing is renamed.
     *
     * @return the number of references renamed
     */
    public int renameGrid(String oldName, String newName, DataType type) {
        return 0;
    }

    /**
     * Removes references to grid data; the base holds none, so nothing is removed.
     *
     * @return the number of references removed
     */
    public int removeGrid(String name, DataType type) {
        return 0;
    }

    @JsonIgnore
    public List<ModelParameter> getCategoryParameters() {
        return getModelParameters();
    }

    @JsonIgnore
    public List<ModelParameter> getForecastParameters() {
        return getDependentParameters();
    }

    /** The subbasin runner hands each cell over as it is set up for a step. */
    public void registerElement(BasinBase element) {
        addBasinItem(element);
    }

    public void removeElement(BasinBase element) {
        removeBasinItem(element);
    }

    public SnowMethod getSnowMethod() {
        return getElementType();
    }

    public Subbasin getSubbasin() {
        return getBasin();
    }

    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return getValueOf(parameter);
    }

    public ParameterValue getParameterData(Parameter<?> parameter) {
        return getValueOf(parameter);
    }

    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        return setNumericValue(parameter, value);
    }

    public int setParameter(Parameter<?> parameter, HecDouble value) {
        return setNumericValue(parameter, value);
    }

    /** The element that owns this snow method: its subbasin. */
    public Subbasin getModel() {
        return getBasin();
    }

    /** The simulation run the subbasin computes in. */
    public Project2 getSimulation() {
        return getBasin().getSimulation();
    }

    public String getElementName() {
        return getName();
    }

    /** The unit system results are shown in: that of the subbasin's basin model. */
    public int getDisplayUnitSystem() {
        return getBasin().getUnitSystem();
    }

    /** Decimal places of the subbasin's parameters. */
    public int getDecimalPlaces() {
        return getBasin().getPrecision();
    }

    /** The decimal places the band parameters are built with: those of the subbasin. */
    public int getBandCount() {
        return getDecimalPlaces();
    }

    public int computeStep(List<BasinElement> elements, TimeStep step) {
        return collectValues(elements, step);
    }

    public void writeSpatialVariable(TimeStep time, SpatialVariable variable, int index) {
        assignValue(time, variable, index);
    }

    /**
     * This does nothing when no calendar is set. Otherwise resetDay runs only for days of year (1
     * to 366) that the calendar marks.
     */
    public void applyDayOfYear(TimeStep time) {
        int doy = time.getDateTime().getDayOfYear();
        if (calendar != null && calendar.hasSolarShadingDay(doy)) {
            resetDay(doy);
        }
    }

    void resetDay(int doy) {
    }

    protected void notifyChanged() {
        notifyListeners();
    }

    protected void setSuppressed(boolean flag) {
        this.suppressed = flag;

    }

    protected int setParameterFromText(ModelParameter parameter, String text) {
        return updateText(parameter, text);
    }

    protected int storeParameterValue(ModelParameter parameter, HecDouble value) {
        return updateNumeric(parameter, value);
    }

    /** Notifications are suppressed while the method's values are being loaded. */
    protected void setLoading(boolean loading) {
        setSuppressed(loading);
    }

    protected void setInitializing(boolean initializing) {
        setSuppressed(initializing);
    }

    /**
     * Returns a snapshot taken under the list monitor. Callbacks can then add or remove listeners
     * without disturbing the iteration.
     */
    protected List<EnergyBudgetHelper> getListenersCopy() {
        List<EnergyBudgetHelper> list = new ArrayList<>();
        synchronized (listeners) {
            list.addAll(listeners);
        }
        return list;
    }

    // UPDATE METHODS
    protected int updateNumeric(
            Parameter<ParameterValue> parameter, HecDouble value) {
        // Listener callbacks from fireUpdated run while this lock is held.
        this.lock.lock();

        try {
            HecDouble v = parameter.getValue().asHecDouble();
            // A value that is numerically equal but has a different precision still counts as a
            // change and is stored.
            if (v.precision() == value.precision() && v.equals(value)) {
                return 0;
            }

            // Listeners are notified even when set returns a non-zero error code.
            int errorCode = parameter.getValue().set(value);
            applyParameter(parameter);
            return errorCode;

        } finally {
            this.lock.unlock();
        }
    }

    protected int updateText(
            Parameter<ParameterValue> parameter, String text) {
        this.lock.lock();
        try {

            try {
                // When parse returns false, the text produced no change: 0 is returned and nothing
                // fires.
                if (!parameter.parse(text)) {
                    return 0;
                }
            } catch (NumberFormatException nfe) {
                // Unparsable numeric text returns -3 without notifying anyone.
                return -3;
            }
            applyParameter(parameter);
        } finally {
            this.lock.unlock();
        }

        return 0;
    }

    /**
     * A parameter of the method took a new value. Methods with bands or cells override this to
     * hand the value on to them; by default the listeners are told.
     */
    protected void applyParameter(Parameter<?> parameter) {
        fireUpdated(parameter);
    }

    /** A band was added to the method; the subbasin and the listeners are told. */
    protected void fireBandAdded(String bandName) {
        notifyLabelChanged(bandName);
    }

    /** A band was removed from the method; the subbasin and the listeners are told. */
    protected void fireBandRemoved(String bandName) {
        notifyTitleChanged(bandName);
    }

    /**
     * Each listener gets onUpdate (through notifyListeners) before onModelChanged for the
     * parameter.
     */
    protected void fireUpdated(Parameter<?> parameter) {
        if (this.suppressed) {
            return;
        }
        notifyListeners();
        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper elem : list) {
            elem.onModelChanged(parameter);
        }
    }

    protected void notifyListeners() {
        if (this.suppressed) {
            return;
        }
        this.getBasin().fireSnowChanged(this);
        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper listener : list) {
            listener.onUpdate();
        }
    }

    protected void notifyLabelChanged(String name) {
        if (this.suppressed) {
            return;
        }
        this.getBasin().fireSnowChanged(this);
        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper listener : list) {
            listener.onValueChanged(name);
        }
    }

    protected void notifyTitleChanged(String title) {
        if (this.suppressed) {
            return;
        }
        this.getBasin().fireSnowChanged(this);
        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper listener : list) {
            listener.onLabelChanged(title);
        }
    }

    /**
     * Each listener gets onUpdate before onReset.
     */
    public void notifyFinished() {
        if (this.suppressed) {
            return;
        }
        notifyListeners();
        List<EnergyBudgetHelper> list = getListenersCopy();
        for (EnergyBudgetHelper listener : list) {
            listener.onReset();
        }
    }

}
