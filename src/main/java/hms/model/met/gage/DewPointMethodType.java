package hms.model.met.gage;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

/**
 * Enum of dew point method types.
 */
public enum DewPointMethodType implements ModelMethod {
    GAGE_DEW_POINT("Gage Dew Point", "GageDewPoint_Name"),
    GAGE_HUMIDITY("Gage Humidity", "GageHumidity_Name"),
    GRID_DEW_POINT("Grid Dew Point", "GridDewPoint_Name"),
    INTERPOLATED_DEW_POINT("Interpolated Dew Point", "InterpolatedDewPoint_Name"),
    INTERPOLATED_HUMIDITY("Interpolated Humidity", "InterpolatedHumidity_Name"),
    GRID_HUMIDITY("Grid Humidity", "GridHumidity_Name"),
    PRECIPTATION_INDEX_HUMIDITY("Precipitation Index Humidity",
                                "PrecipitationIndexHumidity_Name"),
    NO_DEW_POINT("None", "NoDewPoint"),
    UNDEFINED_DEW_POINT("Undefined", "Undefined");
    
    /**
     * _string is what toString and fromDisplayName use. The user-facing text comes from the bundle
     * key.
     */
    private String _string; // HMS internal version (long, English)
    private String _displayStringKey;


    private DewPointMethodType(String name, String bundleKey) {
        _string = name;
        _displayStringKey = bundleKey;
    }

    @Override
    public String toString() {
        return _string;
    }

    /**
     * Retrieves one of the enumeration constants based on its internal name,
     * as returned by {@link #toString()}. Comparisons are not case sensitive.
     * @param name The internal name, as a string.
     * @return The DewPointMethodType constant. If the string is not a match,
     *         returns DewPointMethodType.UNDEFINED_DEW_POINT.
     */
    public static DewPointMethodType fromDisplayName(String name) {
        // Despite the name, this matches the internal name, not the display text. No match,
        // including a null name, gives UNDEFINED_DEW_POINT.
        DewPointMethodType retConstant = UNDEFINED_DEW_POINT;

        for (DewPointMethodType constant : DewPointMethodType.values()) {
            if (constant._string.equalsIgnoreCase(name)) {
                retConstant = constant;
                break;
            }
        }

        return retConstant;
    }

    /**
     * Retrieves a vector of selectable DewPointMethodType constants.
     * @return The vector of displayable strings.
     */
    public static Vector<String> getSelectableTypes() {
        Vector<String> retValues = new Vector<>(values().length);
        
        // NO_DEW_POINT and UNDEFINED_DEW_POINT are left out here. None is inserted after the
        // collator sort so it is always first in any locale.
        for (DewPointMethodType value : 
                EnumSet.complementOf(EnumSet.of(NO_DEW_POINT, UNDEFINED_DEW_POINT))) {
            retValues.add(value.getDisplayName());
        }
        
        if (!ProjectDataRegistry.isLoaded()) {
        }
        
        Collections.sort(retValues, DataUtil.getCollator());
        retValues.add(0, NO_DEW_POINT.getDisplayName());
        
        return retValues;
    }

    @Override
    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.DEWPOINT;
    }
}
