/*
 * Describes each parameter of the layered Green and Ampt loss method: a display label, a message
 * key for the localized label, and an order index. Parameter lines from text input are turned into
 * constants through fromName, which compares against a blank-stripped form of the label computed
 * once per constant. Each constant reports LossMethod.LAYERED_GREEN_AMPT as its unit, and getLabel
 * can prefix that method's display name.
 */
package hms.model.basin.loss;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum LayeredGreenAmptParameter implements Descriptor {

	/**
	 * The third argument is the order index returned by getIndex, not the declaration position;
	 * here it is 15, while the first declared constant's ordinal() is 0, so code that sorts must
	 * use getIndex.
	 */
	LAYER_1_FIELD_CAPACITY("Layer 1 Field Capacity", "LGR_L1_FieldCapacity_Parameter", 15),
	LAYER_1_INITIAL_CONTENT("Layer 1 Initial Content", "LGR_L1_InitialContent_Parameter", 11),
	LAYER_1_INITIAL_CONTENT_SF("Layer 1 Initial Content Scale Factor", "LGR_L1_InitialContentScaleFactor_Parameter", 12),
	LAYER_1_SATURATED_CONTENT("Layer 1 Saturated Content", "LGR_L1_SatContent_Parameter", 13),
	LAYER_1_SATURATED_CONTENT_SF("Layer 1 Saturated Content Scale Factor", "LGR_L1_SatContentScaleFactor_Parameter", 14),
	LAYER_1_THICKNESS("Layer 1 Thickness", "LGR_L1_Thickness_Parameter", 17),
	LAYER_1_WILTING_POINT("Layer 1 Wilting Point", "LGR_L1_WiltPoint_Parameter", 16),
	LAYER_2_FIELD_CAPACITY("Layer 2 Field Capacity", "LGR_L2_FieldCapacity_Parameter", 25),
	LAYER_2_INITIAL_CONTENT("Layer 2 Initial Content", "LGR_L2_InitialContent_Parameter", 21),
	LAYER_2_INITIAL_CONTENT_SF("Layer 2 Initial Content Scale Factor", "LGR_L2_InitialContentScaleFactor_Parameter", 22),
	LAYER_2_SATURATED_CONTENT("Layer 2 Saturated Content", "LGR_L2_SatContent_Parameter", 23),
	LAYER_2_SATURATED_CONTENT_SF("Layer 2 Saturated Content Scale Factor", "LGR_L2_SatContentScaleFactor_Parameter", 24),
	LAYER_2_THICKNESS("Layer 2 Thickness", "LGR_L2_Thickness_Parameter", 27),
	LAYER_2_WILTING_POINT("Layer 2 Wilting Point", "LGR_L2_WiltPoint_Parameter", 26),
	WETTING_FRONT_SUCTION("Wetting Front Suction", "LGR_Wetting_Parameter", 31),
	WETTING_FRONT_SUCTION_SF("Wetting Front Suction Scale Factor", "LGR_WettingScaleFactor_Parameter", 32),
	HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "LGR_Cond_Parameter", 33),
	HYDRAULIC_CONDUCTIVITY_SF("Hydraulic Conductivity Scale Factor", "LGR_CondScaleFactor_Parameter", 34),
	MAX_PERCOLATION("Maximum Percolation Rate", "LGR_MaxPercolation_Parameter", 37),
	MAX_PERCOLATION_SF("Maximum Percolation Rate Scale Factor", "LGR_MaxPercolationScaleFactor_Parameter", 38),
	MAX_SEEPAGE("Maximum Seepage Rate", "LGR_MaxSeepage_Parameter", 35),
	MAX_SEEPAGE_SF("Maximum Seepage Rate Scale Factor", "LGR_MaxSeepageScaleFactor_Parameter", 36),
	MIN_DRY_DURATION("Minimum Dry Duration", "LGR_DryDuration_Parameter", 39),
	PERCENT_IMPERVIOUS("Percent Impervious Area", "LGR_Imperv_Parameter", 40),
	/**
	 * Sentinel that fromName returns when no label matches; its index of -1 lies below every real
	 * index.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	/**
	 * The blank-stripped name is derived here once, so each fromName call compares against a
	 * stored string rather than recomputing it.
	 */
	private LayeredGreenAmptParameter(String aLabel, String aKey, int anIndex) {
		_internalName = aLabel;
		_displayStringKey = aKey;
		_orderIndex = anIndex;
		_noBlanksName = FileUtil.removeBlanks(aLabel);
	}
	
	@Override
	public String getKey() {
		// Returns the plain label given to the constructor, not the message key; the key is used
		// only by getLabel.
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
	public String getLabel(boolean includeModelName) {
		// With includeModelName true the label reads as the loss method's display name, a dash,
		// then the localized parameter text; with false only the localized text is returned.
		String prefix = includeModelName ? getUnit().getDisplayName()+" - " : "";
		return prefix.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return LossMethod.LAYERED_GREEN_AMPT;
	}

	/**
	 * Linear search over all constants, case-insensitive; a null or unmatched name yields
	 * UNDEFINED rather than an exception, because equalsIgnoreCase(null) is false.
	 */
	public static LayeredGreenAmptParameter fromName(String aName) {
		for (LayeredGreenAmptParameter aParam : LayeredGreenAmptParameter.values()) {
			if (aParam.getNoBlanksName().equalsIgnoreCase(aName)) {
				return aParam;
			}
		}
		return UNDEFINED;
	}
}
