package hms.model.basin.hydraulics;

import java.util.HashSet;
import java.util.Set;

/**
 * Defines the types of spillway gates.
 */
public class GateType {

  /**
   * Value for an unspecified gate type.
   */
  public static final GateType UNSPECIFIED;
  /**
   * Value for a radial gate.
   */
  public static final GateType RADIAL;
  /**
   * Value for a sluice gate.
   */
  public static final GateType SLUICE;
  /**
   * Ordinals are handed out in declaration order in the static block, and equality and hashing
   * depend only on the ordinal.
   */
  private static int nextOrdinal = 0;
  private static Set<GateType> allTypes = new HashSet<>();
  private int ordinal;
  private String name;

  static {
    UNSPECIFIED = new GateType(nextOrdinal++, "Unspecified");
    RADIAL = new GateType(nextOrdinal++, "Radial");
    SLUICE = new GateType(nextOrdinal++, "Sluice");
  }

  private GateType(int num, String desc) {
    this.ordinal = num;
    this.name = desc;
    allTypes.add(this);
  }

  /**
   * Two gate types are equal when their ordinals match.
   *
   * @param n The reference object with which to compare.
   * @return true, if the specified object is "equal to" this one.
   */
  @Override
  public boolean equals(Object n) {
    if (n == null) {
      return (false);
    }
    try {
      GateType that = (GateType) n;

      if (this.ordinal != that.ordinal) {
        return (false);
      }

      return (true);
    } catch (ClassCastException ex) {
      // A non-GateType argument falls back to identity comparison, which is false.
      return (super.equals(n));
    }
  }

  @Override
  public int hashCode() {
    return (ordinal);
  }

  /**
   * Returns the name of the gate type.
   *
   * @return A string representation of the object.
   */
  @Override
  public String toString() {
    return (name);
  }

  /**
   * Gets a {@code GateType} object from a name. Matching is case-insensitive.
   *
   * @param desc A string value from which to create a type.
   * @return An instance of {@code GateType} that matches the provided argument, or
   * GateType.UNSPECIFIED if no match is found.
   */
  public static GateType fromString(String desc) {
    for (GateType gt : allTypes) {
      // UNSPECIFIED is in the set too, so the text "Unspecified" returns it. A null desc throws.
      if (desc.equalsIgnoreCase(gt.name)) {
        return (gt);
      }
    }
    return (UNSPECIFIED);
  }
}
