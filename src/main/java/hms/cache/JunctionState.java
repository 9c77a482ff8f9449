package hms.cache;

import hms.model.basin.BasinElement2;
import hms.model.project.ElementType;

/**
 * The Class JunctionState.
 */
public class JunctionState extends SimulationResult {
  
  /**
   * Instantiates a new junction state.
   *
   * @param store the store
   * @param owner the owner
   * @param runId the run id
   */
  JunctionState(ElementStateStore store, BasinElement2 owner, String runId) {
    super(store, owner, runId);
  }

  /**
   * Instantiates a new junction state.
   *
   * @param store the store
   * @param elementName the element name
   * @param runId the run id
   */
  JunctionState(ElementStateStore store, String elementName, String runId) {
    super(store, elementName, ElementType.JUNCTION, runId);
  }
  
  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public ElementType getType() {
    return ElementType.JUNCTION;
  }

  /**
   * Creates a new TimeSeriesBuffer object.
   *
   */
  @Override
  public TimeSeriesBuffer createResults() {
    JunctionResult junction = new JunctionResult();
    
    // A junction keeps no summary statistics, so the buffer holds only what initResults fills in.
    super.initResults(junction);
    
    return junction;
  }

  /**
   * To record.
   *
   * @return the element data
   */
  public ElementData toRecord() {
    // Time series go into the builder first, then the element description through the
    // ElementBuilder view of the same object. build2 returns both as one record.
    TimeSeriesBuilder recorder = new TimeSeriesBuilder();
    
    writeTimeSeries(recorder);
    
    this.writeElement((ElementBuilder) recorder);
    
    return recorder.build2();
  }
}
