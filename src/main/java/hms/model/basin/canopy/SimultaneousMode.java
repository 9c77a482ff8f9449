package hms.model.basin.canopy;

import hms.Messages;

/**
 * Toggle for simultaneous loss mode
 *
 *
 */
public enum SimultaneousMode {

    /**
     * Display strings are looked up once, when the enum is initialised.
     */
    DRY(Messages.getString("CSM_Simultaneous_DryOnly")),
    WET_AND_DRY(Messages.getString("CSM_Simultaneous_WetDry"));

    private final String displayString;

    /**
     * Constructor
     *
     * @param display String provide the display version
     */
    private SimultaneousMode(String display) {
        displayString = display;
    }

    /**
     * Display String version
     *
     * @return String display version
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * Interprets the string into the appropriate simultaneous mode.
     *
     * @param name String the simultaneous mode in its display string
     *
     * @return SimultaneousMode enum that represents the string.
     */
    public static SimultaneousMode fromDisplayString(String name) {
        // A null or unmatched name falls back to DRY. The match ignores case.
        SimultaneousMode value = DRY;

        // Test each enum against the given value
        for (SimultaneousMode simultaneousMode : values()) {
            if (simultaneousMode.getDisplayString().equalsIgnoreCase(name)) {
                value = simultaneousMode;
                break;
            }
        }
        return value;
    }

    /**
     * Converts a boolean flag into a mode.
     *
     * @param value Boolean true if simultaneous wet and dry is allowed
     * @return SimultaneousMode Wet and dry or dry mode
     */
    public static SimultaneousMode fromBoolean(boolean value) {
        // true maps to WET_AND_DRY and false maps to DRY.
        return value ? WET_AND_DRY : DRY;
    }

    /**
     * @return boolean true if wet and dry allowed
     */
    public boolean isWetAndDry() {
        return this == WET_AND_DRY;
    }
}
