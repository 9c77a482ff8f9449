/*
 * Lists the orifice parameters, each with a display name, a message key for its label and an order
 * index, plus UNDEFINED for names that match nothing; readDetails and the Orifice templates use
 * these constants.
 */
package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Defines parameters for an orifice.
 *
 */
public enum OrificeParameter2 implements Descriptor {
    /** Centerline Elevation */
    CENTER_ELEV(
        "Centerline Elevation", "OrificeElevationKey", 2),

    /** Orifice Area */
    CROSS_SECTION_AREA(
        "Orifice Area", "OrificeAreaKey",  1),

    /** Orifice Coefficient */
    DISCHARGE_COEFFICIENT(
        "Orifice Coefficient", "OrificeCoefficientKey", 0),

    /** Number of Barrels */
    NUMBER_BARRELS(
        "Number Barrels", "OrificeBarrelsKey", 3),

    // Returned when no parameter name matches
    UNDEFINED("Undefined", "", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    private int _orderIndex;

    OrificeParameter2(String name, String key, int orderIx) {
        _internalName = name;
        _displayStringKey = key;
        _orderIndex = orderIx;
        // The no-blanks name is computed once from the display name by FileUtil.removeSpaces and
        // is the form fromNoBlanksName compares against.
        _noBlanksName = FileUtil.removeSpaces(name);
    }

    @Override
    public String getKey() {
        return _internalName;
    }
    
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean includeUnitName) {
        // With includeUnitName, the unit's display name and a dash come before the localized text;
        // the unit is always the orifice structure type.
        String s = "";
        if (includeUnitName) {
            s = getUnit().getDisplayName() + " - ";
        }
        return s.concat(Messages.getText(_displayStringKey));
    }

    /**
     * Searches every constant ignoring case and keeps the first match; an unknown or null name
     * yields UNDEFINED instead of throwing.
     */
    public static OrificeParameter2 fromNoBlanksName(String name) {
        OrificeParameter2 result = UNDEFINED;
        for (OrificeParameter2 param: values()) {
            if (param.getNoBlanksName().equalsIgnoreCase(name)) {
                result = param;
                break;
            }
        }
        return result;
    }

    @Override
    public ModelMethod getUnit() {
        return StructureType.ORIFICE;
    }
}
