/*
 * Defines a fixed set of gage categories as shared instances told apart only by an integer
 * ordinal, which is handed out in declaration order: UNDEFINED 0, RECORDING 1, NON_RECORDING 2,
 * TOTAL_STORM 3. Equality and hashing rest on that ordinal alone, and toString maps the known
 * ordinals to display labels.
 */
package hms.model.data;

public class ComputationCategory {
  /**
   * Public and mutable; the constant initializers read and bump it in order, while the public
   * constructor ignores it and takes any number given.
   */
  public static int nextOrdinal = 0;
  public static final ComputationCategory UNDEFINED = new ComputationCategory(nextOrdinal++);
  public static final ComputationCategory RECORDING = new ComputationCategory(nextOrdinal++);
  public static final ComputationCategory NON_RECORDING = new ComputationCategory(nextOrdinal++);
  public static final ComputationCategory TOTAL_STORM = new ComputationCategory(nextOrdinal++);
  /** A gage read as daily totals: a non-recording gage (its totals are spread by the recording gages' pattern). */
  public static final ComputationCategory DAILY = NON_RECORDING;

  private int ordinal;

  public ComputationCategory (int i) {
    ordinal = i;
  }

  @Override
  public boolean equals ( Object obj ) {
    if ( obj == null ) {
      return false;
    }
    ComputationCategory comp;
    try {
      comp = (ComputationCategory)obj;
      // Two categories are equal exactly when their ordinals match, so new ComputationCategory(1)
      // equals RECORDING.
      if ( ordinal != comp.ordinal ) {
        return false;
      }
    }
    catch (ClassCastException e) {
      // A non-category falls back to identity comparison, which is false for any object of another
      // class.
      return super.equals(obj);
    }

    return true;
  }

  @Override
  public int hashCode() {
    return ordinal;
  }

  @Override
  public String toString() {
    String returnString;
    if (NON_RECORDING.equals(this)) {
      returnString = new String("Non-Recording");
    }
    else if (RECORDING.equals(this)) {
      returnString = new String("Recording");
    }
    else if (TOTAL_STORM.equals(this)) {
      returnString = new String("Total Storm");
    }
    else {
      returnString = new String("Undefined");
    }
    return returnString;
  }

}
