package hms.gui.table.editor;

/**
 * This simple holder is used to hold a from, a to and a limit integer value.
 */
public class IntRangeValue {
    /**
     * From value.
     */
    private int from;

    /**
     * To value.
     */
    private int to;

    /**
     * Limit value.
     */
    private int limit;

    /**
     * Class constructor.
     * <p>
     * Initializes from = to = 1 and limit = 99
     */
    public IntRangeValue() {
        // A limit of 99 exceeds from and to of 1, so a default-constructed value passes isValid().
        this.from = 1;
        this.to = 1;
        this.limit = 99;
    }

    /**
     * Class constructor.
     *
     * @param from  The from value.
     * @param to    The to value.
     * @param limit The limit value.
     */
    public IntRangeValue(int from, int to, int limit) {
        this.from = from;
        this.to = to;
        this.limit = limit;
    }

    /**
     * Class constructor.
     *
     * @param v IntRangeValue to use as input (IntRangeValue).
     */
    public IntRangeValue(IntRangeValue v) {
        // The values are copied through the getters. A null argument throws NullPointerException.
        this.from = v.getFrom();
        this.to = v.getTo();
        this.limit = v.getLimit();
    }

    /**
     * Returns true if the values are valid.
     * <p>
     * The from value must be 0 - 999 and the to value 0 - 998. The limit value
     * must be greater than the greater of from or to.
     *
     * @return True if the values are valid.
     */
    public boolean isValid() {

        // Check from
        if (from < 0 || from > 999) {
            // Both bounds are inclusive. 999 is a valid from, but to stops at 998.
            return false;
        }

        // Check to
        if (to < 0 || to > 998) {
            return false;
        }

        // Check limit
        if (limit <= from || limit <= to) {
            // The limit must be strictly greater than both values. For example, from=5 and to=3
            // needs a limit of at least 6, and a limit of 5 fails.
            return false;
        }

        return true;
    }

    /**
     * Reset the values to 0 and create a limit value of 999.
     */
    public void reset() {
        // This gives 0, 0 and 999, which also passes isValid(). It differs from the default
        // constructor's 1, 1 and 99.
        from = 0;
        to = 0;
        limit = 999;
    }

    /**
     * Returns the from value.
     *
     * @return The from value (integer).
     */
    public int getFrom() {
        return from;
    }

    /**
     * Returns the to value.
     *
     * @return The to value (integer).
     */
    public int getTo() {
        return to;
    }

    /**
     * Returns the limit value.
     *
     * @return The limit value (integer).
     */
    public int getLimit() {
        return limit;
    }

    /**
     * This method overrides the default equals method of the Object class.
     * <p>
     * This method is entironment safe. As long as the object passed into this method is not null,
     * the method will check validity and if the input is at least an object, and the value of the
     * input equals the internal state values.
     *
     * @param o Object to check state equality against.
     * @return True if the input is valid, and the state of the input equals the internal state values.
     */
    public boolean equals(Object o) {
        boolean isEqual = false;

        // Check for null input
        if (o == null) {
            return false;
        }

        try {

            IntRangeValue v = (IntRangeValue) o;
            // Two invalid values are never equal. This holds even for the same object, so
            // a.equals(a) is false when a is not valid.
            if (this.isValid() && v.isValid() &&
                    this.getFrom() == v.getFrom() &&
                    this.getTo() == v.getTo() &&
                    this.getLimit() == v.getLimit()) {
                isEqual = true;
            }
        } catch (ClassCastException e) {
            // Object.equals compares references, and o here is not an IntRangeValue, so this
            // always yields false.
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    /**
     * Returns a string representation of this IntRangeValue.
     * <p>
     * When the value is valid, the from value is returned. If the value is not valid,
     * the empty string is returned.
     *
     * @return A string representation of this IntRangeValue.
     */
    public String toString() {
        // Only the from value is shown, and to and limit never appear. An invalid value renders as
        // the empty string.
        String s = "";
        if (this.isValid()) {
            s = Integer.toString(from);
        }
        return s;
    }
}
