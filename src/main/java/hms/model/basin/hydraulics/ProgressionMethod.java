package hms.model.basin.hydraulics;

/**
 * How a dam breach develops from its start to its full size. The text is what the basin file
 * holds; fromString reads it back and gives DEFAULT (no method chosen) for any other text.
 */
public enum ProgressionMethod {
  LINEAR("Linear"),
  SINE("Sine Wave"),
  USER("User Curve"),
  DEFAULT("None");

  private final String text;

  ProgressionMethod(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

  public static ProgressionMethod fromString(String text) {
    for (ProgressionMethod method : values()) {
      if (method.text.equalsIgnoreCase(text) || method.name().equalsIgnoreCase(text)) {
        return method;
      }
    }
    return DEFAULT;
  }
}
