package hms.model.met.temperature;

import hms.Messages;

/**
 * The set of lapse rate methods.
 */
public enum LapseRateMode {
	FIXED("Fixed", "FixedLapseRate_Name"),
	NO_LAPSE_RATE("None", "NoLapseRate_Name"),
	UNDEFINED_LAPSE_RATE("Undefined", "Undefined");

	private String displayName;
	private String displayStringKey;

	/**
	 * The first name is the one used in files, the second a message key for the shown name.
	 */
	private LapseRateMode(String name, String key) {
		this.displayName = name;
		this.displayStringKey = key;
	}

	/**
	 * Return the internal name.
	 */
	@Override
	public String toString() {
		return this.displayName;
	}

	/**
	 * Convert the specified internal name to an instance. Normal string
	 * capitalization differences are ignored.
	 *
	 * @param name the name to convert
	 * @return the corresponding mode, or UNDEFINED_LAPSE_RATE if name not recognized
	 */
	public static LapseRateMode fromInternalName(String name) {
		// Matches the file name ignoring case, so "fixed" gives FIXED; unknown names give
		// UNDEFINED_LAPSE_RATE.
		for (LapseRateMode type : LapseRateMode.values()) {
			if (type.displayName.equalsIgnoreCase(name))
				return type;
		}
		return UNDEFINED_LAPSE_RATE;
	}

	/**
	 * Get the display name.
	 */
	public String getDisplayName() {
		return Messages.get(displayStringKey);
	}

	/**
	 * Compares against the translated names, so it depends on the current messages; a null name
	 * throws.
	 */
	public static LapseRateMode fromDisplayName(String displayName) {
		for (LapseRateMode mode : LapseRateMode.values()) {
			if (displayName.equalsIgnoreCase(Messages.get(mode.displayStringKey)))
				return mode;
		}
		return UNDEFINED_LAPSE_RATE;
	}
}
