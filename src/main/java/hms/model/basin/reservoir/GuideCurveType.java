package hms.model.basin.reservoir;

import hms.Messages;

/**
 * Defines the type of guide curve used in reservoir operations.
 * This enum represents whether a guide curve is based on elevation or storage values.
 */
public enum GuideCurveType {
    ELEVATION("Elevation", "GuideCurveType_Elevation"),
    STORAGE("Storage", "GuideCurveType_Storage");

    private final String internalName;
    private final String displayKey;

    /**
     * Constructor for GuideCurveType enum.
     *
     * @param name The internal name used for string comparisons
     * @param key The message key used for localization of the display text
     */
    private GuideCurveType(String name, String key) {
        this.internalName = name;
        this.displayKey = key;
    }

    /**
     * Returns the internal string representation of this enum value.
     * This is used for string comparisons.
     *
     * @return The internal name of this guide curve type
     */
    @Override
    public String toString() {
        // fromString compares against this text, so changing an internal name changes which stored
        // strings are recognized.
        return internalName;
    }

    /**
     * Converts a string to the corresponding GuideCurveType enum value.
     * If the string doesn't match any enum value, defaults to STORAGE.
     *
     * @param value The string to convert to an enum value
     * @return The corresponding GuideCurveType enum value, or STORAGE if no match is found
     */
    public static GuideCurveType fromString(String value) {
        // Accepts either the internal name or the localized display name. Unlike DepositionShape
        // the match is case-sensitive, and null or unknown text gives STORAGE rather than an
        // error.
        for (GuideCurveType curve : GuideCurveType.values()) {
            if (curve.toString().equals(value) || curve.getDisplayName().equals(value)) {
                return curve;
            }
        }
        // Default to STORAGE
        return STORAGE;
    }

    /**
     * Returns the localized display name of this enum value for use in the UI.
     *
     * @return The localized display name
     */
    public String getDisplayName() {
        return Messages.getText(displayKey);
    }
}
