/*
 * Describes each linear deficit constant loss parameter, including the scale factors, with a
 * label, a localization key and an order index, and maps blank-stripped, case-insensitive names
 * from input lines to constants through fromName.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum LinearDeficitParameter implements Descriptor {

	/**
	 * The index fixes the parameter order: initial deficit is 0 and decay factor 6, while the
	 * declaration order is alphabetical.
	 */
	DECAY_FACTOR("Decay Factor", "LLinearDCDecayFactorKey", 6), 
	INITIAL_DEFICIT("Initial Deficit", "LLinearDCInitialDeficitKey", 0),
	INITIAL_DEFICIT_SF("Initial Deficit Scale Factor", "LLinearDCInitialDeficit_SFKey", 1),
	MAXIMUM_DEFICIT("Maximum Deficit", "LLinearDCMaximumDeficitKey", 2),
	MAXIMUM_DEFICIT_SF("Maximum Deficit Scale Factor", "LLinearDCMaximumDeficit_SFKey", 3),
	PERCENT_IMPERVIOUS("Percent Impervious Area", "LLinearDCPercentImperviousKey", 8), 
	PERCOLATION_RATE("Percolation Rate", "LLinearDCPercRateKey", 4),
	PERCOLATION_RATE_SF("Percolation Rate Scale Factor", "LLinearDCPercRate_SFKey", 5),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private final String internalName;
	private final String displayStringKey;
	private final String noBlanksName;
	private final int orderIndex;

	private LinearDeficitParameter(String theLabel, String theKey, int anIndex) {
		internalName = theLabel;
		displayStringKey = theKey;
		orderIndex = anIndex;
        noBlanksName = FileUtil.removeBlanks(theLabel);
	}

	@Override
	public String getKey() {
		 return internalName;
	}
	
	public String getNoBlanksName() {
		return noBlanksName;
	}

	@Override
	public int getIndex() {
		return orderIndex;
	}
	
	@Override
	public String getLabel(boolean includeModelName) {
		// The model-name prefix comes from the LLinearDC_Name message key, not from getUnit's
		// display name.
		String prefix = includeModelName ? Messages.getString("LLinearDC_Name")+" - " : "";
		return prefix.concat(Messages.getString(displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit() {
		// This unit is LossMethod.DEFICIT_CONSTANT, not the LossMethod.LINEAR_DEFICIT_CONSTANT
		// that the loss class returns from getLossRateType.
		return LossMethod.DEFICIT_CONSTANT;
	}
	
	/**
	 * Linear, case-insensitive search over all constants; a null or unmatched name gives
	 * UNDEFINED.
	 */
	static public LinearDeficitParameter fromName(String aName) {
		for (LinearDeficitParameter aParam : LinearDeficitParameter.values()) {
			if (aParam.getNoBlanksName().equalsIgnoreCase(aName)) {
				return aParam;
			}
		}
		return UNDEFINED;
	}

}
