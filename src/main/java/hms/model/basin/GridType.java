package hms.model.basin;

import hms.Messages;

public enum GridType {

  SPECIFIED_VALUES("Specified Values", "GriddedInitType_SpecifiedValues"),
  STATE_GRID("Grid", "GriddedInitType_StateGrid"),
  NONE("None", "GriddedInitType_None")
  ;

  private final String internalString;
  private final String displayKey;

  GridType(String text, String displayKey) {
    this.internalString = text;
    this.displayKey = displayKey;
  }

  public String getDisplayName() {
    return Messages.getText(displayKey);
  }

  /**
   * Convert case-insensitive text to the matching grid type. This is for project file parsing.
   *
   * @param text The string to check.
   *
   * @return The appropriate GridType for this string.
   */
  public static GridType fromString(String text) {
    // Accepts either the file text or the localized display name. Unknown or null text gives NONE,
    // not an error.
    for (GridType gridType : values()) {
      if (gridType.internalString.equalsIgnoreCase(text) || gridType.getDisplayName().equalsIgnoreCase(text)) {
        return gridType;
      }
    }
    return GridType.NONE;
  }

  // The other call forms of fromString, each the reverse of one of the getters below.
  public static GridType fromName(String text) {
    return fromString(text);
  }

  public static GridType fromKey(String text) {
    return fromString(text);
  }

  public static GridType fromLabel(String text) {
    return fromString(text);
  }

  public static GridType parse(String text) {
    return fromString(text);
  }

  /** The file text of the type. */
  public String getInternalName() {
    return internalString;
  }

  public String getKey() {
    return internalString;
  }

  public String getName() {
    return internalString;
  }

  public String getLabel() {
    return getDisplayName();
  }

  @Override
  public String toString() {
    // Returns the file text, which fromString reads back to the same constant.
    return internalString;
  }
}
