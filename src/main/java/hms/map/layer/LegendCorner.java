/*
 * Names the four corners a legend can sit in, each with a localized display label.
 * fromDisplayString maps a label back case-insensitively and throws IllegalStateException when
 * none match, null included.
 */
package hms.map.layer;

import hms.Messages;

public enum LegendCorner {
    LOWER_RIGHT (Messages.getString("LowerRight")),
    LOWER_LEFT (Messages.getString("LowerLeft")),
    UPPER_RIGHT (Messages.getString("UpperRight")),
    UPPER_LEFT (Messages.getString("UpperLeft"));

    private final String displayString;

    LegendCorner(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static LegendCorner fromDisplayString(String type) {
        for (LegendCorner legendCorner : values()) {
            if (legendCorner.getDisplayString().equalsIgnoreCase(type)) {
                return legendCorner;
            }
        }

        throw new IllegalStateException();
    }
}
