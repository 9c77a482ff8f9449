package hms.cache;

/**
 * The element status.
 */
public enum ElementStatus {
    /**
     * The element is current.
     */
    IS_CURRENT,
    /**
     * Simulation data is not available.
     */
    NOT_AVAILABLE,
    /**
     * The element is out-of-date.
     */
    OUT_OF_DATE
} // end of 'enum ElementStatus'
