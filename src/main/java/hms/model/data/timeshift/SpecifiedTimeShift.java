/*
 * Time shift that returns the fixed number of minutes given to setTimeShift, ignoring the project
 * and time stamp.
 */
package hms.model.data.timeshift;

import hms.model.data.grid.TimeStamp;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.Objects;

class SpecifiedTimeShift implements TimeShiftMethod {

    /**
     * Minutes to shift; this stays 0 until setTimeShift is called.
     */
    private int timeShift;

    @Override
    public void setTimeShift(int timeShiftMinutes) {
        this.timeShift = timeShiftMinutes;
    }

    @Override
    public int computeMinutes(Project2 project, TimeStamp timeStamp) {
        return timeShift;
    }

    @Override
    public TimeShiftType getMethod() {
        return TimeShiftType.SPECIFIED;
    }

    @Override
    public void print(PrintWriter writer) {
        writer.println("     Time Shift Method: " + getMethod());
        // A zero shift prints only the method line, which matches readFrom, where a value of "0"
        // creates no specified shift.
        if (timeShift != 0) {
            writer.println("     Time Shift: " + timeShift);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares the exact class and the minute value, so two instances set to 30 are equal.
        if (o == null || getClass() != o.getClass()) return false;
        SpecifiedTimeShift that = (SpecifiedTimeShift) o;
        return timeShift == that.timeShift;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeShift);
    }

}
