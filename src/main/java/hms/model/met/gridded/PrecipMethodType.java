/*
 * Enumerates precipitation method types, each with an internal name returned by toString, a
 * message key for localized display text and a gridded flag, which is true only for GRIDDED_PRECIP
 * and METSIM_PRECIP. Static lookups map internal or display names back to a constant, defaulting
 * to UNDEFINED_PRECIP. getMethodNames builds the list of names offered for selection. createModel
 * sends a type to the class that builds its parameter.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.EnumSet;
import java.util.Vector;

public enum PrecipMethodType implements ModelMethod {
    FREQ_HYPOTHETICAL("Frequency Based Hypothetical", "Frequency_Name", false),
    GRIDDED_PRECIP("Gridded Precipitation", "Grid_Name", true),
    METSIM_PRECIP("MetSim Precipitation", "MetSimPrecip_Name", true),
    HMR_52("HMR-52", "HMR52_Name", false),
    HYPOTHETICAL_STORM("Hypothetical Storm", "Hypothetical_Name", false),
    INVERSE_DISTANCE("Inverse Distance Squared", "Inverse_Name", false),
    NONE_PRECIP("No Precipitation", "No_Precip_Name", false),
    SCS_STORM("SCS Storm", "SCS_Name", false),
    SPECIFIED_AVERAGE("Specified Average", "Hyeto_Name", false),
    STANDARD_PROJECT("Standard Project Storm", "SPS_Name", false),
    WEIGHTED_GAGES("Weighted Gages", "Gages_Name", false),
    INTERPOLATED("Interpolated", "InterpolationPrecip_Name", false),
    UNDEFINED_PRECIP("Undefined", "UndefinedPrecip_Name", false),
    POINT_DEPTH("Point Depth", "Hypothetical_Precip_Type_PointDepth", false),
    PRECIP_FREQ_GRID("Precipitation-Frequency Grid", "Hypothetical_Precip_Type_Freq_Grid", false),
    UNKNOWN("Unknown Precip", "Hypothetical_Precip_Type_Unknown", false);


    private final String _string;
    private final String _displayStringKey;
    private final boolean _isGridded;

    PrecipMethodType(String s, String displayStringKey, boolean isGridded) {
        _string = s;
        _displayStringKey = displayStringKey;
        _isGridded = isGridded;
    }

    /**
     * Whether a compute may go without this method: only "No Precipitation" gives no
     * precipitation to compute.
     */
    public boolean isOptional() {
        return this == NONE_PRECIP;
    }

    public boolean isGridded() {
        return _isGridded;
    }

    @Override
    public String toString() {
        return _string;
    }

    /**
     * Case-insensitive match on the internal strings; null or unknown input gives UNDEFINED_PRECIP
     * instead of throwing.
     */
    public static PrecipMethodType fromName(String str) {
        for (PrecipMethodType value : values()) {
            if (value._string.equalsIgnoreCase(str)) {
                return value;
            }
        }
        return UNDEFINED_PRECIP;
    }

    /**
     * Of the sixteen constants, six are left out and the remaining ten are sorted with the project
     * collator, then "No Precipitation" is inserted at index 0, giving eleven names with that one
     * always first.
     */
    public static Vector<String> getMethodNames() {
        Vector<String> names = new Vector<>(values().length);

        // NONE_PRECIP is excluded here so the sort cannot move it; it is added back at the front
        // after sorting.
        EnumSet<PrecipMethodType> types = EnumSet.complementOf(EnumSet.of(NONE_PRECIP, UNDEFINED_PRECIP, SCS_STORM,
                POINT_DEPTH, PRECIP_FREQ_GRID, UNKNOWN));
        for (PrecipMethodType method : types) {
            names.add(method.getDisplayName());
        }
        if (!ProjectDataRegistry.isLoaded()) {
        }

        names.sort(DataUtil.getCollator());
        names.add(0, NONE_PRECIP.getDisplayName());
        return names;
    }

    @Override
    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    /**
     * Unlike fromName, the receiver is the argument, so null input throws NullPointerException;
     * the match is against current localized text, so results follow the loaded messages.
     */
    public static PrecipMethodType fromDisplayName(String str) {
        for (PrecipMethodType value : values()) {
            if (str.equalsIgnoreCase(Messages.getText(value._displayStringKey))) {
                return value;
            }
        }
        return UNDEFINED_PRECIP;
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.PRECIP;
    }

    /**
     * Only the listed types build a parameter; any other, such as INVERSE_DISTANCE,
     * FREQ_HYPOTHETICAL or UNDEFINED_PRECIP, throws IllegalArgumentException, and a null type
     * fails in the switch. NONE_PRECIP returns null, so callers must accept a null result.
     * SCS_STORM uses the same HypotheticalStorm lookup as HYPOTHETICAL_STORM.
     */
    public static Parameter<?> createModel(PrecipMethodType type, String methodName, int element) {

        Parameter<?> result;
        switch (type) {
            case HYPOTHETICAL_STORM: {
                result = HypotheticalStorm.findParam(methodName, element);
                break;
            }
            case HMR_52: {
                result = MetParameters.createParameter(methodName, element);
                break;
            }
            case GRIDDED_PRECIP: {
                result = GriddedPrecipComponent.createParameter(methodName, element);
                break;
            }
            case METSIM_PRECIP: {
                result = MetSimPrecipMethod.createParameter(methodName, element);
                break;
            }
            case SCS_STORM: {
                result = HypotheticalStorm.findParam(methodName, element);
                break;
            }
            case SPECIFIED_AVERAGE: {
                result = SpecifiedAverageMethod.findParameter(methodName, element);
                break;
            }
            case WEIGHTED_GAGES: {
                result = WeightedGagesMethod.findGage(methodName, element);
                break;
            }
            case NONE_PRECIP: {
                result = null;
                break;
            }
            default: {
                throw new IllegalArgumentException("method = " + type);
            }
        }
        return result;
    }
}
