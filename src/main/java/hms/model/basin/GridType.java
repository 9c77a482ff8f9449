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

  @Override
  public String toString() {
    // Returns the file text, which fromString reads back to the same constant.
    return internalString;
  }
}
