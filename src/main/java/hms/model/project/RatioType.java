package hms.model.project;

/**
 * Ratio type identified by an ordinal
 */
public class RatioType {
    /**
     * The counter starts at 0, so NO_RATIO, PRECIP_RATIO and FLOW_RATIO get 0, 1 and 2 in
     * declaration order. Reordering these lines changes the ordinals.
     */
    private static int nextOrdinal = 0;
    public static final RatioType NO_RATIO = new RatioType(nextOrdinal++);
    public static final RatioType PRECIP_RATIO = new RatioType(nextOrdinal++);
    public static final RatioType FLOW_RATIO = new RatioType(nextOrdinal++);
    private int ordinal;

    /**
     * Constructor
     *
     * @param ordinal Ratio ordinal
     */
    public RatioType(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Check if this instsance is equal to an other ratio instance
     *
     * @param obj Object for comparison
     * @return <code>true</code> if equal, otherwise <code>false</code>
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            RatioType t = (RatioType) obj;
            if (ordinal != t.ordinal) {
                return false;
            }
        } catch (ClassCastException e) {
            // A non-RatioType falls back to Object identity, which is always false for another
            // class.
            return super.equals(obj);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ordinal;
    }

    /**
     * Return the display name of this ratio
     *
     * @return Ratio display name
     */
    @Override
    public String toString() {
        String retv;

        // Any ordinal other than 1 or 2 shows as "No Ratio".
        if (FLOW_RATIO.equals(this)) {
            retv = new String("Flow Ratio");
        } else if (PRECIP_RATIO.equals(this)) {
            retv = new String("Precip Ratio");
        } else {
            retv = new String("No Ratio");
        }

        return retv;
    }

    /**
     * Parse a ratio
     *
     * @param val String representation if ratio
     * @return Parsed ratio
     */
    public static RatioType parseRatio(String val) {
        // Parsing matches the toString labels, ignoring case; any other text gives NO_RATIO, and a
        // null value throws.
        if (val.compareToIgnoreCase(PRECIP_RATIO.toString()) == 0) {
            return PRECIP_RATIO;
        } else if (val.compareToIgnoreCase(FLOW_RATIO.toString()) == 0) {
            return FLOW_RATIO;
        } else {
            return NO_RATIO;
        }
    }
}
