/*
 * Shifts by the gap between the project's end time and the last time in the meteorological data.
 */
package hms.model.data.timeshift;

import hms.model.data.grid.TimeStamp;
import hms.model.project.Project2;

import java.time.Duration;

class NormalizeTimeShift implements TimeShiftMethod {

    @Override
    public void setTimeShift(int timeShift) {

    }

    @Override
    public int computeMinutes(Project2 project, TimeStamp timeStamp) {
        // Missing input gives no shift rather than an exception.
        if (project == null || timeStamp == null)
            return 0;
        var processingEnd = project.getEndTime().getLocalDateTime();
        var meteorologicalEnd = timeStamp.getLastTime().toLocalDateTime();
        // Positive when the data ends later: a project end of 12:00 and a last data time of 18:00
        // give 360.
        return (int) Duration.between(processingEnd, meteorologicalEnd).toMinutes();
    }

    @Override
    public TimeShiftType getMethod() {
        return TimeShiftType.NORMALIZE;
    }

}
