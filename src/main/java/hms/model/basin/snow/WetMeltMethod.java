package hms.model.basin.snow;

import hms.Messages;
import hms.model.Choice;

/**
 * Choice of wet melt form. UNDEFINED is the fallback and the only inactive constant.
 */
public enum WetMeltMethod implements Choice {

    ANNUAL_PATTERN("Annual Pattern", "WMAnnualPatternKey"),
    FIXED_VALUE("Fixed Value", "WMFixedValueKey"),
    UNDEFINED("Undefined", "UndefinedValueKey");

    private String _internalString;
    private String _displayStringKey;

    WetMeltMethod(String text, String displayName) {
        _internalString = text;
        _displayStringKey = displayName;
    }

    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    /*
     * (non-Javadoc)
     *
     * @see hms.model.Choice#getLabel()
     */
    public String getLabel() {
        return _internalString;
    }

    /*
     * (non-Javadoc)
     *
     * @see hms.model.Choice#isActive()
     */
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
    public static WetMeltMethod fromInternalString(String internalName) {
        for (WetMeltMethod constant : values()) {
            if (constant.getLabel().equalsIgnoreCase(internalName)) {
                return constant;
            }
        }

        return UNDEFINED;

    }

    /**
     * Returns the enum constant associated with this description
     *
     * @param displayName the display name
     * @return the enum constant associated with this description else UNDEFINED
     */
    public static WetMeltMethod fromDisplayName(String displayName) {
        for (WetMeltMethod constant : values()) {
            if (constant.getDisplayName().equalsIgnoreCase(displayName)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /** The display name, as the editors name it. */
    public String getDisplayString() {
        return getDisplayName();
    }

    /** The method of a display name, as the editors name it. */
    public static WetMeltMethod fromDisplayString(String displayName) {
        return fromDisplayName(displayName);
    }
}
