/*
 * Lists the earth-distance reduction choices, each holding an internal label and a Messages key
 * for its user-facing name. UNDEFINED is the fallback for failed lookups and the only constant
 * whose isActive is false.
 */
package hms.model.met.radiation;

import hms.Messages;
import hms.model.Choice;

public enum EarthDistanceReductionType implements Choice {

    BRAS_1990("Bras1990", "Bras1990_ID"),
    UNDEFINED("Undefined", "Undefined_ID");

    private final String name;
    private final String displayID;

    EarthDistanceReductionType(String name, String id) {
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
     * The lookup ignores case, so "bras1990" finds BRAS_1990; text that matches no label,
     * including null, returns UNDEFINED.
     */
    public static EarthDistanceReductionType fromInternalString(String name) {
        for (EarthDistanceReductionType type : EarthDistanceReductionType.values()) {
            if (type.getLabel().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    /**
     * Matches against translated names that Messages fetches for every constant on each call, so
     * the outcome follows the active message texts.
     */
    public static EarthDistanceReductionType fromDisplayName(String name) {
        for (EarthDistanceReductionType type : EarthDistanceReductionType.values()) {
            if (type.displayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
