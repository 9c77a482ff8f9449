/*
 * Enumerates the atmospheric-emissivity options, each holding a lookup label and a Messages key
 * for its display name. UNDEFINED is the inactive placeholder that both string lookups return when
 * nothing matches.
 */
package hms.model.met.radiation;

import hms.Messages;
import hms.model.Choice;

public enum AtmosphericEmissivityType implements Choice {

    BRAS_1990("Bras1990", "Bras1990_ID"),
    UNDEFINED("Undefined", "Undefined_ID");

    private final String name;
    private final String displayID;

    AtmosphericEmissivityType(String name, String id) {
        this.name = name;
        this.displayID = id;
    }

    public String displayName() {
        return Messages.get(displayID);
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public boolean isActive() {
        return this != UNDEFINED;
    }

    /**
     * Compares each label without regard to case, so "BRAS1990" yields BRAS_1990; null or any
     * other text yields UNDEFINED.
     */
    public static AtmosphericEmissivityType fromInternalString(String name) {
        for (AtmosphericEmissivityType type : AtmosphericEmissivityType.values()) {
            if (type.getLabel().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    /**
     * Only text equal, ignoring case, to what Messages returns for a constant's key will match;
     * anything else falls through to UNDEFINED.
     */
    public static AtmosphericEmissivityType fromDisplayName(String name) {
        for (AtmosphericEmissivityType type : AtmosphericEmissivityType.values()) {
            if (type.displayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
