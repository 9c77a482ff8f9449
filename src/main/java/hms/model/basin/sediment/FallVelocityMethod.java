package hms.model.basin.sediment;

import hms.Messages;

/**
 * Lookups by name or display name fall back to UNSPECIFIED, so an unknown string never yields
 * null.
 */
public enum FallVelocityMethod {
	// name, localization ID, key index
	REPORT_12("Report 12", "BasinSed_FallVelocity_Report12", 5),
	RUBEY("Rubey", "BasinSed_FallVelocity_Rubey", 2),
	TOFFALETI("Toffaleti", "BasinSed_FallVelocity_Toffaleti", 3),
	VAN_RIJN("van Rijn", "BasinSed_FallVelocity_VanRijn", 4),
	UNSPECIFIED("Unspecified", "Unspecified", -1);
	
	private String _name;
	private String _displayId;
	private int _keyIndex;
	
	private FallVelocityMethod(String name, String localizedDisplayId, int keyIndex) {
		_name = name;
		_displayId = localizedDisplayId;
		_keyIndex = keyIndex;
	}

	public String toString() {
		return _name;
	}
     
	public String localizedDisplayName() {
		return Messages.getString(_displayId);
	}
	
	public static FallVelocityMethod fromDisplayName(String name) {
		FallVelocityMethod[] values = FallVelocityMethod.values();
		
		for (int i = 0; i < values.length; i++) {
			// Matches the localized text, so the result depends on the current message locale.
			if (values[i].localizedDisplayName().equalsIgnoreCase(name)) {
				return values[i];
			}
		}
		
		// Also reached for a null name, since equalsIgnoreCase(null) is false for every value.
		return UNSPECIFIED;
	}
	
	/**
	 * For each value, checks its name as shown by toString() ignoring case,
	 * then its enum constant name matching case exactly. If no value matches,
	 * it returns UNSPECIFIED.
	 * 
	 * @param name the name to look up
	 * @return the matching method, or UNSPECIFIED
	 */
	public static FallVelocityMethod fromName(String name) {
		FallVelocityMethod[] values = FallVelocityMethod.values();
		
		for (int i = 0; i < values.length; i++) {
			if (values[i].toString().equalsIgnoreCase(name)) {
				return values[i];
			} else if (values[i].name().equals(name)) {
				return values[i];
			}
		}
		
		return UNSPECIFIED;
	}
}
