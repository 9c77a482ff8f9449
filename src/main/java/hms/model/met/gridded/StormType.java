/*
 * Lists the ways a hypothetical storm's pattern can be chosen and converts them to and from text.
 * toString gives the fixed internal name. fromName accepts that name in any case, plus the shorter
 * SCS labels, and fromDisplayName matches the text Messages returns. Both lookups fall back to
 * UNKNOWN.
 */
package hms.model.met.gridded;

import hms.Messages;

/**
 * Describes the Method used to obtain Precipitation.
 */
public enum StormType {

    SPECIFIED_PATTERN("Specified Pattern", "Hypothetical_Method_UserSimple"),
    AREA_DEPENDENT_PATTERN("Area-Dependent Pattern", "Hypothetical_Method_UserArea"),
    SCS_TYPE_I("SCS Type I", "Hypothetical_Method_Scs1"),
    SCS_TYPE_IA("SCS Type Ia", "Hypothetical_Method_Scs1A"),
    SCS_TYPE_II("SCS Type II", "Hypothetical_Method_Scs2"),
    SCS_TYPE_III("SCS Type III", "Hypothetical_Method_Scs3"),
    UNKNOWN("Unknown", "Hypothetical_Method_Unknown");

    private String _internalName;
    private String displayKey;

    private StormType(String name, String key) {
        _internalName = name;
        displayKey = key;
    }

    /**
     * Returns the internal name, not the display text, so text written with toString is read back
     * by fromName.
     */
    @Override
    public String toString() {
        return _internalName;
    }

    public static StormType fromName(String name) {
        StormType[] patternMethods = StormType.values();
        for (int i = 0; i < patternMethods.length; i++) {
            if (patternMethods[i].toString().equalsIgnoreCase(name)) {
                return patternMethods[i];
            }
        }
        // Exact-case aliases checked only after the full names fail: "Type II" maps to
        // SCS_TYPE_II, while "type ii" matches nothing and yields UNKNOWN.
        if ("Type I".equals(name)) {
            return SCS_TYPE_I;
        }
        if ("Type Ia".equals(name)) {
            return SCS_TYPE_IA;
        }
        if ("Type II".equals(name)) {
            return SCS_TYPE_II;
        }
        if ("Type III".equals(name)) {
            return SCS_TYPE_III;
        }
        return UNKNOWN;
    }

    public String getDisplayName() {
        return Messages.getText(displayKey);
    }

    /**
     * Returns the StormType given the display name.
     *
     * @param name
     */
    public static StormType fromDisplayName(String name) {
        // Compares, ignoring case, against the text Messages returns at call time for each key.
        for (StormType type : StormType.values()) {
            if (type.getDisplayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
