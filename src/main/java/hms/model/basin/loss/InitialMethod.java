/*
 * Two ways to give the initial soil state, by content or by deficit, each paired with an
 * InitialVariable and shown by a localized string.
 */
package hms.model.basin.loss;

import hms.Messages;

public enum InitialMethod {
	/**
	 * Localized once when the enum loads, so a later change of locale does not alter these
	 * strings.
	 */
	CONTENT	(Messages.getString("LAM_InitialMethod_Content")),
	DEFICIT	(Messages.getString("LAM_InitialMethod_Deficit"));

	private final String displayString;

	InitialMethod(String name) {
		this.displayString = name;
	}

	public String getDisplayString() {
		return this.displayString;
	}

	/**
	 * Method fromDisplayString.
	 *
	 * @param name String
	 * @return InitialMethod
	 */
	public static InitialMethod fromDisplayString(String name) {
		for (InitialMethod value : InitialMethod.values()) {
			// Case-insensitive; any unmatched name gives CONTENT.
			if (value.getDisplayString().equalsIgnoreCase(name)) {
				return value;
			}
		}

		// default to CONTENT
		return CONTENT;
	}

	public static InitialMethod fromVariable(final InitialVariable variable) {
		// Only MOISTURE_DEFICIT gives DEFICIT; UNSPECIFIED_VARIABLE gives CONTENT, and a null
		// variable throws.
		return variable.equals(InitialVariable.MOISTURE_DEFICIT) ? DEFICIT : CONTENT;
	}

	public InitialVariable getVariable() {
		return this.equals(DEFICIT) ? InitialVariable.MOISTURE_DEFICIT : InitialVariable.WATER_CONTENT ;
	}
}
