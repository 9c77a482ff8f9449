/*
 * Enumerates the Green and Ampt capillarity choices, each tied to a message key whose localized
 * text is its display name; the two lookups turn a display name or a constant name back into a
 * constant.
 */
package hms.model.basin.loss;

import hms.Messages;
import java.util.Arrays;

public enum CapillarityMethod {
  SUCTION("LAM_GreenAmptCapillarityMethod_Suction"),
	SORPTIVITY("LAM_GreenAmptCapillarityMethod_Sorptivity"),
	UNDEFINED("LAM_GreenAmptCapillarityMethod_Undefined");


	// --------------------------------------------- instance variables

	private final String displayKey;

	// ------------------------------------------------------ public Methods

	/**
	 * Method fromDisplayName
	 *
	 * @param name String
	 * @return CapillarityMethod
	 */
	public static CapillarityMethod fromDisplayName(String name) {
		// Matches against the localized text, so a name written under another locale finds
		// nothing; any unmatched name yields SUCTION, never UNDEFINED.
		return Arrays.stream(CapillarityMethod.values())
			.filter(e -> e.getDisplayName().equals(name))
			.findFirst()
			.orElse(SUCTION);
	}

	/**
	 * Method fromString
	 *
	 * @param name String
	 * @return CapillarityMethod
	 */
	public static CapillarityMethod fromString(String name) {
		// toString is not overridden, so this compares the exact, case-sensitive constant name:
		// "SORPTIVITY" gives SORPTIVITY, but "sorptivity" falls back to SUCTION.
		return Arrays.stream(CapillarityMethod.values())
			.filter(e -> e.toString().equals(name))
			.findFirst()
			.orElse(SUCTION);
	}

	/**
	 * Method getDisplayName.
	 *
	 * @return String
	 */
	public String getDisplayName() {
		// Looked up on every call, so the text follows the current Messages bundle.
		return Messages.getString(this.displayKey);
	}

	CapillarityMethod(String key) {
		this.displayKey = key;
	}
}
