package hms;

/**
 * Represents the potential destinations of hms error messages.
 */
public enum ErrorDestination {
    /**
     * Messages with this destination have not been properly set.
     */
    UNKNOWN,
    /**
     * Messages with this destination should be written to a log file.
     */
    LOGFILE,
    /**
     * Messages with this destination should appear in some form of message list.
     */
    DISPLAYLIST,
    /**
     * Messages with this destination should appear as a popup.
     */
    POPUP,
}
