/*
 * Enumerates the hypothetical-storm parameters with the key, display text and sort position each
 * reports through Descriptor, and maps a key read from text back to a constant. Every constant
 * names HYPOTHETICAL_STORM as its unit.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum StormParamType implements Descriptor {
	STORM_AREA ("Storm Area","Hypothetical_Area_L",1), 		
	STORM_AREA_REDUCTION_CURVE("Area Reduction Curve","Hypothetical_ARUser_L",3),
	/**
	 * The order index is independent of declaration order: depth sorts first (0), then area (1),
	 * pattern (2) and curve (3), while UNDEFINED uses -1.
	 */
	STORM_DEPTH("Storm Depth","Hypothetical_Depth_L",0),
	STORM_PATTERN("Storm Pattern","Hypothetical_Pattern_L",2),
	UNDEFINED("Undefined","UndefinedParameterKey",-1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;

	private StormParamType(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// Computed once, this is the form of the name that fromName compares against.
		_noBlanksName = FileUtil.removeSpaces(internalName);
	}
	/**
	 * Returns the internal name used as the parameter key.
	 */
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

	/**
	 * Returns the display label, optionally prefixed with the storm name.
	 */
	@Override
	public String getLabel(boolean showRoot) {
		String display = "";
		// With showRoot the label reads as the storm name, a dash, then the parameter text.
		if (showRoot) {
			display = Messages.getText("Hypothetical_Name")+" - ";
		}
		return (display + Messages.getText(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return PrecipMethodType.HYPOTHETICAL_STORM;
	}

	/**
	 * Matching ignores case; a key that matches no constant, null included, yields UNDEFINED
	 * rather than an exception.
	 */
	public static StormParamType fromName(String name) {
		for (StormParamType type : StormParamType.values()) {
			if (type.getNoBlanksName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNDEFINED;
	}

}
