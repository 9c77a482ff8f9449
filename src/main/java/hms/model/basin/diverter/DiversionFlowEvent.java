/*
 * Holds a diverter's optional maximum diversion flow and volume for one diversion element, keeps
 * the owning diversion and registered DiverterListener3 objects informed of changes, and splits
 * each step's inflow into a diverted part and a passed-on part. The setters change a limit only
 * when the new value differs. They then tell the owner and notify the listeners from a snapshot of
 * the list. Before a run, reset takes both limits in SI units and clears the counters; splitFlow
 * then applies the limits step by step, and reportWarnings afterwards turns the counters into
 * warnings. Subclasses supply the type, the per-step computation and section parsing, and the
 * public methods at the end forward to the methods above.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Diversion circumstance for immediate diversions
 *
 */
public abstract class DiversionFlowEvent {

    /**
     * Owning diversion, which receives every change notice and every error. dispose sets it to
     * null, so calls that reach it must not come after dispose.
     */
    private Diversion basin;

    /** Maximum diversion volume. */
    private ParameterValue volume;
    /** Maximum Diversion flow. */
    private ParameterValue flow;

    /**
     * Taken from the owner's inflow series at construction; setContext and setInflowSeries replace
     * it.
     */
    private SimulationTimeSeries context;
    /**
     * Starts as UNSPECIFIED; subclasses read and change it through getCurrentType and
     * setCurrentType.
     */
    private DiversionCapEvent type;
    private boolean active;
    private boolean enabled;

    // support
    ReentrantLock lock;
    /**
     * Guarded by synchronizing on the list itself. Every notifier iterates over a copy, so a
     * listener may add or remove listeners during its callback.
     */
    private final List<DiverterListener3> listeners;
    /**
     * Results of the last splitFlow: diverted is the flow taken and remaining the flow passed
     * downstream.
     */
    private double diverted;
    private double remaining;
    /**
     * Running total since the last reset of the diverted flow times interval times 60, summed step
     * by step in splitFlow and compared against volumeLimit.
     */
    private double dailyVolume;
    /**
     * Counts of steps whose requested diversion was negative or exceeded the inflow;
     * reportWarnings reports them after the run.
     */
    private int negativeCount;
    private int excessCount;
    /**
     * Both limits are set by reset; a value of zero or less turns off the matching check in
     * splitFlow.
     */
    private double volumeLimit;
    private double flowLimit;
    /**
     * Set once the running volume passes volumeLimit; from then on splitFlow diverts nothing until
     * reset clears it.
     */
    private boolean limitReached;

    /**
     * Both limits start without a value, at the owner's precision; the diverter starts enabled,
     * inactive and of unspecified type.
     */
    public DiversionFlowEvent(Diversion bsn) {
        basin = bsn;
        context = basin.getInflowSeries();
        volume = new ParameterValue(ParameterKind.DIVERSION_VOLUME, bsn.getPrecision());
        flow = new ParameterValue(ParameterKind.DIVERSION_FLOW, bsn.getPrecision());
        type = DiversionCapEvent.UNSPECIFIED;
        active = false;
        enabled = true;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
    }

    /**
     * Copies only the two limits from other. Listeners, counters, type and state are not carried
     * over, and the inflow series comes from the new owner.
     */
    public DiversionFlowEvent(DiversionFlowEvent other, Diversion owner) {
        basin = owner;
        context = basin.getInflowSeries();
        flow = new ParameterValue(other.flow);
        volume = new ParameterValue(other.volume);
        type = DiversionCapEvent.UNSPECIFIED;
        active = false;
        enabled = true;
        lock = new ReentrantLock();
        listeners = new ArrayList<>();
    }

    protected SimulationTimeSeries getContext() {
        return context;
    }

    public void setContext(SimulationTimeSeries ctx) {
        context = ctx;
    }

    public void dispose() {
        
        // remove & detach listeners
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Walks a copy because detach calls removeListener, which edits the list; the
                // nested synchronized block is entered again by the same thread, which already
                // holds this monitor.
                for (DiverterListener3 dl : new ArrayList<>(listeners)) {
                    dl.detach();
                }
                listeners.clear();
            }
        }

        // break references
        basin = null;
        flow = null;
        volume = null;
    }
    
    public void addListener(DiverterListener3 dl) {
        synchronized (listeners) {
            listeners.add(dl);
        }
    }
    
    public void removeListener(DiverterListener3 dl) {
        synchronized (listeners) {
            listeners.remove(dl);
        }
    }

    /**
     * A snapshot, so subclasses can iterate without holding the list's monitor.
     */
    protected List<DiverterListener3> getListeners() {
        List<DiverterListener3> out;
        synchronized (listeners) {
            out = new ArrayList<>(listeners);
        }
        return out;
    }

    /**
     * Writes d when its precision or its value differs from the current value and returns the
     * status of setValue; otherwise it returns 0 and sends no notice. notifyChange runs in finally
     * after unlock, so subclass callbacks never run under the lock; if setValue throws, changed
     * stays 0 and nothing is announced.
     */
    protected int assignValue(Parameter<ParameterValue> p, HecDouble d) {
        int changed = 0;
        lock.lock();
        try {
            HecDouble last = p.getValue().toHecDouble();
            if (last.precision() != d.precision() || !last.equals(d)) {
                int stat = p.getValue().setValue(d);
                changed = 1;
                return stat;
            }
        } finally {
            lock.unlock();
            if (changed != 0) {
                notifyChange(p);
            }
        }

        return 0;
    }

    /**
     * Returns -3 when parsing throws NumberFormatException and 0 otherwise. The change is
     * announced after unlock, and only when parse reports success.
     */
    protected int assignText(Parameter<ParameterValue> p, String text) {
        int changed = 0;
        lock.lock();
        try {
            if (p.parse(text)) {
                changed = 1;
                return 0;
            }
        } catch (NumberFormatException e) {
            return -3;
        } finally {
            lock.unlock();
            if (changed != 0) {
                notifyChange(p);
            }
        }
        return 0;
    }

    protected abstract void notifyChange(Parameter<?> p);

    /**
     * The owner hears of the parameter first, then every listener gets the generic onChanged
     * callback.
     */
    protected void propagate(Parameter<?> p) {
        
        // notify owner 
        basin.notifyParameterChanged(p);
        
        // notify other listeners
        notifyListeners();
    }

    protected void notifyListeners() {
        
        // notify owner
        basin.notifyDiverterSeries();
        
        // notify other type specific listeners
        List<DiverterListener3> liStore;
        synchronized (listeners) {
            liStore = new ArrayList<>(listeners);
        }
        for (DiverterListener3 dl : liStore) {
            dl.onChanged();
        }
    }

    public abstract DiversionCapEvent getType();

    public Diversion getBasin() {
        return basin;
    }

    protected Project2 getProject() {
        return getBasin().getRun();
    }

    /**
     * Text equal to the current text, ignoring case, leaves the value as it is and sends no
     * notice. Otherwise the text is parsed with the user's decimal separator mode, and listeners
     * are notified even when parsing returned an error status.
     */
    public int setVolumeText(String s) {

        if (volume.toString().compareToIgnoreCase(s) == 0) {
            return 0;
        }

        int stat = 0;
        int separator = DataStore.getSettings().getDecimalSeparatorMode();
        stat = volume.setFromText(s, separator);
        notifyVolumeListeners();
        return stat;
    }

    /**
     * Compares values only, not precision as assignValue does; an equal value returns 0 without
     * notifying anyone.
     */
    public int setVolume(HecDouble arg) {

        if (volume.toHecDouble().equals(arg)) {
            return 0;
        }

        int stat = volume.setValue(arg);
        notifyVolumeListeners();
        return stat;
    }

    public int setFlowText(String s) {

        if (flow.toString().compareToIgnoreCase(s) == 0) {
            return 0;
        }

        int stat = 0;
        int separator = DataStore.getSettings().getDecimalSeparatorMode();
        stat = flow.setFromText(s, separator);
        notifyFlowListeners();
        return stat;
    }

    public int setFlow(HecDouble arg) {

        if (flow.toHecDouble().equals(arg)) {
            return 0;
        }

        int stat = flow.setValue(arg);
        notifyFlowListeners();
        return stat;
    }

    /**
     * Returns a new ParameterValue built from the stored one rather than the field itself.
     */
    public ParameterValue getVolume() {
        return new ParameterValue(volume);
    }

    public ParameterValue getFlow() {
        return new ParameterValue(flow);
    }

    /**
     * Synchronizes on this object, not on lock, as copyFrom and printDetails do.
     */
    public synchronized void setPrecision(int digits) {

        flow.setDecimals(digits);
        volume.setDecimals(digits);
    }

    /**
     * Returns 0, 1 or 2. A limit counts as an error only when it is defined and carries a nonzero
     * error code, so an unset limit passes.
     */
    public int validate() {

        int errs = 0;

        Object[] errArgs = new Object[1];
        errArgs[0] = getBasin().getName();

        if (getVolume().toHecDouble().isDefined() && getVolume().getErrorCode() != 0) {

            notifyError(
                    42800,
                    errArgs, 
                    ErrorLevel.ERROR, 
                    ErrorDestination.DISPLAYLIST);
            errs++;
        }
        if (getFlow().toHecDouble().isDefined() && getFlow().getErrorCode() != 0) {

            notifyError(
                    42801,
                    errArgs, 
                    ErrorLevel.ERROR, 
                    ErrorDestination.DISPLAYLIST);
            errs++;
        }

        return errs;
    }

    // time series management
    public int loadSeries(String seriesName, String path, GageType d) {
        // In this class the series and table loaders do nothing and return 0.
        return 0;
    }

    public int loadSeriesByName(String seriesName, GageType d) {
        return 0;
    }

    public int loadTable(String name, String path, PairedDataType rating) {
        return 0;
    }

    public int loadTableByName(String seriesName, PairedDataType rating) {
        return 0;
    }
    
    public abstract void update(TimeStep cs, boolean skip);
    
    public void updateFrom(TimeStep cs) {
        computeStep(TimeStep.copyOf(cs));
    }
    
    public abstract void computeStep(TimeStep cs);

    /**
     * Must run before the first splitFlow of a run, since until then both limits are 0, which
     * turns off both checks. The flow limit is the SI flow value, and the volume limit is the SI
     * volume times 1000. diverted and remaining are not cleared here.
     */
    public void reset() {
        negativeCount = 0;
        excessCount = 0;
        dailyVolume = 0;
        limitReached = false;
        flowLimit = getFlow().getSiValue().value();
        volumeLimit = 1000 * getVolume().getSiValue().value();
    }

    /** The maximum volume and flow are typed in the diversion's units, as its area is. */
    public void setUnitSystem(int unitSystem) {
        volume.setUnitSystem(unitSystem);
        flow.setUnitSystem(unitSystem);
    }

    public void prepare(TimeStep cs) {
    }

    /**
     * Emits at most one warning per counter, each carrying the step count and the diversion name;
     * the counts stay until the next reset.
     */
    public void reportWarnings() {

        if (negativeCount > 0) {

            Object[] errArgs = new Object[2];
            errArgs[0] = Integer.toString(negativeCount);
            errArgs[1] = basin.getName();

            ErrorProcessor.notifyError(
                    42802,
                    errArgs, 
                    ErrorLevel.WARNING, 
                    ErrorDestination.DISPLAYLIST);
        }

        if (excessCount > 0) {

            Object[] errArgs = new Object[2];
            errArgs[0] = Integer.toString(excessCount);
            errArgs[1] = basin.getName();

            ErrorProcessor.notifyError(
                    42803,
                    errArgs, 
                    ErrorLevel.WARNING, 
                    ErrorDestination.DISPLAYLIST);
        }
    }

    public double getDiverted() {
        return diverted;
    }

    protected void setDiverted(double diverted) {
        this.diverted = diverted;
    }

    public double getRemaining() {
        return remaining;
    }

    protected void setRemaining(double remaining) {
        this.remaining = remaining;
    }

    /**
     * Clamps the requested diversion to the range 0 to flowIn, then to flowLimit, then to what is
     * left of volumeLimit. It stores the result in diverted and the rest in remaining, and always
     * returns 0. Example: flowIn 10, a request of 4 and flowLimit 3 give diverted 3 and remaining
     * 7; a request of 12 with no limits gives diverted 10, remaining 0 and one excess count.
     */
    protected int splitFlow(double flowIn, double potentialDiversion) {

        if (potentialDiversion < 0.0) {
            potentialDiversion = 0.0;
            negativeCount++;
        }

        double flowOut = flowIn - potentialDiversion;

        if (flowOut < 0.0) {
            flowOut = 0.0;
            potentialDiversion = flowIn;
            excessCount++;
        }

        // check maximum flow
        if (flowLimit > 0.0) {

            // Cutting the diversion to the flow limit is not counted as a warning.
            if (potentialDiversion > flowLimit) {
                potentialDiversion = flowLimit;
                flowOut = flowIn - potentialDiversion;
            }
        }

        // clamp tiny values to zero
        if (Math.abs(flowOut) < 1.0e-10) {
            flowOut = 0.0;
        }

        // volume limit checks
        if (volumeLimit > 0.0) {

            // Once the limit has been reached, every later step passes the whole inflow, until
            // reset clears the flag.
            if (limitReached) {

                potentialDiversion = 0.0;
                flowOut = flowIn;

            } else {

                int interval = getProject().getInterval();

                // Adds this step's diversion times interval times 60 to the running total.
                dailyVolume += potentialDiversion * interval * 60.0;

                // Example: with interval 60 and diversion 2 the step adds 7200. If the total was
                // 7200 and the limit is 10000, the new total of 14400 overshoots by 4400, so the
                // diversion drops by 4400/3600, about 1.22, to about 0.78, and the limit is marked
                // as reached.
                if (dailyVolume > volumeLimit) {

                    double excessVolume = dailyVolume - volumeLimit;
                    potentialDiversion -= (excessVolume / (interval * 60.0));
                    flowOut = flowIn - potentialDiversion;

                    Object[] nArgs = new Object[2];
                    nArgs[0] = volume.toString();
                    nArgs[1] = basin.getName();

                    // Issued as a note, and only once per reset, because limitReached then keeps
                    // this branch from running again.
                    ErrorProcessor.notifyError(
                            40368,
                            nArgs,
                            ErrorLevel.NOTE, 
                            ErrorDestination.DISPLAYLIST);

                    limitReached = true;
                }
            }
        }

        // Both results are written on every call, including when a limit has cut the diversion to
        // zero.
        setRemaining(flowOut);
        setDiverted(potentialDiversion);
        
        return 0;
    }

    // copy from other
    public synchronized void copyFrom(DiversionFlowEvent other) {
        // Goes through the setters, so listeners hear only of values that actually differ; the
        // flow notice comes before the volume notice.
        setFlow(other.getFlow().toHecDouble());
        setVolume(other.getVolume().toHecDouble());
    }

    /**
     * Only limits that are set are printed, each with two decimals.
     */
    public synchronized void printDetails(PrintWriter pw) {
        pw.println();
        pw.println("     Diverter: " + getType().toString());
        if (volume.isSet()) {
            pw.println("     Maximum Diversion Volume: " + volume.format(2));
        }
        if (flow.isSet()) {
            pw.println("     Maximum Diversion Flow: " + flow.format(2));
        }
    }

    /**
     * Each recognized key marks its line used, so later readers skip it. Values are parsed with
     * separator mode 2 whatever the user setting is. Unlike consumeRecords, EndDiverter does not
     * stop the scan, so unused lines after it are still examined.
     */
    public void readProperties(List<ParsedLine> list) {

        ParameterValue tempVal = new ParameterValue();
        for (ParsedLine pl : list) {

            if (pl.used) {
                continue;
            }

            if (pl.key.equalsIgnoreCase("MaximumDiversionVolume")) {
                pl.used = true;
                tempVal.setFromText(pl.value, 2);
                setVolume(tempVal.toHecDouble());
            } else if (pl.key.equalsIgnoreCase("MaximumDiversionFlow")) {
                pl.used = true;
                tempVal.setFromText(pl.value, 2);
                setFlow(tempVal.toHecDouble());
            } else if (pl.key.equalsIgnoreCase("EndDiverter")) {
                pl.used = true;
            }
        }
    }
    
    public List<HmsTimeSeries> getTimeSeries() {
        return new ArrayList<>();
    }

    public List<SeriesType> getRecords() {
        return new ArrayList<>();
    }

    public void attachData(DataSource2 dataSource) {
    }

    protected void markModified() {
        basin.markModified();
    }

    public void setAttribute(String key, String val) {
    }

    public void onTimeWindow(LocalDateTime s, LocalDateTime e, int step) {
    }

    public int writeSummary(PrintWriter pw) {
        pw.println("  Diverter: " + getType().toString());
        return 0;
    }

    public abstract int parseSection(String eventType, List<ParsedLine> list);

    protected DiversionCapEvent getCurrentType() {
        return type;
    }

    protected void setCurrentType(DiversionCapEvent t) {
        type = t;
    }

    protected void setActive(boolean b) {
        active = b;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Only the record flag is used, and it becomes the enabled state; p is ignored.
     */
    public void applyState(ModelParameter p, boolean record) {
        setEnabled(record);
    }
    
    /**
     * Marks every unused line as used, up to and including the first unused EndDiverter, so their
     * content is discarded; then it marks the diverter inactive.
     */
    protected void consumeRecords(List<ParsedLine> list) {
        
        for (ParsedLine pl : list) {
            if (pl.used) {
                continue;
            }
            if (pl.key.equalsIgnoreCase("EndDiverter")) {
                pl.used = true;
                break;
            }
            pl.used = true;
        }
        
        setActive(false);
    }

    // notification
    private void notifyFlowListeners() {
        
        // notify owner
        basin.notifyDiverterSeries();
        
        // notify listeners
        List<DiverterListener3> liStore;
        synchronized (listeners) {
            liStore = new ArrayList<>(listeners);
        }
        
        // A single new value built from flow is shared by all listeners; it is taken after the
        // owner has been notified.
        ParameterValue pv = new ParameterValue(flow);
        for (DiverterListener3 dl : liStore) {
            dl.onFlowChanged(pv);
        }
    }

    private void notifyVolumeListeners() {
        
        // notify owner
        basin.notifyDiverterSeries();
        
        // notify listeners
        List<DiverterListener3> liStore;
        synchronized (listeners) {
            liStore = new ArrayList<>(listeners);
        }
        
        ParameterValue pv = new ParameterValue(volume);
        for (DiverterListener3 dl : liStore) {
            dl.onVolumeChanged(pv);
        }

    }

    /**
     * Errors are routed through the owner, while reportWarnings and the volume-limit note call
     * ErrorProcessor directly.
     */
    protected void notifyError(int code, Object[] args, ErrorLevel level, ErrorDestination dest) {
        getBasin().notifyError(code, args, level, dest);
    }

    // The calls of the owning diversion, its editor and the HEC-1 card reader, under the names
    // they use.

    public ParameterValue getVolumeCap() {
        return getVolume();
    }

    public ParameterValue getFlowCap() {
        return getFlow();
    }

    public int applyVolume(String s) {
        return setVolumeText(s);
    }

    public int applyFlow(String s) {
        return setFlowText(s);
    }

    /**
     * The first value of a HEC-1 diversion card: the maximum diversion volume.
     */
    public int setFirstText(String s) {
        return setVolumeText(s);
    }

    /**
     * The second value of a HEC-1 diversion card: the maximum diversion flow.
     */
    public int setSecondText(String s) {
        return setFlowText(s);
    }

    public int setMaximumVolume(HecDouble arg) {
        return setVolume(arg);
    }

    public int setMaximumFlow(HecDouble arg) {
        return setFlow(arg);
    }

    /**
     * Sets the number of decimals of the limits, as the owning diversion passes it on.
     */
    public void setTimeStep(int digits) {
        setPrecision(digits);
    }

    /**
     * Called when the owner's path parts or unit system change. A diverter with its own series
     * overrides it.
     */
    public void setSeriesUnits(String owner, String unitSystem) {
    }

    public void updateTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
        onTimeWindow(start, end, interval);
    }

    public List<HmsTimeSeries> getAllSeries() {
        return getTimeSeries();
    }

    public List<SeriesType> getSeriesTypes() {
        return getRecords();
    }

    public void monitorDataSources(DataSource2 dataSource) {
        attachData(dataSource);
    }

    public int checkForErrors() {
        return validate();
    }

    /**
     * Before a run: clears the counters and takes the limits.
     */
    public void prepareRun() {
        reset();
    }

    public void setInflowSeries(SimulationTimeSeries inflow) {
        setContext(inflow);
    }

    /**
     * After a run: reports the steps that were limited.
     */
    public void finishRun() {
        reportWarnings();
    }

    public void initializeStep(TimeStep step, boolean backup) {
        // The backup flag is passed on as the skip argument of update.
        update(step, backup);
    }

    public void computeDiversion(TimeStep step) {
        computeStep(step);
    }

    public void computeBackward(TimeStep step) {
        // Unlike computeDiversion, this goes through updateFrom.
        updateFrom(step);
    }

    /**
     * @return the flow that passes on downstream after the last split
     */
    public double getUnregulatedFlow() {
        return getRemaining();
    }

    /**
     * @return the flow taken by the diversion in the last split
     */
    public double getDivertedFlow() {
        return getDiverted();
    }

    public void print(PrintWriter pw) {
        printDetails(pw);
    }

    public void readLines(List<ParsedLine> list) {
        readProperties(list);
    }

    public int save(PrintWriter pw) {
        return writeSummary(pw);
    }

    public int readData(String eventType, List<ParsedLine> list) {
        return parseSection(eventType, list);
    }

    public void updateParameter(ModelParameter p, boolean record) {
        applyState(p, record);
    }

    public int addGageData(String name, String path, GageType type) {
        // Each addGageData and addPairedData overload forwards to a loader that does nothing in
        // this class.
        return loadSeries(name, path, type);
    }

    public int addGageData(String name, GageType type) {
        return loadSeriesByName(name, type);
    }

    public int addPairedData(String name, String path, PairedDataType type) {
        return loadTable(name, path, type);
    }

    public int addPairedData(String name, PairedDataType type) {
        return loadTableByName(name, type);
    }
}
