package hms.gui.table.editor;

/**
 * This simple holder is used to hold a double value.
 */
public class DoubleValue {

    /**
     * Double value.
     */
    private double value = Double.NaN;

    /**
     * True if the value contained in this model is valid.
     */
    private boolean valid = false;

    /**
     * Class constructor.
     */
    public DoubleValue() {
        // NaN with valid false marks an empty holder, and getValue() returns NaN until a number is
        // stored.
        value = Double.NaN;
        valid = false;
    }

    /**
     * Class constructor.
     *
     * @param value Double value
     */
    public DoubleValue(double value) {
        // Unlike setValue, this constructor marks any argument valid, including NaN and infinity.
        this.value = value;
        valid = true;
    }

    /**
     * Class constructor.
     *
     * @param v DoubleValue to use as input (DoubleValue).
     */
    public DoubleValue(DoubleValue v) {
        this.value = v.getValue();
        this.valid = v.isValid();
    }

    /**
     * Return true if the value is valid.
     *
     * @return True if the value is valid.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Clears the data.
     */
    public void clear() {
        // Only the flag is cleared, so getValue() keeps returning the old number.
        valid = false;
    }

    /**
     * Set the double value.
     *
     * @param value Double value to store.
     */
    public void setValue(double value) {
        // A non-finite input invalidates the holder but leaves the previous number in place.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            valid = false;
        } else {
            valid = true;
            this.value = value;
        }
    }

    /**
     * Returns the current double value.
     *
     * @return The current double value.
     */
    public double getValue() {
        return value;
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

            DoubleValue v = (DoubleValue) o;
            // This uses ==, so 0.0 equals -0.0. Invalid holders never compare equal, even to
            // themselves. A valid NaN, which only the double constructor can produce, never equals
            // anything.
            if (this.isValid() && v.isValid() && this.getValue() == v.getValue()) {
                isEqual = true;
            }
        } catch (ClassCastException e) {
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    /**
     * Returns a string representation of this DoubleValue.
     * <p>
     * When the value is valid, the double value is returned. If the value is not valid,
     * the empty string is returned.
     *
     * @return A string representation of this DoubleValue.
     */
    public String toString() {
        String s = "";
        if (this.isValid()) {
            s = Double.toString(value);
        }
        return s;
    }
}
