/*
 * Lists the storm characteristic options (fixed value, annual pattern, grid) as selectable
 * choices. Each option has a stored label and a message key that is resolved to localized text on
 * every call. Lookups by label or by display name fall back to UNDEFINED, the only inactive value.
 */
package hms.model.met.gridded;

import hms.model.Choice;

public enum StormCharacteristic implements Choice {
    FIXED_VALUE("Fixed Value", "MetSimPrecip_StormCharacteristic_FixedValue_Name"),
    ANNUAL_PATTERN("Annual Pattern", "MetSimPrecip_StormCharacteristic_AnnualPattern_Name"),
    GRID("Grid", "MetSimPrecip_StormCharacteristic_Grid_Name"),
    UNDEFINED("Undefined", "UndefinedValueKey");

    private final String internalString;
    private final String displayStringKey;

    StormCharacteristic(String required, String correlationKey) {
        internalString = required;
        displayStringKey = correlationKey;
    }

    public String getDisplayName() {
        return hms.Messages.getText(displayStringKey);
    }

    public String displayName() {
        return getDisplayName();
    }

    @Override
    public String getLabel() {
        return internalString;
    }

    @Override
    public boolean isActive() {
        // UNDEFINED is what both lookups return on a miss, so this lets callers tell a real
        // selection from a failed lookup.
        return this != UNDEFINED;
    }

    /**
     * Case-insensitive, first match in declaration order; "grid" gives GRID, while null or unknown
     * text gives UNDEFINED.
     */
    public static StormCharacteristic fromInternalString(String required) {
        for (StormCharacteristic value : values()) {
            if (value.getLabel().equalsIgnoreCase(required)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    /**
     * Matches against localized text, so the result depends on the loaded message bundle;
     * unmatched or null input gives UNDEFINED.
     */
    public static StormCharacteristic fromDisplayName(String required) {
        for (StormCharacteristic value : values()) {
            if (value.getDisplayName().equalsIgnoreCase(required)) {
                return value;
            }
        }
        return UNDEFINED;
    }
}
