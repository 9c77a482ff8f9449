/*
 * Enumerates the sediment dispersion methods, each with a name that toString returns.
 */
package hms.model.basin.sediment;

public enum DispersionMethod {
	PAK_LEE("Pak & Lee", ""), USER_SPECIFIED("User-Specified", ""), UNSPECIFIED("Unspecified", "");
	
	private String _name;
	private String _displayID;

	private DispersionMethod(final String name, final String displayID) {
		_name = name;
		_displayID = displayID;
	}

	public String toString() {
		return _name;
	}
		
	/**
	 * Matches the name ignoring case; a null or unknown name returns UNSPECIFIED.
	 */
	public static DispersionMethod fromName(String name) {
		DispersionMethod[] values = DispersionMethod.values();
		
		for (int i = 0; i < values.length; i++) {
			if (values[i]._name.equalsIgnoreCase(name)) {
				return values[i];
			}
		}
		
		return UNSPECIFIED;
	}	
}
