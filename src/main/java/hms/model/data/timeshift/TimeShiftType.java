/*
 * Time shift kinds whose display strings are looked up once, when the enum is first loaded.
 */
package hms.model.data.timeshift;

import hms.Messages;

public enum TimeShiftType {

    NORMALIZE(Messages.getString("GridShiftMethod_Normalize")),
    SPECIFIED(Messages.getString("GridShiftMethod_Specified")),
    NONE(Messages.getString("GridShiftMethod_None"));

    private final String displayString;

    TimeShiftType(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Compares with those load-time strings ignoring case; unknown or null text gives NONE.
     */
    public static TimeShiftType fromDisplayString(String displayString) {
        for (var method : TimeShiftType.values()) {
            if (method.getDisplayString().equalsIgnoreCase(displayString))
                return method;
        }
        return TimeShiftType.NONE;
    }

}
