package hms.model.met;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public interface TimeShiftable extends GriddedMetMethod
{
  /**
   * Pattern gives day, abbreviated month, four-digit year, then 24-hour time.
   */
  static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("ddMMMyyyy, HH:mm");

  void setName(final String name);
  String getName();


  LocalDateTime getVariable();

  // The grid method members under the names of this interface.

  @Override
  default String getGridName() { return getName(); }

  @Override
  default void setGridName(String name) { setName(name); }

  default void notifyTimeShift()
  {
    // A zero shift posts no note at all.
    if (getTimeShift() == 0) {
      return;
    }

    // getTimeShift() is read as minutes and integer division drops the remainder. So 150 gives a
    // 2-hour shift, and 45 still posts a note showing 0 hours.
    final int hours = getTimeShift() / 60;
    final LocalDateTime time = getVariable();
    final LocalDateTime shiftedTime = time.minus(Duration.ofHours(hours));
    final String name = getGridType().getDisplayName();

    ErrorProcessor.notifyError(25660, new Object[]{name, hours, TIME_FORMAT.format(time), TIME_FORMAT.format(shiftedTime)}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
  }
}
