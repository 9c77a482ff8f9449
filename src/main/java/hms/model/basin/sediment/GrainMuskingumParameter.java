package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Provides logic related to Muskingum parameters assigned to a basin model.
 *
 */
public enum GrainMuskingumParameter implements Descriptor {

	/**
	 * Each grain type has a K (travel time) and an x (attenuation) entry, K on even positions and
	 * x on the odd position after it.
	 */
	CLAY_K("Clay Muskingum K", "HMR_ClayTravel_L", 0),
	CLAY_X("Clay Muskingum x", "HMR_ClayAttenuation_L", 1), 
	SILT_K("Silt Muskingum K", "HMR_SiltTravel_L", 2),
	SILT_X("Silt Muskingum x", "HMR_SiltAttenuation_L", 3), 
	SAND_K("Sand Muskingum K", "HMR_SandTravel_L", 4),
	/**
	 * This constant has its own message key, separate from GRAVEL_X, so the two display
	 * different labels and fromDisplayName can tell them apart.
	 */
	SAND_X("Sand Muskingum x", "HMR_SandAttenuation_L", 5),
	GRAVEL_K("Gravel Muskingum K", "HMR_GravelTravel_L", 6),
	GRAVEL_X("Gravel Muskingum x", "HMR_GravelAttenuation_L", 7),
	COBBLE_K("Cobble Muskingum K", "HMR_CobbleTravel_L", 8),
	COBBLE_X("Cobble Muskingum x", "HMR_CobbleAttenuation_L", 9),
	BOULDER_K("Boulder Muskingum K", "HMR_BoulderTravel_L", 10), 
	BOULDER_X("Boulder Muskingum x", "HMR_BoulderAttenuation_L", 11), 
	BED_WIDTH("Bed Width", "HMR_BedWidth_L", 12),
	BED_DEPTH("Bed Depth", "HMR_BedDepth_L", 13),
	ACTIVE_LAYER("Active Layer Factor", "HMR_ActiveFactor_L", 14),
	PERCENT_DEPOSITION("Percent Deposition Limit", "HMR_DepositionLimit_Percent_L", 15),
	TEMPERATURE_AVERAGE("Temperature Average", "HMR_TempMethod_Average", 16),
	/**
	 * UNDEFINED takes position -1, so it stays outside the ordered list and serves as the no-match
	 * result.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String internalName; //internal name of the parameter
	private final String displayStringKey; //message key of the display name

	/**
	 * The position of the parameter in its list.
	 */
	private final int orderIndex;

	/**
	 * The non-whitespace version of internalName. This is generated at construction time.
	 */
	private final String noBlanksName;	

	/**
	 * Sets properties.
	 *
	 * @param name the name
	 * @param visibleNameKey the visible name key
	 * @param index the index
	 */
	GrainMuskingumParameter(String name, String visibleNameKey, int index ) {
		internalName       = name;
		displayStringKey   = visibleNameKey;
		orderIndex         = index;
		noBlanksName = FileUtil.removeBlanks(internalName);
	}

	/**
	 * Returns the internal name of the parameter.
	 * 
	 * @see Descriptor#getKey
	 */
	@Override
	public String getKey() {
		return internalName;
	}

	/**
	 *
	 * The position of the enumeration in the list this belongs to.
	 *
	 * @see Descriptor#getIndex()
	 */
	@Override
	public int getIndex() {
		return orderIndex;
	}

	/**
	 * Returns the name of the value as it has been translated for viewing in the GUI. 
	 * 
	 * @return the end-user-visible display name as a String.
	 * @see Descriptor#getLabel
	 */
	@Override
	public String getLabel(boolean prefixWithUnitLabel) {
		String prefix = "";
		if (prefixWithUnitLabel) {
			// The prefix is one fixed message and does not come from getUnit.
			prefix = Messages.getString("HMR_Name") + " - ";
		}    	
		return prefix.concat(Messages.getString(displayStringKey));
	}

	/**
	 * @see Descriptor#getUnit()
	 */
	@Override
	public ModelMethod getUnit() {
		return SedimentMethod.MUSKINGUM;
	}

	/**
	 * Returns the Muskingum parameter that has <code>displayName</code> as the value returned 
	 * by {@link #getLabel(boolean)} with <code>withPrefix</code> as <code>prefixWithUnitLabel</code>.
	 *
	 * @param displayName the display name
	 * @param withPrefix the with prefix
	 * @return the Muskingum parameter
	 */
	public static GrainMuskingumParameter fromDisplayName(String displayName, boolean withPrefix) {
		// Labels are looked up in the current message language, so the name must be given in that
		// language; the first case-insensitive match wins, and no match gives UNDEFINED.
		for (GrainMuskingumParameter parameter : values()) {
			if (parameter.getLabel(withPrefix).equalsIgnoreCase(displayName)) {
                return parameter;
            }
        }
		return UNDEFINED;
    }
}
