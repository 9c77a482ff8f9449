package hms.model.basin.hydraulics;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * This enumeration defines all the possible values for a Piping Breach.
 * Please denote each value with the appropriate key to assist in the
 * internationalization of the application.
 *
 */
public enum PipingBreachParameter implements Descriptor {
    /**
     * Breach bottom elevation.
     */
    BOTTOM_ELEVATION("Breach Bottom Elevation", "PipingBreachBottomElevationKey", 1),
    /**
     * Breach bottom width.
     */
    BOTTOM_WIDTH("Breach Bottom Width", "PipingBreachBottomWidthKey", 2),
    /**
     * Breach development time.
     */
    DEVELOPMENT_TIME("Development Time", "PipingBreachDevelopTimeKey", 7),
    /**
     * Initial piping elevation.
     */
    INITIAL_PIPING_ELEV("Initial Piping Elevation", "PipingBreachInitialElevationKey", 9),
    /**
     * Breach left side slope.
     */
    LEFT_SIDE_SLOPE("Left Side Slope", "PipingBreachLeftSlopeKey", 3),
    /**
     * piping coeff for computing outflow.
     */
    PIPING_COEFF("Piping Coefficient", "PipingBreachCoefficientKey", 8),
    /**
     * Breach right side slope.
     */
    RIGHT_SIDE_SLOPE("Right Side Slope", "PipingBreachRightSlopeKey", 4),
    /**
     * Breach top elevation.
     */
    TOP_ELEVATION("Breach Top Elevation", "PipingBreachTopElevationKey", 0),
    /**
     * Failure elevation for breach activation.
     */
    TRIGGER_ELEVATION("Trigger Elevation", "PipingBreachTriggerElevationKey", 5),
    /**
     * Trigger duration for breach activation.
     */
    TRIGGER_DURATION("Trigger Duration", "PipingBreachTriggerDurationKey", 6),
    /**
     * Undefined value.
     */
    UNDEFINED("Undefined", "", -1);

    /**
     * The internal name is the key. With its blanks removed, it also becomes the name used in
     * files by fromNoBlanksName.
     */
    private String _internalName;
    private String _displayStringKey;
    private String _noBlanksName;
    private int _orderIndex;

    /**
     * This constructor builds a PipingBreachParameter using the indicated string value
     *
     * @param name the internal name
     * @param displayStringKey the key to the display name
     * @param index the index of the parameter
     */
    PipingBreachParameter(String name, String displayStringKey, int index) {
        // Enum declaration order is alphabetical. The index argument gives the order used for
        // display instead.
        _internalName = name;
        _displayStringKey = displayStringKey;
        _orderIndex = index;
        // The no-blanks name is computed once here. For example, "Breach Top Elevation" becomes
        // the file key that readDetails matches.
        _noBlanksName = FileUtil.removeBlanks(name);
    }

    @Override
    public String getKey() {
        return _internalName;
    }

    /**
     * Get the no blanks name for the enum value.
     *
     * @return the no-blanks name
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    @Override
    public int getIndex() {
        return _orderIndex;
    }

    @Override
    public String getLabel(boolean includeUnits) {
        String units = "";
        if (includeUnits) {
            // Units come from the structure type's display name rather than from the parameter's
            // own unit.
            units = getUnit().getDisplayName() + " - ";
        }

        return units.concat(Messages.getString(_displayStringKey));
    }

    /**
     * Looks up a PipingBreachParameter by its no-blanks name, ignoring case.
     *
     * @param name the no-blanks name
     * @return the PipingBreachParameter parameter or UNDEFINED if not found
     */
    public static PipingBreachParameter fromNoBlanksName(String name) {
        // The search is linear and case-insensitive. Since UNDEFINED has "Undefined" as its name,
        // a key reading "undefined" also maps to it.
        for (PipingBreachParameter type : PipingBreachParameter.values()) {
            if (type.getNoBlanksName().equalsIgnoreCase(name)) {
                return type;
            }
        }

        // Callers treat UNDEFINED as "not a piping parameter" and skip the line.
        return PipingBreachParameter.UNDEFINED;
    }

    @Override
    public ModelMethod getUnit() {
        // Every value reports the piping breach structure type as its unit.
        return StructureType.PIPING_BREACH;
    }
}
