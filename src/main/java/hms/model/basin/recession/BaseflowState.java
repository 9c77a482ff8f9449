/*
 * Serves as the base of the per-subbasin baseflow methods, keeping the subbasin, the result
 * series, the method read from input, enabled and dirty flags, a listener list and an optional
 * accumulator. Parameter edits go through setParameter or parseParameter, which change the value
 * under the lock and then call the subclass's applyParameter. updateParameter and notifyListeners
 * then tell the subbasin and each listener. A run goes through prepare, then compute or route with
 * getBaseflow per step, then finish. Most public forms delegate to one protected or abstract
 * method, so a subclass changes behaviour by overriding that one.
 */
package hms.model.basin.recession;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.ValueFilter;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * JSON writes the method property first, and ValueFilter decides which values are included.
 */
@JsonPropertyOrder({"method"})
@JsonInclude(value = JsonInclude.Include.CUSTOM, valueFilter = ValueFilter.class)
public abstract class BaseflowState implements ParameterOwner {

    protected Subbasin basin;
    private SimulationTimeSeries series;
    private boolean enabled;
    private boolean dirty;
    // Holds the method named in input, which is kept apart from getMethod, the method each
    // subclass fixes. It starts as UNSPECIFIED_BASEFLOW, so NoBaseflowMethod.applyState does not
    // warn before anything was read.
    private BaseflowMethod currentMethod;
    protected double[] flowValues;
    protected double[] flowWeights;
    
    // Guards parameter value changes in setParameter and parseParameter. The listener list is
    // guarded by its own monitor instead.
    ReentrantLock lock;
    protected final List<ComponentBase> listeners;
    // Starts empty, and every accumulation call below does nothing while it stays empty.
    protected Optional<BaseflowAccumulator> accumulator = Optional.empty();

    public BaseflowState(Subbasin basin) {
        this.basin = basin;
        flowWeights = null;
        flowValues = null;
        enabled = true;
        dirty = false;
        currentMethod = BaseflowMethod.UNSPECIFIED_BASEFLOW;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
    }

    // Only basin is used here; this constructor copies no values from that.
    public BaseflowState(BaseflowState that, Subbasin basin) {
        this(basin);
    }

    abstract public void applyState(boolean modified);

    abstract public double  computeFlow(TimeStep ts);

    abstract public void  updateFlow(TimeStep ts);

    abstract public void copyFrom(BaseflowState source);

    // Iterates a copy because each detach calls removeListener, which changes listeners. The
    // monitor is reentrant, so that nested synchronized call does not block.
    public void dispose() {
        this.basin = null;
        series = null;
        flowValues = null;
        flowWeights = null;
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                for (ComponentBase lb : new ArrayList<>(listeners)) {
                    lb.detach();
                }
                listeners.clear();
            }
        }
    }

    public void addListener(ComponentBase lb) {
        synchronized(listeners) {
            listeners.add(lb);
        }
    }
    
    public void removeListener(ComponentBase lb) {
        synchronized(listeners) {
            listeners.remove(lb);
        }
    }
    
    // Writes only when the value or its precision differs, returning what setHecDouble gives. An
    // equal value returns 0 and nothing is applied. applyParameter runs in finally after the
    // unlock, so the notifications it may start do not hold the lock.
    protected int setParameter(Parameter<ParameterValue> p, HecDouble value) {
        boolean report = false;
        lock.lock();
        try {
            HecDouble current = p.getValue().getHecDouble();
            if (current.precision() != value.precision() || !current.equals(value)) {
                int result = p.getValue().setHecDouble(value);
                report = true;
                return result;
            }
            return 0;
        } finally {
            lock.unlock();
            if (report) {
                applyParameter(p);
            }
        }
    }

    // Returns -3 when the text is not a number and 0 otherwise, including when parse returns
    // false. Only a true parse calls applyParameter, and it does so after the lock is released.
    protected int parseParameter(Parameter<ParameterValue> p, String value) {
        boolean result = false;
        int retVal = 0;
        lock.lock();
        try {
                if (p.parse(value)) {
                    result = true;
                }
            } catch (NumberFormatException nf) {
                retVal = -3;
            } finally {
                lock.unlock();
                if (result) {
                    applyParameter(p);
                }
            }
        return retVal;
    }

    public synchronized void setDataIndex(int index) {
        setDecimals(index);
    }

    public synchronized void write(PrintWriter writer) {
        printSummary(writer);
    }

    public int printState(PrintWriter writer) {
        return writeDetails(writer);
    }

    protected void publishParameterChange(Parameter<?> p) {
        updateParameter(p);
    }

    protected void publishChange() {
        notifyListeners();
    }

    protected Subbasin getSubbasin() {
        return getBasin();
    }

    /** The baseflow method named in the file that was read. */
    protected BaseflowMethod getStateMethod() {
        return getCurrentMethod();
    }

    protected void setStateMethod(BaseflowMethod method) {
        setCurrentMethod(method);
    }

    protected void setModified(boolean flag) {
        setDirty(flag);
    }

    protected ContainerNode createStateNode() {
        return toRecord();
    }

    protected ContainerNode findStateNode(TreeNode input) {
        return readRecord(input);
    }

    protected int setValue(Parameter<ParameterValue> p, HecDouble value) {
        return setParameter(p, value);
    }

    protected int loadValue(Parameter<ParameterValue> p, String value) {
        return parseParameter(p, value);
    }

    abstract protected void applyParameter(Parameter<?> p);

    // The subbasin first hears which parameter changed, then notifyListeners reports the general
    // change.
    protected void updateParameter(Parameter<?> p) {
        basin.notifyParameterChanged(p);
        notifyListeners();
    }

    // The subbasin is told before the listeners. The list is copied under its monitor and the
    // listeners are called outside it, so an onNotify that detaches neither disturbs the iteration
    // nor holds the monitor.
    protected void notifyListeners() {
        basin.notifyChanged();
        List<ComponentBase> copy = null;
        synchronized(listeners) {
            copy = new ArrayList<>(listeners);
         }
        copy.stream()
             .filter(ComponentBase.class::isInstance)
             .map(ComponentBase.class::cast)
             .forEach(cb -> cb.onNotify());
     }
    
   // Drops the accumulator entirely, whereas finishAccumulator keeps it and only zeroes its sums.
   public void clearAccumulator() {
       accumulator = Optional.empty();
   }
   
   public void finishAccumulator() {
       if (accumulator.isPresent()) {
           accumulator.get().reset();
       }
   }

   // Adds only the step's weight to the flow sum; addStepSums also adds the weighted recharge.
   public void addStepAccumulation(BasinQuantities bq) {
        if (accumulator.isPresent()) {
            accumulator.get().addStepAccumulation(bq);
        }
    };

    /** The grid cell runner adds a cell's quantities of the step; see addStepAccumulation. */
    public void registerElement(hms.model.basin.BasinBase element) {
        addStepAccumulation(element);
    }

    public void addFlowAccumulation(TimeStep ts) {
        if (accumulator.isPresent()) {
            accumulator.get().addFlowAccumulation(ts);
        }
    };

    public void addStepSums(BasinQuantities bq) {
        if (accumulator.isPresent()) {
            accumulator.get().addStepSums(bq);
        }
    }

    // Writes the weighted ratio of the sums into this state's series at ts.
    public void applyFlow(TimeStep ts) {
        if (accumulator.isPresent()) {
            accumulator.get().applyFlow(ts);
        }
    }

    // Goes through getSeries, so the series is created here if needed. It needs the basin and its
    // run, and after dispose the basin is null.
    public void initSeries() {
        getSeries().setOutputUnitSystem(getBasin().getUnitSystem());
        getSeries().setRecordType(SeriesKind.BASEFLOW);
        getSeries().setResultsManager(getProject().getResultsManager());
    }

    public void resetSeries() {
        getSeries().refreshBuffer();
    }
    
    // The flow base from DataUtil is inserted as the third path part, between bPart and cPart.
    public void writeSeries(String aPart, String bPart, String cPart) {
        getSeries().writeSeries(aPart,bPart,DataUtil.getFlowBase(),cPart);
    }
    
    public void writeSeriesRange(LocalDateTime start, LocalDateTime end, int targetSize) {
        getSeries().setTimeWindow(start, end, targetSize);
    }
    
    protected void logMessage(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        getBasin().report(code, args, level, dest);
    }

    protected void addMessage(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        logMessage(code, args, level, dest);
    }

    @JsonIgnore
    public Subbasin getBasin() {
        return basin;
    }

    protected Project2 getProject() {
        return getBasin().getRun();
    }

    // The base answer is UNSPECIFIED_BASEFLOW, and subclasses override it. printSummary, toRecord,
    // writeDetails and getOutputsFor all read it, so the override decides what is written and
    // matched.
    @JsonGetter("method")
    public BaseflowMethod getMethod() {
        return BaseflowMethod.UNSPECIFIED_BASEFLOW;
    }

    public synchronized void setDecimals(int decimals ) {
    }

    // Returns an empty list when the series holds no data, or else one entry whose data state is
    // set to baseflow.
    @JsonIgnore
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> forScript = new ArrayList<>();
        HmsTimeSeries hts = getSeries().getSeries();
        if (hts != null) {
            hts.setDataState( SeriesType.create(SeriesKind.BASEFLOW) );
            forScript.add(hts);
        }
        return forScript;
    }

    @JsonIgnore
    public List<SeriesType> getTimeSeriesTypes() {
        List<SeriesType> forScript = new ArrayList<>();
        forScript.add(SeriesType.create(SeriesKind.BASEFLOW));
        return forScript;
    }

    public void onSeriesEvent(DataSource2 evt) {
        // do nothing
    }

    /** Adds the data this baseflow reads to the subbasin's references; see onSeriesEvent. */
    public void addInputPaths(DataSource2 references) {
        onSeriesEvent(references);
    }

    /** The baseflow series, whose time window the callers set; see getSeries. */
    @JsonIgnore
    public SimulationTimeSeries getModel() {
        return getSeries();
    }

    // Creates the series lazily on the first call, with instantaneous values and a conversion
    // between M3/S and CFS. Every series accessor here goes through this method, so the series
    // exists before initSeries configures it. After dispose clears it, the next call builds a new
    // one.
    public SimulationTimeSeries getSeries() {
        if (series == null) {
            double conv = UnitConversion.conversionFactor(120, 220);
            series = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M3/S", "CFS", conv));
            series.setRecordType(SeriesKind.BASEFLOW);
        }
        return series;
    }

    protected SimulationTimeSeries getFlowSeries() {
        return getBasin().getTransform().getStore();
    }

    // Despite its name, this returns the subbasin's outflow series; NoBaseflowMethod writes the
    // incoming flow there.
    protected SimulationTimeSeries getStorageSeries() {
        return getBasin().getOutflowSeries();
    }

    public int getFlowCount() {
        return 0;
    }

    public synchronized void printSummary(PrintWriter writer) {
        writer.println();
        String title = "     Baseflow: " + getMethod().toString();
        writer.println(title);
    }

    abstract public void readParameters(TreeNode input);

    abstract public void writeParameters(TreeNode output);

    // The node is labelled with the internal name from getMethod, which BaseflowMethod.fromName
    // can read back.
    protected ContainerNode toRecord() {
        ContainerNode output = new ContainerNode("Baseflow");
        output.setLabel(getMethod().toString());
        return output;
    }

    // The child named Baseflow is cast, so a child of another node type throws ClassCastException.
    protected ContainerNode readRecord(TreeNode input) {
        Object o = input.getChild("Baseflow");
        return (ContainerNode) o;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setEnabledFor(ModelParameter p, boolean enable) {
        setEnabled(enable);
    }

    protected void setDirty(boolean flag) {
        dirty = flag;
    }

    protected BaseflowMethod getCurrentMethod() {
        return currentMethod;
    }

    protected void setCurrentMethod(BaseflowMethod method) {
        currentMethod = method;
    }

    public int writeDetails(PrintWriter pw) {
        pw.println("  Baseflow: " + getMethod().toString());
        return 0;
    }

    abstract public int readCommand(String id, List<ParsedLine> commands);

    abstract public void readCommands(List<ParsedLine> commands);

    // The base forms of these four defaults change nothing and report 0; renameGage and removeGage
    // reach two of them.
    public int applyDefault(String parameter, String units, GageType type) {
        return 0;
    }

    public int applyDefaultValue(String parameter, GageType type) {
        return 0;
    }

    public int applyDefaultMethod(String parameter, String units, DataType type) {
        return 0;
    }

    public int applyDefaultMethodValue(String parameter, DataType type) {
        return 0;
    }

    @JsonIgnore
    abstract public int getParameterCount();
    
    abstract public void setDefaultValue(HecDouble d);
    
    abstract public int setParameterValue(Parameter<?> p, HecDouble value);

    abstract public ParameterValue getParameterValue(Parameter<?> p);

    @Override
    abstract public ParameterOwner transform(ModelParameter out);

    @JsonIgnore
    abstract public List<ModelParameter> getInputs();

    @JsonIgnore
    abstract public List<ModelParameter> getOutputs();

    @JsonIgnore
    abstract public List<Parameter<?>> getParameterList();

    @JsonIgnore
    abstract public List<ModelParameter> getComponents();

    // Returns an empty list unless m is this state's own method, so asking across methods yields
    // outputs only from the one in use.
    public List<ModelParameter> getOutputsFor(ModelMethod m) {
        List<ModelParameter> parameters = new ArrayList<>();
        if (getMethod().equals(m)) {
            parameters.addAll(getOutputs());
        }
        return parameters;
    }

    public ParameterBounds getFlowFor(ModelParameter param) {
        ParameterValue pv = getParameterValue(param);
        return new ParameterBounds(pv);
    }

    //-------------------------------------------------------------------------
    // Subbasin API: the forms the owning subbasin calls
    //-------------------------------------------------------------------------

    public int read(String id, List<ParsedLine> commands) {
        return readCommand(id, commands);
    }

    public void setTimeWindow(String aPart, String bPart, String cPart) {
        writeSeries(aPart, bPart, cPart);
    }

    public void setTimeWindow(LocalDateTime start, LocalDateTime end, int targetSize) {
        writeSeriesRange(start, end, targetSize);
    }

    /**
     * The series-valued parameters follow the new time interval, in minutes.
     */
    public void setTimeInterval(int minutes) {
        for (Parameter<?> p : getParameterList()) {
            if (p instanceof ModelParameter) {
                ((ModelParameter) p).setTimeInterval(minutes);
            }
        }
    }

    public int renameGage(String parameter, String units, GageType type) {
        return applyDefault(parameter, units, type);
    }

    public int removeGage(String parameter, GageType type) {
        return applyDefaultValue(parameter, type);
    }

    /** No baseflow method reads paired data, so nothing is renamed. */
    public int renamePairedData(String parameter, String newName, PairedDataType type) {
        return 0;
    }

    /** No baseflow method reads paired data, so nothing is removed. */
    public int removePairedData(String parameter, PairedDataType type) {
        return 0;
    }

    public ParameterValue getParameter(Parameter<?> p) {
        return getParameterValue(p);
    }

    @JsonIgnore
    public List<Parameter<?>> getParameters() {
        return getParameterList();
    }

    /** The values are typed in the subbasin's units, so they take its unit system. */
    public void setUnitSystem(int unitSystem) {
        getParameters().forEach(p -> p.setUnitSystem(unitSystem));
    }

    public List<ModelParameter> getParameters(ModelMethod m) {
        return getOutputsFor(m);
    }

    public ParameterBounds getPicker(ModelParameter param) {
        return getFlowFor(param);
    }

    /** The parameters offered for transfer to a forecast. */
    @JsonIgnore
    public List<ModelParameter> getForecastParameters() {
        return getOutputs();
    }

    public void parameterize(ModelParameter p, boolean enable) {
        setEnabledFor(p, enable);
    }

    @JsonIgnore
    public BaseflowMethod getBaseflowMethod() {
        return getMethod();
    }

    @JsonIgnore
    public BaseflowMethod getMethodType() {
        return getMethod();
    }
    /** The number of parameter errors found: the methods check theirs in getParameterCount or getFlowCount. */
    public int validate() {
        return getParameterCount() + getFlowCount();
    }

    /** The baseflow carried into the step. */
    public double getBaseflow(TimeStep ts) {
        return computeFlow(ts);
    }

    /** Computes the baseflow of the period into the series; see updateFlow. */
    public void route(TimeStep ts) {
        updateFlow(ts);
    }

    /**
     * The subbasin's compute of the baseflow: the step the subbasin is computing is routed, so
     * that getBaseflow of that step reads it right after. The flag (forecast data) changes nothing
     * here; the baseflow has no forecast series.
     */
    public void compute(boolean forecast) {
        route(getSubbasin().getComputeStep());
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

    /** Writes what the baseflow series still buffers at the end of a run. */
    public void finish() {
        resetSeries();
    }
    @JsonIgnore
    public Subbasin getElement() {
        return getBasin();
    }
    /** Subclasses derive their step values from the parameters here; the base has none. */
    public void updateDerived() {
    }

    /** Readies the series and the derived values before a run. */
    public void prepare() {
        initSeries();
        updateDerived();
    }

}
