package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

/**
 * The Class RunResult.
 */
public class RunResult extends SimulationResult {
  
  /**
   * Instantiates a new run result.
   *
   * @param store the store
   * @param owner the owner
   * @param runId the run id
   */
  RunResult(ElementStateStore store, BasinElement2 owner, String runId) {
    super(store, owner, runId);
  }

  /**
   * Instantiates a new run result.
   *
   * @param store the store
   * @param elementName the element name
   * @param runId the run id
   */
  RunResult(ElementStateStore store, String elementName, String runId) {
    super(store, elementName, ElementType.SINK, runId);
  }
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public ElementType getType() {
    return ElementType.SINK;
  }

  /**
   * Creates a new TimeSeriesBuffer object.
   *
   */
  @Override
  public TimeSeriesBuffer createResults() {
    // statistics are only read when at least one gmt time is available
    SinkResult sink = new SinkResult();
    
    // initResults fills the base buffer first, so the early return below still hands back the
    // series data with every statistic field left at its default.
    super.initResults(sink);
    
    if (getMeasures() == null || getMeasures().size() < 1) return sink;

    StatisticMeasure stat;
    HecDouble value;
    HecTime time;

    // MAXIMUM INFLOW
    stat = super.getStatistic(StatisticType.INFLOW_MAXIMUM);
    // A missing statistic leaves its field at the default. Each block below stands alone, so their
    // order among themselves does not matter.
    if (stat != null) {
      value = (HecDouble)stat.getValue();
      sink.maxInflow.set(value);
      sink.maxInflow.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
    }

    // MAXIMUM INFLOW TIME
    stat = super.getStatistic(StatisticType.INFLOW_MAXIMUM_TIME);
    if (stat != null) {
      time = (HecTime) stat.getValue();
      sink.maxInflowTime.set(time);
    }

    // MINIMUM INFLOW
    stat = super.getStatistic(StatisticType.INFLOW_MINIMUM);
    if (stat != null) {
      value = (HecDouble) stat.getValue();
      sink.minInflow.set(value);
      sink.minInflow.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
    }

    // MINIMUM INFLOW TIME
    stat = super.getStatistic(StatisticType.INFLOW_MINIMUM_TIME);
    if (stat != null) {
      time = (HecTime) stat.getValue();
      sink.minInflowTime.set(time);
    }

    // INFLOW VOLUME
    stat = super.getStatistic(StatisticType.INFLOW_VOLUME);
    if (stat != null) {
      value = (HecDouble)stat.getValue();
      // Unit system 2 is the one ParamSample writes as SI. There the volume is divided by 1000
      // before it is stored, e.g. 52000.0 becomes 52.0. Other unit systems keep the value as read.
      if (super.getUnitSystem() == 2) {
        value.divide(1000.0);
      }
      sink.inflowVolume.set(value);
      sink.inflowVolume.setPrecision(ProjectDataRegistry.getSettings().getVolumePrecision());
    }

    // INFLOW DEPTH
    stat = super.getStatistic(StatisticType.INFLOW_DEPTH);
    if (stat != null) {
      value = (HecDouble)stat.getValue();
      sink.inflowDepth.set(value);
      sink.inflowDepth.setPrecision(ProjectDataRegistry.getSettings().getDepthPrecision());
    }

    return sink;
  }

  /**
   * To record.
   *
   * @return the element data
   */
  public ElementData toRecord() {
    // The same builder serves as the time series writer and, through the cast, as an
    // ElementBuilder. build2 returns both parts as one record.
    TimeSeriesBuilder recorder = new TimeSeriesBuilder();
    
    writeTimeSeries(recorder);
    
    this.writeElement((ElementBuilder) recorder);
    
    return recorder.build2();
  }
}
