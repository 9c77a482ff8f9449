package hms.gui.table.editor;

import java.util.Vector;

/**
 * This simple holder is used to hold the name and items of a choice.
 */
public class ChoiceValue {
    /**
     * Name of this choice.
     */
    private String name;

    /**
     * A vector list of the choices.
     */
    private Vector<String> items;

    /**
     * Class constructor.
     * <p>
     * Initializes all the state variables to empty values.
     */
    public ChoiceValue() {
        this.name = "";
        this.items = new Vector<String>();
    }

    /**
     * Class constructor.
     *
     * @param name  The name of the choice.
     * @param items The items of this choice.
     */
    public ChoiceValue(String name, Vector<String> items) {
        this.name = name;
        // The items are copied into a new Vector, so later changes to the caller's Vector do not
        // reach this choice. A null items argument throws NullPointerException from addAll.
        this.items = new Vector<String>();
        this.items.addAll(items);
    }

    /**
     * Class constructor.
     *
     * @param v ChoiceValue to use as input (ChoiceValue).
     */
    public ChoiceValue(ChoiceValue v) {
        this.name = v.getName();
        // The list is copied but the String elements are shared. Strings are immutable, so the two
        // choices cannot affect each other through them.
        this.items = new Vector<>(v.getItems());
    }

    /**
     * Returns the name of this choice.
     *
     * @return The name of this choice (String).
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the item list for this choice.
     *
     * @return The item list for this choice (Vector).
     */
    public Vector<String> getItems() {
        // This returns the internal Vector itself, so a caller that changes it changes this
        // choice.
        return items;
    }

    /**
     * Returns true, if the name is not equal
     * to null or the empty string and the number
     * of elements in the items vector is greater
     * than zero.
     *
     * @return True, if the state of this choice value is correct.
     */
    public boolean isValid() {
        if (name == null || name.length() <= 0) {
            return false;
        }
        if (items == null || items.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Clears the name and and empties the items list.
     */
    public void clear() {
        name = "";
        // This empties the same Vector that getItems() returns, so any caller holding that
        // reference sees it cleared too.
        items.clear();
    }

    /**
     * This method overrides the default equals method of the Object class.
     * <p>
     * This method is environment safe. As long as the object passed into this method is not null,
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

            ChoiceValue v = (ChoiceValue) o;
            // Names and items are compared with compareTo, so the match is case-sensitive and
            // order-sensitive. The same items in another order are not equal. A null name or item
            // throws NullPointerException, which is not caught here.
            if (this.isValid() && v.isValid() &&
                    this.getName().compareTo(v.getName()) == 0 &&
                    this.getItems().size() == v.getItems().size()) {

                // Check items
                boolean mismatch = false;
                for (int i = 0; i < this.getItems().size(); i++) {
                    String x1 = this.getItems().get(i);
                    String x2 = v.getItems().get(i);
                    if (x1.compareTo(x2) != 0) {
                        mismatch = true;
                        break;
                    }
                }
                if (!mismatch)
                    isEqual = true;
            }
        } catch (ClassCastException e) {
            // Object.equals compares references, and o here is not a ChoiceValue, so this always
            // yields false.
            isEqual = super.equals(o);
        }
        return isEqual;
    }

    /**
     * Returns a string representation of this choice.
     *
     * @return String representation of this choice.
     */
    public String toString() {
        // Only the name is shown, and the items never appear.
        return name;
    }
}
