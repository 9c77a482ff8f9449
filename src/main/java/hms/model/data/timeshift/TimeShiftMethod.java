/*
 * Common contract for time shift strategies, with factories that build one from a type or from
 * parsed key-value lines. print writes the method line, and SpecifiedTimeShift also writes its
 * minutes.
 */
package hms.model.data.timeshift;

import hms.model.data.grid.TimeStamp;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public interface TimeShiftMethod {

    /**
     * Sets the time shift in minutes.
     */
    void setTimeShift(int timeShiftMinutes);

    /**
     * @return The time shift in minutes.
     */
    int computeMinutes(Project2 project, TimeStamp timeStamp);

    /**
     * @return The time shift method.
     */
    TimeShiftType getMethod();

    /**
     * @return The implementation of the time shift method.
     */
    static TimeShiftMethod create(TimeShiftType method) {
        return switch (method) {
            case NORMALIZE -> new NormalizeTimeShift();
            case SPECIFIED -> new SpecifiedTimeShift();
            // NONE reaches this branch; a null type throws NullPointerException from the switch.
            default -> new NoTimeShift();
        };
    }

    default void print(PrintWriter writer) {
        writer.println("     Time Shift Method: " + getMethod());
    }

    /**
     * @return The time shift method.
     */
    static TimeShiftMethod readFrom(List<ParsedLine> lines) {
        // Starts with no shift and scans until an End key. Later matching lines override earlier
        // ones, so "TimeShiftMethod NORMALIZE" followed by "TimeShift 60" yields a specified
        // 60-minute shift.
        TimeShiftMethod timeShift = create(TimeShiftType.NONE);
        for (var line : lines) {
            if (line.isUsed())
                continue;
            if (line.getKey().equalsIgnoreCase("TimeShiftMethod")) {
                String timeShiftName = line.getValue();
                // valueOf needs the exact constant name, such as NORMALIZE, and throws
                // IllegalArgumentException for anything else.
                timeShift = TimeShiftMethod.create(TimeShiftType.valueOf(timeShiftName));
                line.setUsed(true);
            }
            if (line.getKey().equalsIgnoreCase("TimeShift") || line.getKey().equalsIgnoreCase("GridTimeShift")) {
                String timeShiftString = line.getValue();
                // A value of "0" leaves the current method in place but still marks the line
                // consumed. Any other value must parse as an int, or NumberFormatException is
                // thrown.
                if (!timeShiftString.equals("0")) {
                    timeShift = TimeShiftMethod.create(TimeShiftType.SPECIFIED);
                    int timeShiftMinutes = Integer.parseInt(timeShiftString);
                    timeShift.setTimeShift(timeShiftMinutes);
                }
                line.setUsed(true);
            }
            // The End line itself is not marked used.
            if (line.getKey().equalsIgnoreCase("End"))
                break;
        }
        return timeShift;
    }

}
