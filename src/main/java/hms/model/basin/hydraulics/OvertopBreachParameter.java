/*
 * Lists the overtop breach parameters, each pairing the name used in files with a message key for
 * its label and an order index. UNDEFINED, with index -1 and an empty key, is what a lookup
 * returns when no name matches. The blank-stripped name is computed once in the constructor and is
 * what parsed input keys are compared against.
 */
package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Enum for Overtopping Breach parameters
 */
public enum OvertopBreachParameter implements hms.model.Descriptor {

    BOTTOM_ELEVATION("Breach Bottom Elevation", "OvertopBreachBottomElevationKey", 1),
    BOTTOM_WIDTH("Breach Bottom Width", "OvertopBreachBottomWidthKey", 2),
    DEVELOPMENT_TIME("Development Time", "OvertopBreachDevelopTimeKey", 7),
    LEFT_SIDE_SLOPE("Left Side Slope", "OvertopBreachLeftSlopeKey", 3),
    RIGHT_SIDE_SLOPE("Right Side Slope", "OvertopBreachRightSlopeKey", 4),
    TOP_ELEVATION("Breach Top Elevation", "OvertopBreachTopElevationKey", 0),
    TRIGGER_ELEVATION("Trigger Elevation", "OvertopBreachTriggerElevationKey", 5),
    TRIGGER_DURATION("Trigger Duration", "OvertopBreachTriggerDurationKey", 6),
    UNDEFINED("Undefined", "", -1);

    private String _internalName;
    private String _noBlanksName;
    private String _displayStringKey;
    /**
     * This index differs from declaration order; for example DEVELOPMENT_TIME is declared third
     * but has index 7.
     */
    private int _orderIndex;

    OvertopBreachParameter(String name, String displayString, int index) {
        _internalName = name;
        _displayStringKey = displayString;
        _orderIndex = index;
        _noBlanksName = FileUtil.stripBlanks(name);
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
    public String getLabel(boolean includeUnit) {
        // With includeUnit set, the label becomes the unit's display name, then " - ", then the
        // localized text.
        String prefix = "";
        if (includeUnit) {
            prefix = getUnit().getDisplayName() + " - ";
        }
        return prefix.concat(Messages.getString(_displayStringKey));
    }

    public static OvertopBreachParameter fromNoBlanksName(String name) {
        // A linear search over all constants that compares names case-insensitively. It never
        // returns null: an unknown or null name yields UNDEFINED.
        OvertopBreachParameter result = UNDEFINED;
        for (OvertopBreachParameter value : values()) {
            if (value.getNoBlanksName().equalsIgnoreCase(name)) {
                result = value;
                break;
            }
        }
        return result;
    }

    @Override
    public ModelMethod getUnit() {
        // Every constant, UNDEFINED included, reports the overtop breach structure type as its
        // unit.
        return StructureType.OVERTOP_BREACH;
    }
}
