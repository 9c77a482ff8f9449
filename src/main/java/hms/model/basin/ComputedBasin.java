package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesFilter;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.project.ElementType;

import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides common data and functionality for basin elements which
 * combine the flow of their upstream elements; for example junctions, sinks, etc..
 */
public abstract class ComputedBasin extends BasinElement2 {
	private static final Logger LOGGER = Logger.getLogger(ComputedBasin.class.getName());

    private SimulationTimeSeries inflowSeries;
    private SimulationTimeSeries unregulatedInflowSeries;

    /**
     * Sediment pass-through load.
     */
    private volatile DivertedSedimentSeries sedimentLoadSeries = null;
    /**
     * Sediment pass-through volumes by particle size.
     */
    private volatile InflowSeriesSet sedimentVolumeSeries = null;
    /**
     * Sediment pass-through volume combined with the inflow.
     */
    private volatile SedimentInflowSeries bulkFlowSeries = null;

    /**
     * Running total of all deficits of upstream elements.
     */
    private double totalDeficit;
    /**
     * Guards the inflow compute of a step, so concurrent downstream requests add the inflow once.
     */
    protected java.util.concurrent.Semaphore inflowSemaphore = new java.util.concurrent.Semaphore(1);
    /**
     * Count of upstream elements with deficits.
     */
    private int deficitCount;

    public ComputedBasin(ComponentBuilder builder) {
        super(builder);
    }

    /**
     * @param model calling the copy ctor.
     * @param source to be used for the copy
     */
    public ComputedBasin(BasinModel2 model, ComputedBasin source) {
        super(model, source);
    }

    /**
     * Drop every lazily built series so the next getter or ensure call rebuilds it, for example
     * with a new value count. The base reset runs last.
     */
    @Override
    public void reset() {
        this.inflowSeries = null;
        this.unregulatedInflowSeries = null;
        this.sedimentLoadSeries = null;
        this.sedimentVolumeSeries = null;
        this.bulkFlowSeries = null;
        super.reset();
    }

    /**
     * @param name the new name
     */
    @Override
    public void setName(String name) {
        super.setName(name);
    }

    /**
     * Update the time series to use the new time window.
     * @param startDate The start date and time
     * @param stopDate The stop date and time
     * @param intervalMinutes The computation interval in minutes
     */
    @Override
    public void updateTimeWindow(LocalDateTime startDate, LocalDateTime stopDate,
            int intervalMinutes) {
        // The base window is applied first, then this element's own series. The unregulated series
        // is touched only when it exists, so it is never created here.
        super.updateTimeWindow(startDate, stopDate, intervalMinutes);
        this.getInflowSeries().setTimeWindow(startDate, stopDate, intervalMinutes);
        if (this.hasUnregulatedInflow()) {
            this.getUnregulatedInflowSeries().setTimeWindow(startDate, stopDate, intervalMinutes);
        }
        // The ensure calls create the sediment series on demand. Enabling sediment is therefore
        // enough for them to get a window.
        if (isSedimentEnabled()) {
            this.ensureSedimentLoadSeries().setTimeWindow(startDate, stopDate, intervalMinutes);
            this.ensureSedimentVolumeSeries().setTimeWindow(startDate, stopDate, intervalMinutes);
            this.ensureBulkFlowSeries().setTimeWindow(startDate, stopDate, intervalMinutes);
        }
    }

    /**
     * Set the path parts for this basin's series
     * @param unitSystem
     * @param volumeUnits
     */
    @Override
    public void setPathParts(String unitSystem, String volumeUnits) {
        setSeriesUnits(unitSystem, volumeUnits);
    }

    public void setSeriesUnits(String unitSystem, String volumeUnits) {
        super.setPathParts(unitSystem, volumeUnits);
        // Every series shares the basin name and volume units and differs only in its F part.
        String basinName = this.getNameKey();
        // get the correct series to associate with this basin
        this.getInflowSeries()
                .setLocation(unitSystem, basinName, DataUtil.getFlowCombine(), volumeUnits);
        if (this.hasUnregulatedInflow()) {
            this.getUnregulatedInflowSeries()
                    .setLocation(unitSystem, basinName, DataUtil.getUnregulatedInflowFPart(), volumeUnits);
        }
        if (this.isSedimentEnabled()) {
            this.ensureSedimentLoadSeries()
                    .setPathParts(unitSystem, basinName, DataUtil.getSedimentLoadCombine(), volumeUnits);
            this.ensureSedimentVolumeSeries()
                    .setPathParts(unitSystem, basinName, DataUtil.getSedimentVolumeCombine(), volumeUnits);
            this.ensureBulkFlowSeries()
                    .setPathParts(unitSystem, basinName, DataUtil.getBulkFlowCombine(), volumeUnits);
        }
    }

    /**
     * If we have regulated inflow and it has been specified return it rather than the
     * more typical total inflow.
     * @return
     */
    public SimulationTimeSeries getActiveInflowSeries() {
        // This is the series both compute paths write to. A regulated element that has unregulated
        // inflow fills the unregulated series, and every other element fills the total inflow
        // series.
        if (this.isRegulated() && this.hasUnregulatedInflow()) {
            return this.getUnregulatedInflowSeries();
        } else {
            return this.getInflowSeries();
        }
    }

    // Regulated basins with unregulated inflow have no such series
    public DivertedSedimentSeries getSedimentLoadSeries() {
        // Returns null for a regulated element with unregulated inflow, so callers must check for
        // null.
        if (this.isRegulated() && this.hasUnregulatedInflow()) {
            return null;
        } else {
            return this.ensureSedimentLoadSeries();
        }
    }

    // Regulated basins with unregulated inflow have no such series
    public InflowSeriesSet getSedimentVolumeSeries() {
        // Returns null for a regulated element with unregulated inflow, so callers must check for
        // null.
        if (this.isRegulated() && this.hasUnregulatedInflow()) {
            return null;
        } else {
            return this.ensureSedimentVolumeSeries();
        }
    }

    // Regulated basins with unregulated inflow have no such series
    public SedimentInflowSeries getBulkFlowSeries() {
        // Returns null for a regulated element with unregulated inflow, so callers must check for
        // null.
        if (this.isRegulated() && this.hasUnregulatedInflow()) {
            return null;
        } else {
            return this.ensureBulkFlowSeries();
        }
    }

    /**
     * Find the series of the given type, including the combined sediment series.
     * @param seriesType
     */
    @Override
    public HmsTimeSeries findSeries(SeriesType seriesType) {
        // A series found by the base class takes precedence. Only the combined sediment kinds are
        // looked up here.
        HmsTimeSeries result = super.findSeries(seriesType);
        if (result != null) {
            return result;
        }
        SeriesKind seriesKind = seriesType.getKind();
        switch (seriesKind) {
            case COMBINED_SEDIMENT_LOAD:
                DivertedSedimentSeries loadSeries = this.getSedimentLoadSeries();
                return loadSeries == null ? null : loadSeries.findSeries(seriesType).getTimeSeries();
            case COMBINED_SEDIMENT_VOLUME:
                InflowSeriesSet volumeSeries = this.getSedimentVolumeSeries();
                return volumeSeries == null ? null : volumeSeries.findSeries(seriesType).getTimeSeries();
            case COMBINED_BULK_FLOW:
                SedimentInflowSeries bulkSeries = this.getBulkFlowSeries();
                return bulkSeries == null ? null : bulkSeries.findSeries(seriesType).getTimeSeries();
            default:
                return null;
        }
    }

    @Override
    public List<SeriesType> collectSeriesTypesByFilter(SeriesFilter filter) {
        List<SeriesType> result = super.collectSeriesTypesByFilter(filter);
        // Listing goes through the ensure calls, so it creates the sediment series as a side
        // effect.
        if (isSedimentEnabled() && includesSedimentSeries()) {
            this.ensureSedimentLoadSeries()
                    .getTimeSeries()
                    .forEach(s -> result.add(s.getDataState()));
            this.ensureSedimentVolumeSeries()
                    .getTimeSeries()
                    .forEach(s -> result.add(s.getDataState()));
            this.ensureBulkFlowSeries()
                    .getTimeSeries()
                    .forEach(s -> result.add(s.getDataState()));
        }
        return result;
    }

    /**
     * Predicate which can be overridden so subclasses can enable publication of
     * Sediment Simulation Series in specialized circumstances.
     */
    boolean hasUnregulatedInflow() {
        return isUnregulatedOutputEnabled();
    }

    boolean includesSedimentSeries() {
        return true;
    }

    /**
     * Combined flow into this element.
     * @return
     */
    public SimulationTimeSeries getInflowSeries() {
        // Created on first access with a conversion between the two unit labels. A reset returns
        // it to null.
        if (this.inflowSeries == null) {
            double factor = UnitConversion.getFactor(120, 220);
            this.inflowSeries = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M3/S", "CFS", factor));
            this.inflowSeries.setRecordType(SeriesKind.COMBINED_INFLOW);
        }
        return this.inflowSeries;
    }

    public SimulationTimeSeries getUnregulatedInflowSeries() {
         if (this.unregulatedInflowSeries == null) {
            double factor = UnitConversion.getFactor(120, 220);
            this.unregulatedInflowSeries = new SimulationTimeSeries(DssDataType.INST_VAL,
                    2, new UnitConversion("M3/S", "CFS", factor));
            this.unregulatedInflowSeries.setRecordType(SeriesKind.COMBINED_UNREGULATED_INFLOW);
        }
        return this.unregulatedInflowSeries;
    }

    /**
     * Combined flow into this element as a time series.
     * @return
     */
    @JsonIgnore
    public HmsTimeSeries getInflowTimeSeries() {
        return getInflowSeries().getSeries();
    }

    /**
     * Ensure that the pass-through sediment load has an associated output series.
     * @return sediment load series
     */
    public DivertedSedimentSeries ensureSedimentLoadSeries() {
        // Reading the field once into a local gives a lock-free fast path. The check is repeated
        // inside the lock so two threads never create two instances.
        DivertedSedimentSeries localLoad = this.sedimentLoadSeries;
        if (localLoad != null) {
            return localLoad;
        } else {
            synchronized(this) {
                if (this.sedimentLoadSeries == null) {
                    this.sedimentLoadSeries = new DivertedSedimentSeries(this.getGradeScale(),
                        SeriesType.forKind(SeriesKind.COMBINED_SEDIMENT_LOAD), DssDataType.PER_CUM);
                }
                return this.sedimentLoadSeries;
            }
        }
     }

    /**
     * Ensure that the pass-through sediment volume by sediment particle size has
     * associated output series.
     * @return set of sediment volume series
     */
    public InflowSeriesSet ensureSedimentVolumeSeries() {
        // Same check, lock and check again pattern as the load series.
        InflowSeriesSet localVolume = this.sedimentVolumeSeries;
        if (localVolume != null) {
            return localVolume;
        } else {
            synchronized(this) {
                if (this.sedimentVolumeSeries == null) {
                   this.sedimentVolumeSeries = new InflowSeriesSet(this.getGradeScale(), this.getBasinParameters(),
                       SeriesType.forKind(SeriesKind.COMBINED_SEDIMENT_VOLUME), DssDataType.PER_CUM);
                }
                return this.sedimentVolumeSeries;
            }
        }
    }

    /**
     * Ensure that the pass-through sediment inflow has an associated output series.
     * @return bulk flow series
     */
    public SedimentInflowSeries ensureBulkFlowSeries() {
        SedimentInflowSeries localBulkFlow = this.bulkFlowSeries;
        if (localBulkFlow != null) {
            return localBulkFlow;
        } else {
            synchronized(this) {
                if (this.bulkFlowSeries == null) {
                   // Bulk flow is built from the volume set and the active inflow series, so both
                   // are resolved before it exists.
                   this.bulkFlowSeries = new SedimentInflowSeries(this.getSedimentVolumeSeries(), this.getActiveInflowSeries(),
                       SeriesType.forKind(SeriesKind.COMBINED_BULK_FLOW));
                }
                return this.bulkFlowSeries;
            }
        }
    }

    /**
     * Gets the number of elements feeding into this element.
     * @return The number of elements feeding into this element.
     */
    public int getElementCount() {
        return this.getLinks().size();
    }

    /**
     *  Prepare to process a simulation run: reset the storage used to hold
     *  calculation results of the simulation.
     */
    @Override
    public void initializeElement() {
        // The unregulated pass (the run's second) adds to the summary of the first, which clears only its
        // unregulated figures (BasinSeriesSet.computeSeries): the set made anew takes those alone.
        hms.model.data.summary.BasinSeriesSet earlier = getRun().getRunCount() > 1 ? seriesSet : null;
        prepareRun();
        if (earlier != null) {
            seriesSet = earlier.takeUnregulated(seriesSet);
        }
        // The routing is bound once the element's run preparation is complete.
        prepareRoute();
    }

    public void prepareRun() {
        super.initializeElement();
        // Deficits are counted per run and reported once by reportDeficits.
        this.totalDeficit = 0.0;
        this.deficitCount = 0;

        // The inflows are summed in SI as the outflows are, and written as they are.
        this.getInflowSeries().invalidate();
        this.getInflowSeries().applyOutputUnitSystem(this.getOutputUnitSystem());
        if (this.hasUnregulatedInflow()) {
            this.getUnregulatedInflowSeries().invalidate();
            this.getUnregulatedInflowSeries().applyOutputUnitSystem(this.getOutputUnitSystem());
        }
        if (this.isSedimentEnabled()) {
            this.ensureSedimentLoadSeries().reset(this.getUnitSystem());
            this.ensureSedimentLoadSeries().applyOutputUnitSystem(this.getOutputUnitSystem());
            this.ensureSedimentVolumeSeries().reset(this.getUnitSystem());
            this.ensureSedimentVolumeSeries().applyOutputUnitSystem(this.getOutputUnitSystem());
            this.ensureBulkFlowSeries().reset(this.getUnitSystem());
            this.ensureBulkFlowSeries().applyOutputUnitSystem(this.getOutputUnitSystem());
            // Only bulk flow receives the results set.
            this.ensureBulkFlowSeries().setResults(this.getResults());
        }
    };

    /**
     * Binds the element's routing to its inflow and outflow series once the run's series are
     * ready. An element without routing has nothing to bind.
     */
    void prepareRoute() {
    }

    /**
     * Compute the (unrouted) inflows to this element.
     * @param t Index to a element's time series value.
     * @return Status of the inflow computation.
     */
    @Override
    public int computeFlow(TimeStep step, boolean telescope) {
        return computeInflow(step, telescope);
    }

    public int computeInflow(TimeStep t, boolean force) {
        int retVal = 0;
        Basin up;
        double qup;
        double q = 0.0;  // total inflow
        // The deficit counters restart on every call. This path itself never adds a deficit.
        deficitCount = 0;
        totalDeficit = 0.0;
        List<BasinElementType> upLinks = this.getLinks();
        for (BasinElementType u : upLinks) {
            up = u.getUpstream();

            // Have any of the upstream nodes been updated?
            retVal = up.computeFlow(t, force);
            // A negative status from any upstream element aborts at once and is passed down
            // unchanged.
            if (retVal < 0)
                return retVal;

            // Update upstream
            qup = up.getElement().getElementValue(this, t);
            // -Float.MAX_VALUE marks a missing value, and once present it sticks. For example,
            // upstream flows 5, missing and 3 give missing rather than 8.
            if (qup == -Float.MAX_VALUE || q == -Float.MAX_VALUE) {
                q = -Float.MAX_VALUE;
            } else {
                q += qup;
            }
        }
        this.getActiveInflowSeries().setValueAfter(t, q);
        try {
            // A missing results object is logged as a warning so the time step still completes.
            this.getResults().addInflow(q, this.isRegulated());
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
        return retVal;
    }

    /**
     * Whether the element has pending data that need a new compute before the next nSteps steps:
     * it changed since its last compute (needsRecompute). Elements with route components of their
     * own (Reservoir) ask those as well.
     */
    public boolean checkUpdate(int nSteps) {
        return needsRecompute();
    }

    /** The unit system the run writes this element's output in: its own, as its outflow is written. */
    public int getOutputUnitSystem() {
        return this.getUnitSystem();
    }

    /**
     * The outflow this element passes to the given downstream element for the step, computing the
     * step's inflow first when no upstream request has done so yet.
     */
    public double computeOutflowAt(BasinElement2 downstream, TimeStep step, boolean doWarn) {
        if (!isInflowComputed()) {
            computeInflow(step, doWarn);
        }
        return getEndOutflow(downstream, step);
    }

    /**
     * If none of our upstream elements have changed, return without
     * computing further.  If at least one of our upstream elements' state has
     * changed, our state must also have changed.
     * @param t
     * @return
     */
    BasinDataType computeDownstream(TimeStep t) {
        BasinDataType retVal = this.getComputeStatus();
        // Already computed for this period, so the cached status is returned without recomputing.
        if (BasinDataType.COMPUTED_NO_CHANGE == retVal
                || BasinDataType.PERIOD_COMPUTED == retVal) {
            return retVal;
        }

        /*
         * Ask upstream elements to update themselves.  Clear our state change
         * flag if none have changed state since the last check, else leave our
         * state change flag set.
         */
        boolean hasChanged = false;
        List<BasinElementType> upLinks = this.getLinks();
        // All upstream elements are computed before any status is read, so the checks below see
        // final states.
        upLinks.forEach(u -> {
            BasinElement2 upElement = u.getUpstream().getElement();
            if (!upElement.isComputed()) {
                upElement.compute(t);
            }
        });
        for (BasinElementType u : upLinks) {
            BasinElement2 upElement = u.getUpstream().getElement();
            retVal = upElement.getComputeStatus();
            if (retVal == BasinDataType.FAILED) {
                return retVal;
            }
            if (retVal == BasinDataType.PERIOD_COMPUTED) {
                hasChanged = true ;

            } else {
                // the upstream element is assumed to have changed
                hasChanged = true;
            }
        }
        // With no upstream links this falls through and stores an inflow of 0.
        if (!hasChanged && upLinks.size() > 0) {
            return BasinDataType.COMPUTED_NO_CHANGE;
        }

        // The run's first period also stores the inflow at its start, and the outflow at its start
        // as the same flow passed on; an element with initial conditions of its own (a reach's
        // route) sets its start outflow over it.
        if (isRunStart(t)) {
            double q0 = 0.0;
            for (BasinElementType u : upLinks) {
                if (!u.isDiversionLink()) {
                    q0 += Math.max(0.0, u.getUpstream().getDataSet().getValue(t));
                }
            }
            this.getActiveInflowSeries().setValue(t, q0);
            this.getDataSet().setValue(t, q0);
        }
        double q = 0.0;
        for (BasinElementType u : upLinks) {
            Basin up = u.getUpstream();
            double qup;
            // A routed link contributes only reservoir routed inflow or diversion diverted flow,
            // and only when this element is not regulated. Any other case contributes 0.
            if (u.isDiversionLink()) {
                // The hydraulic connection has been routed
                qup = 0.0;
                if (!this.isRegulated()) {
                    if (up.getElementType().equals(ElementType.RESERVOIR)) {
                        Reservoir reservoir = (Reservoir)up;
                        qup = reservoir.getRouteInflow().getValueAfter(t);
                    } else if (up.getElementType().equals(ElementType.DIVERSION)) {
                        Diversion diversion = (Diversion )up;
                        qup = diversion.getDivertedFlowSeries().getValueAfter(t);
                    }
                }
            } else {
                // An unrouted connection: the upstream flow at the period's end
                qup = up.getDataSet().getValueAfter(t);
            }
            // Negative flow is clamped and recorded. For example, upstream flows of -2 and 5 give
            // q = 5, totalDeficit = -2 and deficitCount = 1.
            if(qup < 0) {
                /*
                 * If the upstream flow is negative, add it to the running total of deficits
                 * and set flow to zero for this calculation.
                 */
                this.addDeficit(qup);
                qup = 0;
            }
            q += qup;
        }
        this.getActiveInflowSeries().setValueAfter(t, q);
        try {
            // The statistics count from the run start: the first period also adds the inflow at
            // its start.
            if (isRunStart(t)) {
                this.getResults().addInflow(this.getActiveInflowSeries().getValue(t), this.isRegulated());
            }
            this.getResults().addInflow(q,this.isRegulated());
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
        return BasinDataType.PERIOD_COMPUTED;
    }

    /**
     * Issues messages for any deficiencies reported from upstream elements,
     * e.g. messages reporting negative flows from upstream pass-through elements.
     */
    @Override
    protected void runPostProcessing() {
        reportDeficits();
    }

    /**
     * Data the element's computation reads has changed: the element is marked modified. Elements
     * that report such changes to their listeners (the reach's sediment) override this.
     */
    public void onChanged() {
        touchModifiedTime();
    }

    protected void reportDeficits(){
        // The computed outflow is written before the base reads it back for the cumulative
        // outflow, as the source and the sink write theirs.
        getOutflowSeries().refreshBuffer();
        if (isRegulatedFlag()) {
            getUnregulatedOutflowSeries().refreshBuffer();
        }
        super.runPostProcessing();
        // Series are finished only when something flows in.
        if (getElementCount() > 0) {
            SimulationTimeSeries tableResult = this.getActiveInflowSeries();
            tableResult.finish();
            if (isSedimentEnabled()) {
                DivertedSedimentSeries sedimentResult = getSedimentLoadSeries();
                if (sedimentResult != null) {
                    sedimentResult.finish(getUnitSystem());
                }
                InflowSeriesSet sedimentVolume = getSedimentVolumeSeries();
                if (sedimentVolume != null) {
                    sedimentVolume.finish(getUnitSystem());
                }
                SedimentInflowSeries bulkFlowSeries = getBulkFlowSeries();
                if (bulkFlowSeries != null) {
                    bulkFlowSeries.finish(getUnitSystem());
                }
            }
        }

        if (isRegulated()) {
            getResults().setRegulatedInflowInterval(getActiveInflowSeries().getUnitSystem());
        } else {
            getResults().setInflowInterval(getActiveInflowSeries().getUnitSystem());
        }

        // totalDeficit is a sum of flows. Multiplying by the interval in seconds turns it into a
        // volume. For example, -2 at 60 minutes gives -2 * 60 * 60 = -7200 cu m when the unit
        // system is 2; any other system is converted first and labelled cu ft.
        if (deficitCount > 0) {
            double[] value = new double[1];
            value[0] = totalDeficit;
            String volUnitSymbol = "cu m";
            if(getUnitSystem() != 2) {
                HecDataConversion.convertDoubleUnits(value,1, 120, 220);
                volUnitSymbol = "cu ft";
            }

            int minutes = getRun().getIntervalMinutes();
            double volume = value[0] * minutes * 60.0;
            NumberFormat numberFormat = NumberFormat.getNumberInstance(DataUtil.getNumberLocale());
            numberFormat.setMaximumFractionDigits(4);
            Object[] args = new Object[] {Integer.toString(deficitCount), getName(), volUnitSymbol,
                    numberFormat.format(volume)};
            report(41201, args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Record a deficit from an upstream feed that was converted to a zero
     * upstream flow for the composite computation.
     * @param negativeInflow Value of inflow.  This should be a negative number.
     */
    void addDeficit(double negativeInflow) {
        // The argument is expected to be negative, but nothing here checks the sign.
        totalDeficit += negativeInflow;
        deficitCount++;
    }

    /**
     * Combine the sediment of the upstream elements into the pass-through
     * sediment series of this element.
     */
    protected BasinDataType computeSedimentLoad(TimeStep t) {
        // This uses the inflow compute status, which is separate from the status used by
        // computeDownstream.
        BasinDataType retVal = getSedimentState();
        if (BasinDataType.COMPUTED_NO_CHANGE == retVal
                || BasinDataType.PERIOD_COMPUTED == retVal) {
            return retVal;
        }

        /*
         * Check the upstream elements.  Clear our state change
         * flag if none have changed state since the last check, else leave our
         * state change flag set.
         */
        boolean hasChanged = false;
        List<BasinElementType> upLinks = this.getLinks();
        for (BasinElementType u : upLinks) {
            BasinElement2 upElement = u.getUpstream().getElement();
            retVal = upElement.getSedimentState();
            if (BasinDataType.FAILED == retVal) {
                return retVal;
            }
            if (BasinDataType.PERIOD_COMPUTED == retVal) {
                hasChanged = true ;
            } else {
                // the upstream element is assumed to have changed
                hasChanged = true;
            }
        }
        if (!hasChanged && upLinks.size() > 0) {
            return BasinDataType.COMPUTED_NO_CHANGE;
        }

        // aggregate sediment from upstream elements.
        ValueArray totalSediment = new ValueArray(this.getGradeScale());
        for (BasinElementType u : upLinks) {
            Basin up = u.getUpstream();
            // Upstream elements without sediment contribute nothing.
            if (up.getElement().isSedimentEnabled()) {
                ValueArray inflowSediment;
                // Routed links follow the same reservoir and diversion rule as flow. Otherwise
                // they contribute a zero array.
                if (u.isDiversionLink()) {
                        // The hydraulic connection has been routed
                    inflowSediment = new ValueArray(this.getGradeScale());
                    if (!this.isRegulated()) {
                        if (up.getElementType().equals(ElementType.RESERVOIR)) {
                            Reservoir reservoir = (Reservoir)up;
                            inflowSediment = reservoir.getSedimentTrap().getAuxiliarySeries().readAssigned(t);
                        } else if (up.getElementType().equals(ElementType.DIVERSION)) {
                            Diversion diversion = (Diversion )up;
                            inflowSediment = diversion.getDivertedSedimentSeries().readAssigned(t);
                        }
                    }
                } else {
                    // An unrouted connection
                    DivertedSedimentSeries sedimentSeries = up.getSedimentSeriesSafe();
                    // An unrouted upstream element without a sediment series contributes zeros.
                    if (sedimentSeries != null) {
                       inflowSediment = sedimentSeries.readAssigned(t);
                    } else {
                        inflowSediment = new ValueArray(this.getGradeScale());
                    }
               }
                // accumulate sediment from upstream
                totalSediment.addAll(inflowSediment);
           }
        }
        // set the sediment pass-through series
        DivertedSedimentSeries sedimentLoad = getSedimentLoadSeries();
        // Both series are null for a regulated element with unregulated inflow, so nothing is
        // stored there.
        if (sedimentLoad != null) {
            sedimentLoad.assign(t, totalSediment);
        }
        InflowSeriesSet sedimentVolume = getSedimentVolumeSeries();
        if (sedimentVolume != null) {
            sedimentVolume.assign(t, totalSediment);
        }
        return BasinDataType.PERIOD_COMPUTED;
    }

    /**
     * Computes the element's flow for one time step.
     */
    public abstract BasinDataType computeStep(TimeStep step);

    @Override
    public BasinDataType compute(TimeStep step) {
        return computeStep(step);
    }

    @Override
    BasinDataType computeInternal(TimeStep step) {
        return computeStep(step);
    }
}
