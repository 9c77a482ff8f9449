/*
 * Lists the two north-arrow orientations with localized display labels; fromDisplayString looks a
 * label up case-insensitively and throws IllegalStateException, rather than returning null, when
 * nothing matches.
 */
package hms.map.layer;

import hms.Messages;

public enum NorthArrowType {
    TRUE_NORTH (Messages.getString("TrueNorth")),
    MAGNETIC_NORTH (Messages.getString("MagneticNorth"));

    private final String displayString;

    NorthArrowType(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    public static NorthArrowType fromDisplayString(String type) {
        for (NorthArrowType legendCorner : values()) {
            if (legendCorner.getDisplayString().equalsIgnoreCase(type)) {
                return legendCorner;
            }
        }

        throw new IllegalStateException();
    }
}
