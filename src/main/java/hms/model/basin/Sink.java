/*
 * A terminal basin element that uses its combined inflow as its outflow and passes nothing on in
 * onTimeStep. computeInflow handles each flow step under computeSemaphore. computeStep handles
 * each period under routingSemaphore and then routes sediment when sediment is enabled. Both
 * record outflow statistics in the results and report to an optional computeListener. A compute or
 * sediment state of PERIOD_COMPUTED or COMPUTED_NO_CHANGE stops repeat work in a period.
 * runPostProcessing marks the element BASIN_COMPUTED, and the parameter and record writing methods
 * do nothing here.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.SubbasinResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Sink extends ComputedBasin {

    private static final Logger LOGGER = Logger.getLogger(Sink.class.getName());

    public Sink(ComponentBuilder builder) {
        super(builder);
    }

    public Sink(BasinModel2 basinModel, Sink source) {
        super(basinModel, source);
    }


    @Override
    public ElementType getElementType() {
        return ElementType.SINK;
    }

    @Override
    public List<HmsTimeSeries> collectTimeSeries() {

        // Inflow series are added only when the sink has links. The combined inflow is tagged
        // COMBINED_INFLOW, and for a regulated sink the unregulated inflow is tagged
        // COMBINED_UNREGULATED_INFLOW; each is added only when non-null.
        final List<HmsTimeSeries> series = super.collectTimeSeries();
        if (!this.getLinks().isEmpty()) {
            HmsTimeSeries ts;

            ts = this.getInflowTimeSeries();
            if (ts != null) {
                ts.setDataState(SeriesType.create(SeriesKind.COMBINED_INFLOW));
                series.add(ts);
            }

            if(this.isRegulated()) {
                ts = this.getUnregulatedInflowSeries().getSeries();
                if (ts != null) {
                    ts.setDataState(SeriesType.create(SeriesKind.COMBINED_UNREGULATED_INFLOW));
                    series.add(ts);
                }
            }
        }

        return series;
    }

    @Override
    public List<HmsTimeSeries> collectSedimentSeries() {

        // Returns an empty list when sediment is off. Observed series and their residuals are
        // added only when both observed sediment and a sediment gage are set, and null series are
        // skipped.
        final List<HmsTimeSeries> series = new ArrayList<>();

        if (this.isSedimentEnabled()) {
            series.addAll(this.ensureSedimentLoadSeries().getTimeSeries());
            series.addAll(this.ensureSedimentVolumeSeries().getTimeSeries());
            series.addAll(this.ensureBulkFlowSeries().getTimeSeries());

            if (this.hasObservedSediment() && this.isSedimentGageDefined()) {
                HmsTimeSeries ts = this.getObservedSedimentSeries();
                if (ts != null) {
                    series.add(ts);
                }
                ts = this.getObservedSedimentResidualSeries();
                if (ts != null) {
                    series.add(ts);
                }
            }
        }
        return series;
    }

    @Override
    public void prepareRun() {

        Project2 project = this.getRun();

        // The result set is built from the run's start time and interval before super.prepareRun,
        // so it already exists when the superclass preparation runs.
        this.seriesSet = new SubbasinResult(this, project.getStartTime(), project.getInterval());

        super.prepareRun();
    }

    @Override
    public int computeInflow(TimeStep step, boolean forward) {

        int code = -1;
        // locked records that acquire succeeded, so the finally block releases the semaphore only
        // when this call holds it; an interrupt during acquire leaves it false.
        boolean locked = false;
        try {
            this.computeSemaphore.acquire();
            locked = true;

            // A step already computed returns 0 at once, and the finally block still releases the
            // semaphore.
            if(this.isInflowComputed())
                return 0;

            // On a repeated run the outflow series is marked dirty and the results take the
            // current regulated flag; on the first run the series stays clean.
            if (this.getRun().getRunCount() > 1) {
                this.getOutflowSeries().setDirty(true);
                this.getResults().setRegulated(this.isRegulatedFlag());

            }
            else {
                this.getOutflowSeries().setDirty(false);
            }


            // A negative code from the superclass inflow computation is returned unchanged, and
            // the step is left uncomputed.
            code = super.computeInflow(step,forward);
            if (code < 0) {
                return code;
            }
            this.beforeCompute(step);
            // The step's outflow is the active inflow at that step, so the sink copies inflow
            // straight into its data set. Setting inflowComputed afterwards makes later calls
            // return 0 until the flag is cleared.
            double outflow = this.getActiveInflowSeries().getStepValue(step);
            this.getDataSet().setValue(step, outflow);

            super.invalidate();
            this.setLastResult(outflow);
            this.setInflowComputed(true);

            // A NullPointerException from the results is logged, and the step still counts as
            // computed.
            try {
                this.getResults().addOutflow(outflow, isRegulatedFlag());
            }
            catch (NullPointerException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }


            if (this.computeListener != null) {
                this.computeListener.stepComputed(step);
            }

        } catch (InterruptedException e) {
            // When interrupted while waiting for the semaphore, the call logs the interrupt and
            // returns -1 without computing.
            LOGGER.log(Level.WARNING, e , e::getMessage);
            code =  -1;
        }
        finally {
            if (locked) {
                this.computeSemaphore.release();
            }
        }
        return code;
    }


    @Override
    public void onTimeStep(TimeStep step) {
        //Do nothing, sink should not have downstream
    }

    @Override
    public BasinDataType computeStep(TimeStep step) {
        BasinDataType type = BasinDataType.FAILED;
        boolean locked = false;

        try
        {
            this.routingSemaphore.acquire();
            locked = true;

            // A period already computed, or one with no change, returns its status without routing
            // again.
            type = this.getComputeStatus();
            if (BasinDataType.COMPUTED_NO_CHANGE == type || BasinDataType.PERIOD_COMPUTED == type) {
                return type;
            }

            // The superclass computeDownstream runs before this sink's own period computation.
            super.computeDownstream(step);

            type = this.computeInternal(step);

            // Sediment is computed only when the flow did not fail, and its result then becomes
            // the returned status.
            if (this.isSedimentEnabled() && BasinDataType.FAILED != type) {
                type = this.computeSinkCombined(step);
            }
        }
        catch (InterruptedException e)
        {
            LOGGER.log(Level.WARNING, e , e::getMessage);
            type =  BasinDataType.FAILED;
        }
        finally
        {
            if (locked) {
                this.routingSemaphore.release();
            }
        }

        return type;
    }

    @Override
    BasinDataType computeInternal(TimeStep step) {
        // The inflow value after the step is copied unchanged to the outflow.
        double outflow = this.getActiveInflowSeries().getValueAfter(step);
        this.getDataSet().setValueAfter(step, outflow);

        try {
            // The statistics count from the run start: the first period also adds the outflow at
            // its start.
            if (isRunStart(step)) {
                this.getResults().addOutflow(this.getActiveInflowSeries().getValue(step), isRegulatedFlag());
            }
            this.getResults().addOutflow(outflow, isRegulatedFlag());
        }
        catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e , e::getMessage);
        }

        if (this.computeListener != null )
        {
            computeListener.periodComputed(step);
        }

        // Storing PERIOD_COMPUTED makes a later computeStep return early until the status changes.
        BasinDataType status = BasinDataType.PERIOD_COMPUTED;
        this.setComputeStatus(status);
        return status;
    }

    public BasinDataType computeSinkCombined(TimeStep step) {

        // The same early return applies to the sediment state. After that, the superclass computes
        // the sediment load before it is routed.
        BasinDataType type = this.getSedimentState();
        if (BasinDataType.COMPUTED_NO_CHANGE == type || BasinDataType.PERIOD_COMPUTED == type)
        {
            return type;
        }

        super.computeSedimentLoad(step);

        return this.runSinkRouting(step);
    }

    private BasinDataType runSinkRouting(TimeStep step) {


        ValueArray values;

        // The values are the sediment load read for the step, or an empty ValueArray sized by the
        // grade scale when there is no load series. They are copied into the sediment series and
        // the sediment volume series, each assign is followed by its update call, and a missing
        // series is skipped.
        DivertedSedimentSeries sediment = this.getSedimentLoadSeries();
        if(sediment != null) {
            values = sediment.readAssigned(step);
        }
        else {
            values = new ValueArray(this.getGradeScale());
        }

        sediment = this.getSedimentSeriesSafe();
        if(sediment != null) {
            sediment.assign(step, values);
            this.updateFromRunSediment(step);
        }

        InflowSeriesSet inflows = this.getSedimentVolumeSeriesSafe();
        if(inflows != null) {
            inflows.assign(step, values);
            this.updateFromRunSedimentVolume(step);
        }

        BasinDataType status = BasinDataType.PERIOD_COMPUTED;
        this.setSedimentState(status);
        return status;
    }

    @Override
    public boolean isSink() {
        return true;
    }

    @Override
    protected void runPostProcessing() {

        // The outflow buffer is refreshed before super.runPostProcessing. Only after the
        // superclass returns are the compute flag and BASIN_COMPUTED set.
        this.getOutflowSeries().refreshBuffer();

        if (this.isSedimentEnabled()) {
            // With sediment on, the inflow series' interval is set from the unit system.
            SedimentInflowSeries series = this.getInflowSeriesSafe();
            if (series != null) {
                series.setInterval(this.getUnitSystem());
            }
        }

        super.runPostProcessing();
        this.setComputeFlag(true);
        this.setComputeStatus(BasinDataType.BASIN_COMPUTED);
    }

    @Override
    public synchronized int copyFrom(BasinElement2 element) {
        // Data is copied only from another sink; any other element type is ignored, and 0 is
        // returned either way.
        if(element.getElementType().equals(ElementType.SINK)) {
            super.copyFrom(element);
        }
        return 0;
    }

    @Override
    public synchronized void print(PrintWriter out) {
        super.print(out);
    }

    /**
     * Writes nothing and returns 0. Likewise, writeElement adds no records, updateParameter
     * changes nothing, and setParameterValue stores no value.
     */
    public int writeSummary(PrintWriter out) {
        return 0;
    }

    @Override
    public int writeElement(final List<ParsedLine> recs) {
        return 0;
    }

    @Override
    public void updateParameter(final ModelParameter state, final boolean reverse) {
    }

    @Override
    public int setParameterValue(final Parameter<?> key, final HecDouble data) {
        return 0;
    }

    @Override
    public ParameterValue getParameterValue(final Parameter<?> key) {
        // Every key gets a new default ParameterValue.
        return new ParameterValue();
    }
}
