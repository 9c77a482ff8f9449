/*
 * Models a junction element whose outflow at each step is taken straight from its active inflow
 * series. computeInflow handles the start of a step under computeSemaphore. computeStep handles
 * the end of the period under routingSemaphore through computeInternal. When sediment is enabled,
 * computeWithUpstream then passes the sediment load on. When the model computes local flow at
 * junctions, each step also splits the outflow into local flow and simulated local flow, held in
 * two series created on demand. prepareRun must run before computing, since it installs the result
 * set, unit systems and results manager; reportDeficits ends the run.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.summary.JunctionResult;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basin model element that combines flow from upstream elements.
 */
public class JunctionElement extends ComputedBasin {

  private static final Logger LOGGER = Logger.getLogger(JunctionElement.class.getName());

  /**
   * Created on demand by getLocalFlowSeries; it holds the outflow minus the outflow of upstream
   * elements that are not subbasins or sources.
   */
  SimulationTimeSeries localFlowSeries;
  /**
   * Created on demand; it holds the summed outflow of upstream subbasins and sources.
   */
  SimulationTimeSeries simulatedLocalFlowSeries;

  public JunctionElement(ComponentBuilder builder) {
    super(builder);
    // Creating both series here means later unit, window and results-manager calls find them
    // already built.
    getLocalFlowSeries();
    getSimulatedLocalFlowSeries();
  }
    
  public JunctionElement(BasinModel2 _model, JunctionElement jx) {
    super(_model, jx);
    
    // Ensures both local-flow series exist for the copy.
    getLocalFlowSeries();
    getSimulatedLocalFlowSeries();
  }

  /**
   * Overrides default implementation to limit the value to Junctions.
   *
   * @param elem master class containing information about element
   * @return always zero
   */
  @Override
  public synchronized int copyFrom(BasinElement2 elem) {
    // Only another junction is copied; any other element type leaves this one unchanged, and the
    // result is 0 either way.
    if (elem.getElementType().equals(ElementType.JUNCTION)) {
      super.copyFrom(elem);
    }
    return 0;
  }
  
  /**
   * Returns true if element contains methods to compute local flow.
   *
   * @return true if local flow output is available.
   */
  private boolean hasLocalFlow() {
    // Depends on a model-wide setting, not on this junction, so every junction in one model gives
    // the same answer.
    return (getModel().isComputeLocalFlowAtJunctions());
  }

  @Override
  public List<HmsTimeSeries> collectTimeSeries() {
    List<HmsTimeSeries> seriesList = super.collectTimeSeries();

    // Combined-inflow outputs are listed only when at least one upstream link feeds this junction.
    if (!getLinks().isEmpty()) {
      HmsTimeSeries combinedInflow = getInflowTimeSeries();
      if (combinedInflow != null) {
        // Sets the type on the returned series so it is listed as combined inflow.
        combinedInflow.setSeriesType( SeriesType.forKind(SeriesKind.COMBINED_INFLOW));
        seriesList.add( combinedInflow );
      }
      if (hasUnregulatedInflow()) {
        HmsTimeSeries combinedUnregulated = getUnregulatedInflowSeries().getSeries();
        if (combinedUnregulated != null) {
          combinedUnregulated.setSeriesType(SeriesType.forKind(SeriesKind.COMBINED_UNREGULATED_INFLOW));
          seriesList.add(combinedUnregulated);
        }
      }
    }

    // Local-flow outputs are listed only when the model computes them; a null series, or one whose
    // data series is null, is skipped.
    if (hasLocalFlow()) {
      SimulationTimeSeries ats = getLocalFlowSeries();
      if (ats != null) {
        HmsTimeSeries series = ats.getSeries();
        if (series != null) {
          series.setSeriesType(SeriesType.forKind(SeriesKind.LOCAL_FLOW));
          seriesList.add(series);
        }
      }
      ats = getSimulatedLocalFlowSeries();
      if (ats != null) {
        HmsTimeSeries series = ats.getSeries();
        if (series != null) {
          series.setSeriesType(SeriesType.forKind(SeriesKind.SIMULATED_LOCAL_FLOW));
          seriesList.add(series);
        }
      }
    }

    return seriesList;
  }

  @Override
  public List<SeriesType> collectSeriesTypes() {
    List<SeriesType> types = super.collectSeriesTypes();

   // Combined inflow is always declared here, even when collectTimeSeries adds no such series
   // because there are no links.
   types.add( SeriesType.forKind( SeriesKind.COMBINED_INFLOW));
   if (hasUnregulatedInflow()) {
     types.add( SeriesType.forKind( SeriesKind.COMBINED_UNREGULATED_INFLOW));
   }
    if (hasLocalFlow()) {
      types.add(SeriesType.forKind(SeriesKind.LOCAL_FLOW));
      // Simulated local flow is declared only for a blend method other than unspecified or none,
      // whereas collectTimeSeries lists it whenever local flow is on.
      if ((getBlendType() != BlendMethodType.UNSPECIFIED_BLEND)
          && (getBlendType() != BlendMethodType.NO_BLEND)) {
        types.add(SeriesType.forKind(SeriesKind.SIMULATED_LOCAL_FLOW));
      }
    }

    return types;
  }

  @Override
  public List<HmsTimeSeries> collectSedimentSeries() {
    List<HmsTimeSeries> seriesList = super.collectSedimentSeries();

    if (isSedimentEnabled()) {
      seriesList.addAll(ensureSedimentLoadSeries().toTimeSeriesList());
      seriesList.addAll(ensureSedimentVolumeSeries().toTimeSeriesList());
      seriesList.addAll(ensureBulkFlowSeries().toTimeSeriesList());
    }

    return seriesList;
  }

  @Override
  public ElementType getElementType() {
    return ElementType.JUNCTION;
  }
  
  @Override
  public void prepareRun() {
    final Project2 project = this.getRun();
    // A fresh JunctionResult for this run's start time and interval is installed before the base
    // preparation runs.
    this.seriesSet = new JunctionResult(this, project.getStartTime(), project.getInterval());
    super.prepareRun();
    // The local-flow series take the element's unit system and the run's results manager here,
    // alongside the base preparation.
    getLocalFlowSeries().setOutputUnitSystem(getUnitSystem());
    getSimulatedLocalFlowSeries().setOutputUnitSystem(getUnitSystem());

    getLocalFlowSeries().setResultsManager( getRun().getResultsManager());
    getSimulatedLocalFlowSeries().setResultsManager( getRun().getResultsManager());
  }

  @Override
  public int computeInflow(TimeStep ts, boolean reportResults) {
    boolean acquired = false;
    try {
      // The semaphore serializes inflow computation; once acquired it is released in finally on
      // every path, including the early returns.
      this.computeSemaphore.acquire();
      acquired = true;

      // A step already computed returns 0 at once, so repeated calls within the same step do not
      // add the outflow to the results twice.
      if (isInflowComputed()) {
        return 0;
      }

      // When the run count is above 1, the outflow is marked dirty and the stage data is reloaded
      // into the results; regulated stage is used only when both regulated flags hold.
      if (getRun().getRunCount() > 1) {
        getOutflowSeries().setDirty(true);
        getResults().setStage(this.getStageData(), isRegulatedFlag() && isRegulated());
      } else {
        getOutflowSeries().setDirty(false);
      }

      // The base computes inflow first; a negative result is an error code passed back unchanged,
      // and the step is then not marked computed.
      int result = super.computeInflow(ts, reportResults);
      if (result < 0) {
        return result;  // return error code
      }

      this.beforeCompute(ts);
      // The outflow stored at the step start equals the active inflow value at this step.
      double flow = getActiveInflowSeries().getStepValue(ts);
      getDataSet().setValue(ts, flow);

      super.invalidate();
      this.setLastResult(flow);
      // Setting this flag after the value is stored makes the early return above apply to later
      // calls in this step.
      setInflowComputed(true);
      
      // A missing results object only logs a warning; the step still counts as computed.
      try {
        getResults().addOutflow(flow, isRegulated());
      } catch (NullPointerException e) {        
        LOGGER.log(Level.WARNING, e, e::getMessage);
      }
      
      if (computeListener != null) {
        computeListener.stepComputed(ts);
      }

      // Local flows are stored last because they read the outflow that was just set for this step.
      storeLocalFlows(ts);

      return result;

    } catch (InterruptedException ex) {
      // An interruption restores the thread's interrupt flag and reports -1.
      Thread.currentThread().interrupt();
      LOGGER.log(Level.WARNING, ex, ex::getMessage);
      return -1;
    } finally {
      if (acquired) {
        this.computeSemaphore.release();
      }
    }
  }
  
  @Override
  public void onTimeStep(TimeStep ts) {
  }

  @Override
  public BasinDataType computeStep(TimeStep step) {
    boolean acquired = false;
    try {
      routingSemaphore.acquire();
      acquired = true;
      BasinDataType status = this.getComputeStatus();

      // A period that is already computed, or that has no change, returns its stored status
      // without recomputing or touching downstream.
      if ((BasinDataType.COMPUTED_NO_CHANGE == status)
          || (BasinDataType.PERIOD_COMPUTED == status)) {
        return status;
      }

      super.computeDownstream(step);

      status = this.computeInternal(step);
      // Sediment is routed only when it is enabled and the flow part did not fail; its status then
      // replaces the flow status.
      if (isSedimentEnabled() && (status != BasinDataType.FAILED)) {
        status = computeWithUpstream(step);
      }

      return status;
    } catch (InterruptedException ex) {
      LOGGER.log(Level.WARNING, ex, ex::getMessage);
      return BasinDataType.FAILED;
    } finally {
      if (acquired) {
        routingSemaphore.release();
      }
    }
  }

  /**
   * Compute current time step.
   */
  @Override
  BasinDataType computeInternal(TimeStep step) {
    // The end-of-period outflow likewise equals the inflow value after the step.
    double flow = getActiveInflowSeries().getValueAfter(step);
    getDataSet().setValueAfter(step, flow);

    try {
      // The statistics count from the run start: the first period also adds the outflow at its
      // start.
      if (isRunStart(step)) {
        getResults().addOutflow(getActiveInflowSeries().getValue(step), isRegulated());
      }
      getResults().addOutflow(flow, isRegulated());
    } catch (NullPointerException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    if (computeListener != null) {
      computeListener.periodComputed(step);
    }

    // Stored after the outflow is set, for the same reason as in storeLocalFlows.
    storeComputedFlows(step);

    // PERIOD_COMPUTED makes later computeStep calls for this period return early.
    BasinDataType status = BasinDataType.PERIOD_COMPUTED;
    this.setComputeStatus(status);

    return status;
  }

  public BasinDataType computeWithUpstream(TimeStep step) {
    // Uses the same guard as computeStep, but on the sediment state, so sediment is routed once
    // per period.
    BasinDataType status = getSedimentState();
    if ((BasinDataType.COMPUTED_NO_CHANGE == status)
        || (BasinDataType.PERIOD_COMPUTED == status)) {
      return status;
    }
    // The base sediment load is computed first, because computeJunction reads it back through
    // getDivertedSeries.
    super.computeSedimentLoad(step);
    return this.computeJunction(step);
  }
  
  private BasinDataType computeJunction(TimeStep step) {
    // compute diverted sediment
    DivertedSedimentSeries diverted = getDivertedSeries();
    ValueArray divertedSediment;
    // Without a load series, a new ValueArray built from the element's grade scale is passed on
    // instead.
    if (diverted != null) {
      divertedSediment = diverted.computeValues(step);
    } else {
      divertedSediment = new ValueArray(this.getGradeScale());
    }
    // compute incoming sediment transport
    DivertedSedimentSeries sediment = getSedimentSeriesSafe();
    // The same diverted values feed both the sediment series and the downstream volume inputs;
    // each one is skipped when it is absent.
    if (sediment != null) {
      sediment.assign(step, divertedSediment);
      updateFromRunSediment(step);
    }
    // compute downstream inputs
    InflowSeriesSet downinputs = getSedimentVolumeSeriesSafe();
    if (downinputs != null) {
      downinputs.assign(step, divertedSediment);
      this.updateFromRunSedimentVolume(step);
    }

    BasinDataType newStatus = BasinDataType.PERIOD_COMPUTED;
    this.setSedimentState(newStatus);
    return newStatus;
  }

  @Override
  public void reportDeficits() {
    // The outflow buffer and both local-flow buffers are refreshed before the base report;
    // sediment series receive the unit system only when present.
    getOutflowSeries().refreshBuffer();
    getLocalFlowSeries().refreshBuffer();
    getSimulatedLocalFlowSeries().refreshBuffer();

    if (isSedimentEnabled()) {
      DivertedSedimentSeries series = getSedimentSeriesSafe();
      if (series != null) {
        series.setInterval(getUnitSystem());
      }
      InflowSeriesSet inputs = getSedimentVolumeSeriesSafe();
      if (inputs != null) {
        inputs.setInterval(getUnitSystem());
      }
      SedimentInflowSeries sediment = getInflowSeriesSafe();
      if (sediment != null) {
        sediment.setInterval(getUnitSystem());
      }
    }
    super.reportDeficits();
    // The element is then flagged computed with status BASIN_COMPUTED, which computeStep does not
    // treat as a reason to skip.
    this.setComputeFlag(true);
    this.setComputeStatus(BasinDataType.BASIN_COMPUTED);
  }

  @Override
  public boolean isComputable() {
    return true;
  }


  /**
   * Updates the local flow and simulated local flow time series for the
   * current time step.
   */
  private void storeLocalFlows(TimeStep step) {
    if (!hasLocalFlow()) {
      // With local flow off, both series receive the fixed value -3.4028234663852886E38 at this
      // step instead of a computed flow.
      getLocalFlowSeries().setValue(step, -3.4028234663852886E38);
      getSimulatedLocalFlowSeries().setValue(step, -3.4028234663852886E38);
      return;
    }

    // Starts from the outflow and subtracts the start outflow of each upstream element that is not
    // a subbasin or source, while subbasins and sources are summed separately. For example,
    // outflow 100 with a reach giving 60 and a subbasin giving 30 yields local flow 40 and
    // simulated local flow 30.
    double total = getOutflowSeries().getValueAt(step);
    double artificial = 0.0;
    for (BasinElementType baset : getLinks()) {
      Basin bc = baset.getUpstream();
      final ElementType type = bc.getElementType();
      if (type.equals(ElementType.SUBBASIN) || type.equals(ElementType.SOURCE)) {
        artificial += bc.getStartOutflow(this, step);
      } else {
        total = total - bc.getStartOutflow(this, step);
      }
    }    
    getLocalFlowSeries().setValue(step, total);
    getSimulatedLocalFlowSeries().setValue(step, artificial);
  }

  /**
   * Updates the local flow and simulated local flow time series after the
   * period computation.
   */
  private void storeComputedFlows(TimeStep step) {
    if (!hasLocalFlow()) {
      getLocalFlowSeries().setValueAfter(step, -3.4028234663852886E38);
      getSimulatedLocalFlowSeries().setValueAfter(step, -3.4028234663852886E38);
      return;
    }

    // Makes the same split as storeLocalFlows, but uses end-of-period values and writes them after
    // the step.
    double total = getOutflowSeries().getValueAfter(step);
    double artificial = 0.0;
    for (BasinElementType baset : getLinks()) {
      Basin bc = baset.getUpstream();
      final ElementType type = bc.getElementType();
      if (type.equals(ElementType.SUBBASIN) || type.equals(ElementType.SOURCE)) {
        artificial += bc.getEndOutflow(this, step);
      } else {
        total -= bc.getEndOutflow(this, step);
      }
    }   
    getLocalFlowSeries().setValueAfter(step, total);
    getSimulatedLocalFlowSeries().setValueAfter(step, artificial);
  }

  /**
   * Returns controller for local flow time-series.
   *
   * <p>The controller is instantiated on demand.</p>
   *
   * @return controller for local flow time-series.
   */
  private SimulationTimeSeries getLocalFlowSeries() {
    if (localFlowSeries == null) {
      // Both local-flow series use the same conversion between M3/S and CFS, scaled by
      // UnitConversion.computeScale(120, 220).
      double scale = UnitConversion.computeScale(120, 220);
          localFlowSeries = new SimulationTimeSeries(DssDataType.INST_VAL,
          2, new UnitConversion("M3/S",
          "CFS", scale));
      localFlowSeries.setRecordType(SeriesKind.LOCAL_FLOW);
    }
    return localFlowSeries;
  }

  /**
   * Returns controller for simulated local flow time-series. This generates a
   * time-series that represents flows not contributed by upstream elements.
   *
   * <p>The controller is instantiated on demand.</p>
   *
   * @return controller for simulated local flow time-series.
   */
  private SimulationTimeSeries getSimulatedLocalFlowSeries() {

    if (simulatedLocalFlowSeries == null) {
      double scale = UnitConversion.computeScale(120, 220);
          simulatedLocalFlowSeries = new SimulationTimeSeries(DssDataType.INST_VAL,
          2,
          new UnitConversion("M3/S",
              "CFS",
              scale));

      simulatedLocalFlowSeries.setRecordType(SeriesKind.SIMULATED_LOCAL_FLOW);
    }
    return simulatedLocalFlowSeries;
  }

  @Override
  public synchronized void print(PrintWriter writer) {
    super.print(writer);
  }

  /** A junction writes no summary records of its own; its header details are the base's. */
  public int writeSummary(PrintWriter writer) {
    return 0;
  }

  @Override
  public int writeElement(List<ParsedLine> lines) {
    return 0;
  }

  @Override
  public void updateParameter(ModelParameter par, boolean reportFailure) {
  }

  @Override
  public void setSeriesUnits(String flow, String stage) {
    super.setSeriesUnits(flow, stage);
    // The local-flow series are located under this element's name key, each with its own
    // local-flow name, sharing the flow and stage units given to the base.
    String loc = getNameKey();
    getLocalFlowSeries().setLocation(flow, loc, DataUtil.getFlowLocal(), stage);
    getSimulatedLocalFlowSeries().setLocation(flow, loc, DataUtil.getFlowLocalSim(), stage);
  }
  
  @Override
  public void updateTimeWindow(LocalDateTime simStart, LocalDateTime simEnd, int interval) {
    super.updateTimeWindow(simStart, simEnd, interval);
    // Both local-flow series follow the same simulation window and interval as the base series.
    getLocalFlowSeries().setTimeWindow(simStart, simEnd, interval);
    this.getSimulatedLocalFlowSeries().setTimeWindow(simStart, simEnd, interval);
  }

  @Override
  public int setParameterValue(Parameter<?> p, HecDouble value) {
    // Setting any parameter on a junction changes nothing and returns 0.
    return 0;
  }
  
  @Override
  public ParameterValue getParameterValue(Parameter<?> p) {
    // Reading any parameter returns a new, empty ParameterValue.
    return new ParameterValue();
  }

  

  /** The stage values of the run read back from the element's stage series (none without a table). */
  private double[] getStageData() {
    if (!hasStageSeries()) {
      return new double[0];
    }
    return getStageSeries().getValues();
  }

  /** The sediment the junction passes on at the step: the load its inflows brought (see computeSedimentLoad). */
  private DivertedSedimentSeries getDivertedSeries() {
    return getSedimentLoadSeries();
  }

}
