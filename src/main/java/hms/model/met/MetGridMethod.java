package hms.model.met;

import hms.model.data.DataSource2;
import hms.model.data.grid.DataType;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;

import java.time.LocalDateTime;

/**
 * A gridded dew point method: its grid, variable and time shift under the dew point grid's names,
 * seen by the grid panels as a {@link GriddedMetMethod}.
 */
public interface MetGridMethod extends GriddedMetMethod
{
  void setGridSelection(TimeShiftMethod method);
  TimeShiftType getGridSelectionType();
  /** The time shift in minutes. */
  int getTimeOffset();
  LocalDateTime getEndTime();

  void attachListener(DataSource2 source);
  void attachStore(DataSource2 store);

  void setGridNameValue(String name);
  DataType getVariableType();

  @Override
  default DataType getGridType() { return getVariableType(); }

  @Override
  default TimeShiftType getTimeShiftType() { return getGridSelectionType(); }

  @Override
  default int getTimeShift() { return getTimeOffset(); }

  @Override
  default void setTimeShiftMethod(TimeShiftMethod method) { setGridSelection(method); }
}
