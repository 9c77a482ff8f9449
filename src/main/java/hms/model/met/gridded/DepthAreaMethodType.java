/*
 * Names the depth-area reduction choices, each with a fixed name used for parsing and printing and
 * a message key for its label. Lookups by either fall back to UNDEFINED instead of returning null.
 */
package hms.model.met.gridded;

import hms.Messages;

public enum DepthAreaMethodType {
	NONE("No Reduction", "HmsComboBox_None"),
	TP_40_TP_49("TP-40/TP-49", "Hypothetical_AreaReduction_TP40"),
	USER_SPECIFIED("User-Specified", "Hypothetical_AreaReduction_User"),
	UNDEFINED("Undefined", "");

	private String _string;
	private String _displayStringKey;

	private DepthAreaMethodType(String name, String displayStringKey) {
		_string = name;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString() {
		return _string;
	}

	/**
	 * Matches fixed names ignoring case and also takes the short name TP-40 for TP_40_TP_49. A
	 * null name gets through the loop and throws NullPointerException at the TP-40 check.
	 */
	public static DepthAreaMethodType fromString(String name) {
		DepthAreaMethodType[] options = DepthAreaMethodType.values();
		for (DepthAreaMethodType option : options) {
			if (option.toString().equalsIgnoreCase(name)) {
				return option;
			}
		}
		if (name.equalsIgnoreCase("TP-40")) {
			return TP_40_TP_49;
		}
		return UNDEFINED;
	}

	public String getDisplayString() {
		return Messages.getText(_displayStringKey);
	}

	/** The display text, as the editors' combo boxes show it. */
	public String getLabel() {
		return getDisplayString();
	}

	/**
	 * Compares against the text Messages returns for each key, so matching follows the current
	 * message resources.
	 */
	public static DepthAreaMethodType fromDisplayString(String name) {
		DepthAreaMethodType[] options = DepthAreaMethodType.values();
		for (DepthAreaMethodType option : options) {
			if (option.getDisplayString().equalsIgnoreCase(name)) {
				return option;
			}
		}
		return UNDEFINED;
	}
}
