/*
 * Base for per-subbasin evapotranspiration methods: each instance belongs to a SubbasinMet, keeps
 * one lazily built reference-ET series and records the last value it computed. Subclasses fill the
 * series when the project changes, then computeForUnit stores each step's value through
 * setUnitValue, which updates both lastEt and the series. As a Callable, call runs computeOnce,
 * which validates and reports its error count through an optional shared counter and latch.
 * Listener hooks forward basin and time-step events to an EtListenerSet, and resetListeners resets
 * every attached EtComponent.
 */
package hms.model.met.evap;

import hec.heclib.dss.DssDataType;

import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinQuantities;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DssRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType;
import hms.model.met.MetListener;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EtMethod extends MetComponent2 implements Callable {

    /**
     * Given to the series before values are applied, in pushSeriesData, setTimeStep and
     * setSeriesWindow.
     */
    protected int outputUnitSystem;

    /**
     * Most recent value stored by setUnitValue; it stays 0 until a step has been stored.
     */
    private double lastEt;
    private SimulationTimeSeries seriesSource;

    public EtMethod(int index, SubbasinMet met) {
        super(met, index);
        // The methods build their subbasin series with the met model's unit system as the index.
        outputUnitSystem = index;
    }

    public EtMethod(EtMethod other, SubbasinMet subbasinMet) {
        super(other, subbasinMet);
        outputUnitSystem = other.outputUnitSystem;
    }

    public abstract EtType getType();

    public abstract Set<MetGageType> getSourceMethods();

    @Override
    public MetComponentType getCategory() {
        return MetComponentType.UNDEFINED_EVAPOTRANSPIRATION;
    }

    /**
     * Returns a list with at most one entry: the source's current series, or an empty list when
     * the source has none yet.
     */
    public List<HmsTimeSeries> getTimeSeries(String path) {
        List<HmsTimeSeries> list = new ArrayList<>();
        HmsTimeSeries series = getSeriesSource().getSeries();
        if (series != null)
            list.add(series);
        return list;
    }

    /**
     * Each call builds a fresh single-entry list holding the reference-ET series type;
     * getSeriesTypes returns the same content.
     */
    public List<SeriesType> getDataTypes() {
        SeriesType type = SeriesType.forKind(SeriesKind.REFERENCE_ET);
        List<SeriesType> list = new ArrayList<>();
        list.add(type);
        return list;
    }

    public List<SeriesType> getSeriesTypes() {
        return getDataTypes();
    }

    protected Project2 getProject() {
        return getOwner().getProject();
    }

    protected String getMethodName() {
        return getOwner().getName();
    }

    /**
     * Get the parent subbasin met
     *
     * @return SubbasinMet
     */
    protected SubbasinMet getMetModel() {
        return (SubbasinMet) getOwner();
    }

    protected Subbasin getBasin() {
        return getMetModel().getBasin();
    }

    @Override
    public synchronized void setIndex(int index) {
        super.setIndex(index);       // this has to synchronize
    }

    @Override
    public abstract int validate();

    @Deprecated
    public int computeLegacy() {
        throw new UnsupportedOperationException();
    }

    public abstract void onProjectChanged(Project2 project);

    public abstract int computeForUnit(TimeStep unit);

    protected int getOutputUnitSystem() {
        return outputUnitSystem;
    }

    /**
     * Sets the series' output unit system from this method first, then applies the unit system
     * taken from the project settings.
     */
    public void pushSeriesData() {
        // copy unit system back to series source.
        getSeriesSource().setOutputUnitSystem(getOutputUnitSystem());
        getSeriesSource().applyOutputUnitSystem(getProject().getSettings().getUnitSystem());
    }

    public abstract void onUnitChanged(TimeStep unit);

    /**
     * Built on first use and reused afterwards: a DssRecord of type PER_CUM converting with the
     * millimeter-to-inch factor, tagged as reference ET. Every method here that touches the series
     * goes through this getter, so none of them sees null.
     */
    public SimulationTimeSeries getSeriesSource() {
        if (seriesSource == null) {
            // millimeter to inch factor
            double factor = UnitConversion.getFactor(101, 201);
            UnitConversion uconv = new UnitConversion("MM", "IN", factor);
            seriesSource = new DssRecord(DssDataType.PER_CUM, 2, uconv);
            seriesSource.setRecordType(SeriesKind.REFERENCE_ET);
        }
        return seriesSource;
    }

    /**
     * Reads the stored value after the given step without changing lastEt; setUnitValue is the
     * write counterpart.
     */
    public double getValueFor(TimeStep unit) {
        return getSeriesSource().getValueAfter(unit);
    }

    public double getLastEt() {
        return lastEt;
    }

    protected void setLastEt(double lastEt) {
        this.lastEt = lastEt;
    }

    /**
     * Keeps lastEt and the series in step, so getLastEt returns the value just written to the
     * series for this step.
     */
    protected void setUnitValue(TimeStep unit, double value) {
        setLastEt(value);
        getSeriesSource().setValueAfter(unit, value);
    }

    public synchronized int writeSummary(PrintWriter pw) {
        return 0;
    }


    public abstract void readProperties(List<ParsedLine> lines);

    /**
     * Hands this method to each cell of the set so each basin can configure its evaporation from
     * it.
     */
    public void applyBasins(SubbasinCellSet cells) {
        for (BasinBase bas : cells.getCells()) {
            bas.configureEvap(this);
        }
    }

    protected List<BasinBase> getSubbasins() {
        return getMetModel().getSubbasins();
    }

    /**
     * Shared compute state: a nonzero failures makes computeOnce return -1 without validating;
     * latch and total, when set, let several methods run as Callables report completion and errors
     * to one caller.
     */
    protected int failures;
    protected CountDownLatch latch;
    protected AtomicInteger total;
    protected EtListenerSet listeners = new EtListenerSet();

    private boolean computing;

    /** Marks the method as computing for the current run. */
    protected void setComputing(boolean computing) {
        this.computing = computing;
    }

    /** The method's state for a compute: the number of problems validation finds. */
    protected int getStatus() {
        return validate();
    }

    /**
     * Marks the method as computing even when validation fails, then returns -1 if validation
     * finds any problem and 0 otherwise.
     */
    public int runWithCheck() {
        int errorCt = 0;
        setComputing(true);

        int status = getStatus();
        if (status != 0)
            return -1;

        return errorCt;
    }

    public void setTimeStep(int minutes) {
        getSeriesSource().setOutputUnitSystem(getOutputUnitSystem());
        getSeriesSource().applyOutputUnitSystem(minutes);
    }

    /**
     * Validates once and adds the error count to the shared total; the latch is counted down and
     * then cleared, so a second call does not count it down again. Example: with failures 0 and
     * two validation errors, total grows by 2 and 2 is returned.
     */
    public Integer computeOnce() {
        if (failures == 0) {
            int nerrors = validate();
            if (total != null)
                total.addAndGet(nerrors);
            if (latch != null) {
                latch.countDown();
                latch = null;
            }
            return nerrors;
        } else
            return -1;
    }


    /**
     * Calls reset first, then resets listeners from a copy taken under the listener lock, so the
     * list can change while the resets run; super.listeners is the inherited list, not the
     * EtListenerSet field of the same name, and listeners that are not EtComponents are skipped
     * through the caught cast exception.
     */
    protected void resetListeners() {
        reset();

        // reset all listeners for the ET methods
        List<MetListener> listeners;
        synchronized (super.listeners) {
            listeners = new ArrayList<>(super.listeners);
        }
        for (MetListener listener : listeners) {
            try {
                EtComponent etc = (EtComponent) listener;
                etc.reset();
            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Sets the series location with DataUtil's ET reference part placed between the interval and
     * the E part.
     */
    public void setSeriesValue(String dpart, String interval, String epart) {
        getSeriesSource().setLocation(dpart, interval, DataUtil.getEtReference(), epart);
    }

    /**
     * Sets the window first, then the output unit system, on the same lazily created series.
     */
    public void setSeriesWindow(LocalDateTime start, LocalDateTime end, int intvl) {
        getSeriesSource().setTimeWindow(start, end, intvl);
        getSeriesSource().setOutputUnitSystem(getOutputUnitSystem());
    }

    /**
     * Replaces the listener set outright; the previous set gets no reset event.
     */
    public void initListeners() {
        listeners = new EtListenerSet();
    }

    public void releaseListeners() {
        listeners.fireReset();
    }

    public void addBasinListener(BasinQuantities sub) {
        listeners.onBasinAdded(sub);
    }

    public void addUnitListener(TimeStep runTime) {
        listeners.onUnitAdded(runTime);
    }

    public void removeBasinListener(BasinQuantities sub) {
        listeners.onBasinRemoved(sub);
    }

    public void removeUnitListener(TimeStep runTime) {
        listeners.onUnitRemoved(runTime);
    }

    /**
     * Lets an executor run computeOnce; the result is the validation error count, or -1 when
     * failures is nonzero.
     */
    @Override
    public Object call() throws Exception {
        return computeOnce();
    }
}
