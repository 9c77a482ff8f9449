package hms.model.basin.hydraulics;

/**
 * What starts a dam breach. The text is what the basin file holds; fromString reads it back and
 * gives DEFAULT (no method chosen) for any other text.
 */
public enum TriggerMethod {
  ELEVATION("Elevation"),
  ELEVATION_DURATION("Duration at Elevation"),
  TIME("Specific Time"),
  DEFAULT("None");

  private final String text;

  TriggerMethod(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

  public static TriggerMethod fromString(String text) {
    for (TriggerMethod method : values()) {
      if (method.text.equalsIgnoreCase(text) || method.name().equalsIgnoreCase(text)) {
        return method;
      }
    }
    return DEFAULT;
  }
}
