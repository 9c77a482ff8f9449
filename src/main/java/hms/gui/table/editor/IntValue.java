package hms.gui.table.editor;

/**
 * This simple holder is used to hold an integer value, as DoubleValue holds a double.
 */
public class IntValue {

    /**
     * Integer value.
     */
    private int value = 0;

    /**
     * True if the value contained in this model is valid.
     */
    private boolean valid = false;

    /**
     * Class constructor: an empty, invalid holder.
     */
    public IntValue() {
        value = 0;
        valid = false;
    }

    /**
     * Class constructor.
     *
     * @param value Integer value
     */
    public IntValue(int value) {
        this.value = value;
        valid = true;
    }

    /**
     * Class constructor.
     *
     * @param v IntValue to use as input (IntValue).
     */
    public IntValue(IntValue v) {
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
     * Clears the data; getValue() keeps returning the old number.
     */
    public void clear() {
        valid = false;
    }

    /**
     * Set the integer value.
     *
     * @param value Integer value to store.
     */
    public void setValue(int value) {
        this.value = value;
        valid = true;
    }

    /**
     * Returns the current integer value.
     *
     * @return The current integer value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Equal when both holders are valid and hold the same number.
     *
     * @param o Object to check state equality against.
     * @return True if the input is a valid IntValue with the same value.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntValue)) {
            return false;
        }
        IntValue v = (IntValue) o;
        return this.isValid() && v.isValid() && this.getValue() == v.getValue();
    }

    @Override
    public int hashCode() {
        return valid ? value : 0;
    }

    /**
     * Returns the integer when the value is valid, the empty string otherwise.
     *
     * @return A string representation of this IntValue.
     */
    @Override
    public String toString() {
        String s = "";
        if (this.isValid()) {
            s = Integer.toString(value);
        }
        return s;
    }
}
