package hms.model.met;

import hms.model.data.DataSource2;
import hms.model.data.grid.DataType;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;

import java.time.LocalDateTime;

/**
 * A gridded humidity method: its grid, data kind and time shift under the humidity grid's names,
 * seen by the grid panels as a {@link GriddedMetMethod}.
 */
public interface GridMetMethod extends GriddedMetMethod
{
  boolean isIntervalBased();
  boolean isGridBased();

  void applyDataTo(DataSource2 source);
  void attach(DataSource2 data);

  void assignGridName(String name);
  DataType getDataKind();

  void setInterpolation(TimeShiftMethod method);
  TimeShiftType getInterpolationType();
  /** The time shift in minutes. */
  int computeInterpolation();
  LocalDateTime getStartTime();

  @Override
  default DataType getGridType() { return getDataKind(); }

  @Override
  default TimeShiftType getTimeShiftType() { return getInterpolationType(); }

  @Override
  default int getTimeShift() { return computeInterpolation(); }

  @Override
  default void setTimeShiftMethod(TimeShiftMethod method) { setInterpolation(method); }
}
