package hms;

/**
 * Contains ordinal values that represent the severity level of hms error messages.
 */
public enum ErrorLevel {
    /**
     * The severity of messages set to this level is unknown.
     */
    UNKNOWN,
    /**
     * An error message with this severity should not be a cause for, well, error.
     */
    NOTE,
    /**
     * A warning message means that there is possibly a problem and the modeler may want
     * to investigate the error so they can take appropriate action.
     */
    WARNING,
    /**
     * An error message indicates that something may have gone wrong and the program needs to understand how to
     * respond to the situation. It implies that work done by the program is invalid.
     */
    ERROR;

    /**
     * Provides a method to easily determine error levels from the
     * given messages.
     * <p/>
     * <b>Note:</b>
     * The method assumes that the first word up to the space is the error level.
     *
     * @param s The String whose ErrorLevel needs to be determined.
     *
     * @return The ErrorLevel of the given message, or UNKNOWN if the first word names no level.
     */
    public static ErrorLevel fromMessage(String s) {
        // The first word of the message names its level
        final String detector = s.split(" ")[0];
        for (final ErrorLevel level : values()) {
            // Case is ignored, so "warning low storage" gives WARNING. "Warning:" keeps its colon
            // and gives UNKNOWN.
            if (level.name().equalsIgnoreCase(detector)) {
                return level;
            }
        }
        // Also the result for an empty message, or one starting with a space, where the first
        // piece is empty. A null message throws before the loop.
        return UNKNOWN;
    }
}
