package hms.cache;

import hms.model.data.SpatialVariable;

import java.time.ZonedDateTime;
import java.util.Collection;

/**
 * ResultsDataSource holds spatial variable records and aggregates their
 * values between a start and an end time.
 */

public interface ResultsDataSource {

  Collection<SpatialVariable> getRecords();
  
  boolean addRecords(Collection<SpatialVariable> records);

  void clear();

  /**
   * Combines the variable's values between startTime and endTime into a float array.
   */
  float[] aggregate(SpatialVariable argument, ZonedDateTime startTime, ZonedDateTime endTime);

}
