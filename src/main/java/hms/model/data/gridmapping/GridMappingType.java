/*
 * Lists the three grid mapping kinds. Each one holds a message key that is turned into localized
 * text on every getDisplayName call.
 */
package hms.model.data.gridmapping;

import hms.Messages;

import java.util.Arrays;

public enum GridMappingType {

    NONE("Grid_Mapping_None"),
    INDEXED("Grid_Mapping_Indexed"),
    RANGES("Grid_Mapping_Ranges");

    private final String displayKey;

    GridMappingType(String displayKey) {
        this.displayKey = displayKey;
    }

    public String getDisplayName() {
        return Messages.getString(displayKey);
    }

    /**
     * Matches against the current localized text, so an unknown or null name yields NONE instead
     * of an error.
     */
    public static GridMappingType fromDisplayName(String displayName) {
        return Arrays.stream(GridMappingType.values())
                .filter(type -> type.getDisplayName().equals(displayName))
                .findFirst().orElse(NONE);
    }

}
