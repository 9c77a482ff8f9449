package hms.cache;

import hms.model.basin.BasinElement2;
import hms.model.project.ElementType;

/**
 * The Class SourceState.
 */
public class SourceState extends SimulationResult {
  
  /**
   * Instantiates a new source state.
   *
   * @param store the store
   * @param owner the owner
   * @param runId the run id
   */
  SourceState(ElementStateStore store, BasinElement2 owner, String runId) {
    super(store, owner, runId);
  }

  /**
   * Instantiates a new source state.
   *
   * @param store the store
   * @param elementName the element name
   * @param runId the run id
   */
  SourceState(ElementStateStore store, String elementName, String runId) {
    super(store, elementName, ElementType.SOURCE, runId);
  }
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public ElementType getType() {
    return ElementType.SOURCE;
  }

  /**
   * Creates a new TimeSeriesBuffer object.
   *
   */
  @Override
  public TimeSeriesBuffer createResults() {
    SourceResult source = new SourceResult();
    
    // A source keeps no values beyond the base buffer, so initResults is all it needs.
    super.initResults(source);
    
    return source;
  }

  /**
   * To record.
   *
   * @return the series data
   */
  public SeriesData toRecord() {
    // Only the element description is written. Unlike junctions and sinks, no time series go into
    // this record.
    ElementBuilder recorder = new ElementBuilder();
    
    writeElement(recorder);
    
    return recorder.build();
  }
}
