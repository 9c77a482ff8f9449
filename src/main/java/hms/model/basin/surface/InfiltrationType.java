package hms.model.basin.surface;

import hms.Messages;

/**
 * The third argument sets display order and is separate from declaration order; UNDEFINED uses -1
 * so it sorts before the others.
 */
public enum InfiltrationType {

	FIXED("Fixed", "DSM_Method_Fixed", 1),
	NONE("None", "DSM_Method_None", 0),
	PAK_LEE("Pak&Lee", "DSM_Method_PakLee", 2),
	TIME_SERIES("Time Series", "DSM_Method_TimeSeries", 3),
	UNDEFINED("Undefined", "Undefined", -1);

	private final String _internalName;

	private final String _displayStringKey;

	private final int _orderIndex;

	InfiltrationType(String internalName, String displayStringKey, int orderIndex) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
	}

	@Override
	public String toString() {
		return _internalName;
	}

	/**
	 * Matching ignores case; a null or unknown name yields UNDEFINED, not NONE.
	 */
	public static InfiltrationType fromInternalName(String internalName) {
		for (InfiltrationType iType : InfiltrationType.values()) {
			if (iType.toString().equalsIgnoreCase(internalName)) {
				return iType;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Return the infiltration type corresponding to the given Display Name
	 *
	 * @param displayName
	 *            The display name to match, ignoring case
	 *
	 * @return NONE for null, the matching type, or UNDEFINED if none matches
	 */
	public static InfiltrationType fromDisplayName(final String displayName) {
		if (displayName == null) {
			return NONE;
		}
		
		for (InfiltrationType iType : InfiltrationType.values()) {
			if (iType.getDisplayName().equalsIgnoreCase(displayName)) {
				return iType;
			}
		}

		return UNDEFINED;
	}

	/**
	 * Return a String for use in GUI's
	 *
	 * @return A String representing the Display Name
	 */
	public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}

	public String getLabel() {
		return getDisplayName();
	}

	/** The internal name; see fromInternalName. */
	public String getName() {
		return toString();
	}
}
