package hms.model.basin.snow;

import hms.Messages;
import hms.model.Choice;

/**
 * Method for specifying default value of the albedo
 *
 */
public enum AlbedoMethod implements Choice {

    /**
     * The label, year included, is the text that fromInternalString matches.
     */
    KONDO_AND_YAMAZAKI("Kondo and Yamazaki (1990)", "AMKondoAndYamazaki"),
    UNDEFINED("Undefined", "UndefinedValueKey");

    private final String _internalString;
    private final String _displayStringKey;

    /**
     * Private Initializer
     *
     * @param text        the internal name
     * @param displayName the message key for the display name
     */
    AlbedoMethod(String text, String displayName) {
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
    public static AlbedoMethod fromInternalString(String internalName) {
        for (AlbedoMethod constant : values()) {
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
    public static AlbedoMethod fromDisplayName(String displayName) {
        for (AlbedoMethod constant : values()) {
            if (constant.getDisplayName().equalsIgnoreCase(displayName)) {
                return constant;
            }
        }

        return UNDEFINED;
    }

    /** The method of a display name, as the editors name it. */
    public static AlbedoMethod fromName(String displayName) {
        return fromDisplayName(displayName);
    }

    public static AlbedoMethod fromLabel(String displayName) {
        return fromDisplayName(displayName);
    }

    /** The display name, as the editors name it. */
    public String getName() {
        return getDisplayName();
    }
}
