package hms.model.basin.loss;

import hms.Messages;

/**
 * The purpose of this enumeration is to identify the three possible
 * initial variables.
 *
 */
public enum InitialVariable {
	MOISTURE_DEFICIT("Initial Deficit", "GAMoistureDeficitKey"),
	WATER_CONTENT("Initial Content",  "GAInitialContentKey"),
	UNSPECIFIED_VARIABLE("Unspecified", "GAInitialUnspecifiedKey");


	/** Field _internalName */
	private String _internalName;

	/** Field _displayStringKey */
	private String _displayStringKey;


	/**
	 * Constructor InitialVariable.
	 *
	 * @param p_internalName String
	 * @param p_displayStringKey String
	 */
	InitialVariable(final String p_internalName, final String p_displayStringKey) {
		_internalName = p_internalName;
		_displayStringKey = p_displayStringKey;
	}


	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */

	@Override
	public String toString() {
		// Returns the internal name rather than the constant name, for example "Initial Deficit"
		// for MOISTURE_DEFICIT.
		return _internalName;
	}


	public static InitialVariable fromName(String name) {
		for (InitialVariable im : InitialVariable.values()) {
			// A match on either the internal name or the localized display name is accepted,
			// ignoring case.
			if (im.toString().equalsIgnoreCase(name) || im.getDisplayName().equalsIgnoreCase(name)) {
				return im;
			}
		}

		return InitialVariable.UNSPECIFIED_VARIABLE;
	}

	/**
	 * Method getDisplayName.
	 *
	 * @return String
	 */
	public String getDisplayName(){
		return Messages.getString(_displayStringKey);
	}

}
