package hms.gui.table.editor;

/**
This class contains a boolean that is used for storing boolean values in a
JTable and a TableModel.
*/
public class BooleanValue {
  private boolean value;

  /**
  Constructor for default value, which is true
  */
  public BooleanValue() {
    // The no-argument default is true, not false.
    this.value = true;
  }

  /**
  Constructor for a specific value.
  */
  public BooleanValue(boolean doWrite) {
    this.value = doWrite;
  }

  /**
  Constructor for a copy
  */
  public BooleanValue(BooleanValue that) {
    this.value = that.getValue();
  }

  /**
  Accessor.
  */
  public boolean getValue() {
    return this.value;
  }

  /**
  Return true if our value and the other value are the same.
  @param o The object to compare.
  @return true or false
  */
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    boolean result = false;
    try {
      // Any other type falls to Object.equals, which compares identity, so the result is false.
      BooleanValue other = (BooleanValue) o;
      if (this.getValue() == other.getValue()) {
        result = true;
      }
    }
    catch (ClassCastException cce) {
      result = super.equals(o);
    }
    return result;
  }

  /**
  Return a String representation of the BooleanValue. For example:
  "true".
  @return The string.
  */
  public String toString() {
    String result = "";
    // Yields "true" or "false".
    result = Boolean.toString(this.value);
    return result;
  }
}
