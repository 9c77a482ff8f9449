/*
 * Names each zone sampling choice with an internal name and a display-string key, and maps a
 * stored name back to its constant, falling back to UNDEFINED.
 */
package hms.model.montecarlo;

public enum ZoneSampleType {

	MULTIPLE("Multiple Value", "ZoneSampleType_Multiple"),
	SINGLE("Single Value", "ZoneSampleType_Single"),
	UNDEFINED("Undefined", "");
	
	private String _internalName;
	private String _displayStringKey;
	
	private ZoneSampleType(String internalName, String displayStringKey) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}
	
	/**
	 * fromString matches against this internal name, so a written constant reads back as the same
	 * constant.
	 */
	@Override
	public String toString() {
		return _internalName;
	}
	
	public static ZoneSampleType fromString(String internalName) {
		ZoneSampleType[] types = ZoneSampleType.values();
		
		for (int index = 0; index < types.length; index++) {
			// Case is ignored, so "single value" gives SINGLE; null or an unknown name falls
			// through to UNDEFINED.
			if (types[index].toString().equalsIgnoreCase(internalName))
				return types[index];
		}
		
		return UNDEFINED;
	}

}
