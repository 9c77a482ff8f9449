package hms.model.met.gridded;

import hms.Messages;

/**
 * Describes the method used to obtain Precipitation.
 */
public enum PrecipMethodType {

    POINT_DEPTH("Point Depth", "Hypothetical_Precip_Type_PointDepth"),
    PRECIP_FREQ_GRID("Precipitation-Frequency Grid", "Hypothetical_Precip_Type_Freq_Grid"),
    UNKNOWN("Unknown Precip", "Hypothetical_Precip_Type_Unknown");

    private final String internalName;
    private final String displayKey;

    private PrecipMethodType(String name, String displayKey) {
        internalName = name;
        this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    /**
     * Matches the internal name ignoring case. A null or unmatched name gives UNKNOWN.
     */
    public static PrecipMethodType fromName(String name) {
        for (PrecipMethodType patternMethod : PrecipMethodType.values())
            if (patternMethod.toString().equalsIgnoreCase(name))
                return patternMethod;

        return UNKNOWN;
    }

    public String getDisplayName() {
        return Messages.getText(displayKey);
    }

    /**
     * Returns the type matching the given display name.
     *
     * @param name
     */
    public static PrecipMethodType fromDisplayName(String name) {
        // Compares against localized text, so the result depends on the current messages. An
        // unmatched name gives UNKNOWN.
        for (PrecipMethodType patternMethod : PrecipMethodType.values())
            if (patternMethod.getDisplayName().equalsIgnoreCase(name))
                return patternMethod;

        return UNKNOWN;
    }
}
