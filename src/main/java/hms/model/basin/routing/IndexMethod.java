package hms.model.basin.routing;

import hms.Messages;

/**
 * Enum containing the explicit index methods for kinematic wave routing
 *
 *
 */
public enum IndexMethod
{
	/**
	 * Index Celerity Method
	 */
	INDEX_CELERITY("Index Celerity", "IndexCelerityDisplayKey"),

	/**
	 * Index Flow Method
	 */
	INDEX_FLOW("Index Flow", "IndexFlowDisplayKey"),

	/**
	 * Undefined Method
	 */
	UNSPECIFIED("Unspecified", "UndefinedParameterKey");

	private String _internalName;
	private String _displayStringKey;

	/**
	 * Constructor
	 *
	 * @param name String name of the index method
	 * @param displayStringKey String I18n message key for window
	 */
	private IndexMethod(String name, String displayStringKey)
	{
		_internalName = name;
		_displayStringKey = displayStringKey;
	}

	/**
	 * toString method override, returns internal name of the index method
	 *
	 * @return String representation of the IndexMethod enum
	 */
	@Override
	public String toString()
	{
		return _internalName;
	}

	/**
	 * Method to get display name for GUI
	 *
	 * @return String display name of the IndexMethod
	 */
	public String getDisplayName()
	{
		// The key is resolved through Messages on every call, so the result follows the current
		// locale rather than being fixed at construction.
		return Messages.getString(_displayStringKey);
	}

	/**
	 * Method for obtaining the IndexMethod based on a display name
	 *
	 * @param name String IndexMethod display name
	 *
	 * @return IndexMethod enumeration
	 */
	public static IndexMethod fromDisplayName(String name)
	{
		for (IndexMethod method : values())
		{
			// Matching is case-insensitive and compares against the localized text, so a name from
			// another locale will not match.
			if (method.getDisplayName().equalsIgnoreCase(name))
			{
				return method;
			}
		}

		// Unmatched or null names fall back to UNSPECIFIED instead of throwing, so callers must
		// check for it.
		return IndexMethod.UNSPECIFIED;
	}

	/**
	 * Method for obtaining the IndexMethod based on an internal name
	 *
	 * @param name String internal IndexMethod name
	 *
	 * @return IndexMethod enumeration
	 */
	public static IndexMethod fromInternalName(String name)
	{
		for (IndexMethod method : values())
		{
			// Unlike fromDisplayName, this compares the fixed internal name and does not depend on
			// locale.
			if (method.toString().equalsIgnoreCase(name))
			{
				return method;
			}
		}

		return IndexMethod.UNSPECIFIED;
	}
}
