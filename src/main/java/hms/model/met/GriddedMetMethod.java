package hms.model.met;

import hms.model.data.grid.DataType;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;

/**
 * A meteorologic method that reads a data grid: the grid's name and data type, and the time shift
 * applied to its records. Edited by the grid and time shift panel.
 */
public interface GriddedMetMethod
{
  DataType getGridType();

  String getGridName();
  void setGridName(String name);

  TimeShiftType getTimeShiftType();
  /** The time shift in minutes. */
  int getTimeShift();
  void setTimeShiftMethod(TimeShiftMethod method);
}
