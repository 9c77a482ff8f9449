package hms.model.basin.snow;

import hms.Messages;
import hms.model.Choice;

/**
 * Choice of albedo decay form. UNDEFINED is the fallback for unmatched names and is the only
 * inactive constant.
 */
public enum AlbedoDecayMethod implements Choice {

    ANNUAL_PATTERN("Annual Pattern", "ADCAnnualPattern"),
    FIXED_VALUE("Fixed Value", "ADCFixedValue"),
    UNDEFINED("Undefined", "UndefinedValueKey");

    private final String _internalString;
    private final String _displayStringKey;

    /**
     * Private initializer for the albedo decay method
     *
     * @param text        the internal name
     * @param displayName the key into the Message database
     */
    AlbedoDecayMethod(String text, String displayName) {
        _internalString = text;
        _displayStringKey = displayName;
    }

    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    @Override
    public String getLabel() {
        return _internalString;
    }

    @Override
    public boolean isActive() {
        return this != UNDEFINED;
    }

    /**
     * Find the enum constant that represents the internal string of this option
     *
     * @param internalName the parameter string to search for, ignoring case
     * @return the enum constant for the option if there is a match else
     * UNDEFINED
     */
    public static AlbedoDecayMethod fromInternalString(String internalName) {
        for (AlbedoDecayMethod constant : values()) {
            if (constant.getLabel().equalsIgnoreCase(internalName)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /**
     * Find the enum constant that represents the display name for this value
     *
     * @param displayName the external name to search for, ignoring case
     * @return the enum constant for the option if
     * there is a match else UNDEFINED
     */
    public static AlbedoDecayMethod fromDisplayName(String displayName) {
        for (AlbedoDecayMethod constant : values()) {
            if (constant.getDisplayName().equalsIgnoreCase(displayName)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /** The method of a display name, as the editors name it. */
    public static AlbedoDecayMethod fromName(String displayName) {
        return fromDisplayName(displayName);
    }

    public static AlbedoDecayMethod fromLabel(String displayName) {
        return fromDisplayName(displayName);
    }

    public static AlbedoDecayMethod fromString(String displayName) {
        return fromDisplayName(displayName);
    }

    /** The display name, as the editors name it. */
    public String getName() {
        return getDisplayName();
    }
}
