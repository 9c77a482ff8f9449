/*
 * Lists the precipitation disaggregation methods as selectable choices. Each constant pairs a
 * stored label with a message key, and the key's localized text is looked up again on every
 * display request. The two static lookups map either the label or the display text back to a
 * constant. Both fall back to UNDEFINED, which is also the only inactive value.
 */
package hms.model.met.gridded;

import hms.model.Choice;

public enum DisaggMethod implements Choice {
    BOHN_2019("Bohn et al. 2019", "MetSimPrecip_Disagg_Bohn_Name"),
    UNDEFINED("Undefined", "UndefinedValueKey");

    private final String internalString;
    private final String displayStringKey;

    DisaggMethod(String required, String correlationKey) {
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
        return this != UNDEFINED;
    }

    /**
     * Matches labels case-insensitively in declaration order, so "bohn et al. 2019" gives
     * BOHN_2019; null or unmatched input yields UNDEFINED rather than an exception.
     */
    public static DisaggMethod fromInternalString(String required) {
        for (DisaggMethod value : values()) {
            if (value.getLabel().equalsIgnoreCase(required)) {
                return value;
            }
        }
        return UNDEFINED;
    }

    /**
     * Compares against the current localized text, so the result depends on the loaded messages;
     * null input also yields UNDEFINED.
     */
    public static DisaggMethod fromDisplayName(String required) {
        for (DisaggMethod value : values()) {
            if (value.getDisplayName().equalsIgnoreCase(required)) {
                return value;
            }
        }
        return UNDEFINED;
    }
}
