/*
 * Names the parameters of the USGS long-term erosion method. Each constant holds an internal name
 * used as its key, a message key for its label and a display order index, and all of them belong
 * to ErosionMethodType.USGS_LONG_TERM. fromName maps saved record keys back to constants.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum UsgsParameter implements Descriptor {
	CONCENTRATION_EXPONENT("Sediment Concentration Exponent",
		"EUSGS_LT_ConcentrationExponent_DK", 8),
	FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold",
		"EUSGS_LT_FlowThreshold_DK", 6),
	RELIEF("Relief", "EUSGS_LT_Relief_DK", 2),
	TOTAL_BURN_AREA("Total Burn Area", "EUSGS_LT_TotalBurn_DK", 4),
	GRADATION_CURVE("Gradation Curve Name", "EUSGS_LT_GradationCurve_DK", 10),
	/**
	 * UNDEFINED is the fallback for fromName and has order index -1.
	 */
	UNDEFINED("Undefined", "EUSGS_LT_Undefined", -1);

	/** internal name */
	private final String _internalName;
	private final String _noBlanksName;
	/** key to label display name */
	private final String _displayStringKey;
	/** positional index used in gui display */
	private final int _orderIndex;

	/**
	 * constructor
	 *
	 * @param internalName internal name
	 * @param displayStringKey key to display name
	 */
	private UsgsParameter(final String internalName, final String displayStringKey,
			final int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// The blank-free form is computed once here, and it is the only name fromName compares
		// against.
		_noBlanksName = FileUtil.removeSpaces(internalName);
	}

	/** key is the internal name */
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
	public String getLabel(final boolean fullLabel) {
		// With fullLabel set, the method's display name and a dash come before the localized
		// label.
		final String prefix = fullLabel ? getUnit().getDisplayName() + " - " : "";
		return prefix.concat(Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return ErosionMethodType.USGS_LONG_TERM;
	}

	public static UsgsParameter fromName(final String name) {
		for(UsgsParameter parameter : UsgsParameter.values()) {
			// Case is ignored; a null or unknown name returns UNDEFINED.
			if(parameter.getNoBlanksName().equalsIgnoreCase(name)) {
				return parameter;
			}
		}
		return UNDEFINED;
	}
}
