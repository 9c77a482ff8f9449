package hms.util;

import hms.Messages;

/**
 * Defines the different theme modes available.
 * <ul>
 *   <li>SYSTEM: Uses the operating system's current theme.</li>
 *   <li>LIGHT: Forces the Light theme.</li>
 *   <li>DARK: Forces the Dark theme.</li>
 * </ul>
 */
public enum ThemeMode {
  /**
   * Display strings are looked up once, at enum initialization, and stored.
   */
  SYSTEM(Messages.getText("ToolsSetting_Theme_System")),
  LIGHT(Messages.getText("ToolsSetting_Theme_Light")),
  DARK(Messages.getText("ToolsSetting_Theme_Dark"));
  
  private final String displayString;

  ThemeMode(String displayString) {
    this.displayString = displayString;
  }

  /**
   * Return the String form of an enum element
   */
  public String getDisplayString() {
    return displayString;
  }
  
  /**
   * Returns the ThemeMode enum element based on the String.
   */
  public static ThemeMode fromDisplayString(String displayString) {
    // Lookup is by the localized display text. An unmatched string yields SYSTEM, so text stored
    // under another language reads back as SYSTEM.
    for (ThemeMode mode : values()) {
      if (mode.getDisplayString().equals(displayString)) {
        return mode;
      }
    }
    // Default
    return SYSTEM;
  }
}
