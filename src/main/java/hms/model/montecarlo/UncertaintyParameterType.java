/*
 * Lists the kinds of model input that an uncertainty parameter can target. Each kind has an
 * internal name returned by toString and a message key that is resolved to a display name.
 */
package hms.model.montecarlo;

import hms.Messages;

public enum UncertaintyParameterType {
    BASIN_ELEMENT("Basin Element", ""),
    COMPUTE_SPEC("Compute Specification", "UncertaintyParm_Type_ComputeSpec"),
    ET("ET", "UncertaintyParm_Type_ET"),
    LONGWAVE_RADIATION("Long Wave Radiation", "UncertaintyParm_Type_Longwave"),
    PRECIP("Precip", "UncertaintyParm_Type_Precip"),
    SHORTWAVE_RADIATION("Shortwave Radiation", "UncertaintyParm_Type_Shortwave"),
    SNOW("Snow", "UncertaintyParm_Type_Snow"),
    ZONE("Zone", "UncertaintyParm_Type_Zone");

    private final String internalName;
    private final String displayStringKey;

    UncertaintyParameterType(String internalName, String displayStringKey) {
        this.internalName = internalName;
        this.displayStringKey = displayStringKey;
    }

    @Override
    public String toString() {
        return internalName;
    }

    public String getDisplayName() {
        return Messages.getText(displayStringKey);
    }

    /**
     * Matches display names without regard to case and returns BASIN_ELEMENT when nothing matches,
     * so an unknown name never yields null.
     */
    public static UncertaintyParameterType fromDisplayName(String name) {
        for(UncertaintyParameterType type : UncertaintyParameterType.values()) {
            if (type.getDisplayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return BASIN_ELEMENT;
    }

    /**
     * True only for ET, long wave radiation, shortwave radiation and precipitation.
     */
    public boolean isWeatherDriven() {
        return this.equals(ET) || this.equals(LONGWAVE_RADIATION)
                || this.equals(SHORTWAVE_RADIATION) || this.equals(PRECIP);
    }
}
