/*
 * Lists the erosion limit choices, each with an upper-case saved name (toString) and a Messages
 * key for the shown name. Both lookups ignore case and, unlike DepositionLimit, fall back to
 * UNSPECIFIED rather than NONE when nothing matches. The accessors return the constant itself.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum ErosionLimit {
  NONE("--NONE--", "HMR_InitGradeCurve_None"),
  CHARACTERISTIC_LENGTH("LENGTH-DEPTH RATIO", "HMR_ErosionLimit_LDRatio"),
  /**
   * As the fallback of both lookups, UNSPECIFIED is what an unrecognized saved name becomes; this
   * enum raises no error for it.
   */
  UNSPECIFIED("UNSPECIFIED" , "UndefinedParameterKey");

  private final String internalName;
  private final String displayStringKey;

  ErosionLimit(final String internalName, final String displayStringKey) {
    this.internalName = internalName;
    this.displayStringKey = displayStringKey;
  }

  @Override
  public String toString() {
    return this.internalName;
  }

  public String getDisplayName() {
    return Messages.getString(this.displayStringKey);
  }

  public static ErosionLimit fromDisplayName(final String displayName) {
    for (final ErosionLimit el : ErosionLimit.values()) {
      // Matches the current Messages text of each key; if two keys produce the same text, the
      // constant declared first wins.
      if (el.getDisplayName().equalsIgnoreCase(displayName)) return el;
    }
    return UNSPECIFIED;
  }

  public static ErosionLimit fromInternalName(final String internalName) {
    for (final ErosionLimit el : ErosionLimit.values()) {
      if (el.toString().equalsIgnoreCase(internalName)) return el;
    }
    return UNSPECIFIED;
  }

  /** The limit itself, for callers that read it as a parameter's value. */
  public ErosionLimit getValue() {
    return this;
  }

  public ErosionLimit getType() {
    return this;
  }

  public ErosionLimit getLimit() {
    return this;
  }

  public ErosionLimit getLimitType() {
    return this;
  }

  /** The display name the editors store and compare; see getDisplayName. */
  public String getLabel() {
    return getDisplayName();
  }
}
