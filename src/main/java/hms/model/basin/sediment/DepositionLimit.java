/*
 * Lists the deposition limit choices, each with a saved name that toString returns and a Messages
 * key for the shown name. Lookups work by localized display name or by saved name, both ignoring
 * case, and an unmatched or null name gives NONE. The accessor methods all return the constant
 * itself.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum DepositionLimit {
  NONE("--None--", "HMR_DepositionLimit_None"),
  /**
   * The saved name differs from the constant name: FALL_VELOCITY is stored as 'Effective Depth',
   * so stored text goes through fromInternalName, not valueOf.
   */
  FALL_VELOCITY("Effective Depth", "HMR_DepositionLimit_EffDepth"),
  PERCENT("User-Specified", "HMR_DepositionLimit_UserSpecified");

  private final String internalName;
  private final String displayStringKey;

  DepositionLimit(final String internalName, final String displayStringKey) {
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

  public static DepositionLimit fromDisplayName(final String displayName) {
    for (final DepositionLimit dl : DepositionLimit.values()) {
      // Compares against the current Messages text of each key, so text that matches no current
      // label falls back to NONE.
      if (dl.getDisplayName().equalsIgnoreCase(displayName)) return dl;
    }
    return NONE;
  }

  public static DepositionLimit fromInternalName(final String internalName) {
    for (final DepositionLimit dl : DepositionLimit.values()) {
      if (dl.toString().equalsIgnoreCase(internalName)) return dl;
    }
    return NONE;
  }

  /** The limit itself, for callers that read it as a parameter's value. */
  public DepositionLimit getValue() {
    return this;
  }

  public DepositionLimit getType() {
    return this;
  }

  public DepositionLimit getLimit() {
    return this;
  }

  public String getLabel() {
    return getDisplayName();
  }

  public DepositionLimit getLimitType() {
    return this;
  }
}
