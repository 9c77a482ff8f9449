/*
 * Lists the time-area curve choices, each with an internal name and a message key.
 * fromInternalName and fromDisplayName compare text without regard to case and return DEFAULT for
 * unknown or null input.
 */
package hms.model.basin.transform;

public enum TimeAreaMethod
{
	DEFAULT("Default", "ClarkTimeArea_Default"),
	PAIRED_DATA("Paired Data", "ClarkTimeArea_PairedData");

	private String _internalName;

	private String _displayStringKey;

	private TimeAreaMethod(String internalName, String displayStringKey)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	public static TimeAreaMethod fromInternalName(String name)
	{
		int i;
		TimeAreaMethod[] values;

		values = TimeAreaMethod.values();
		for (i = 0; i < values.length; i++)
		{
			if (values[i].toString().equalsIgnoreCase( name))
			{
				return values[i];
			}
		}
		// Unmatched input falls back to DEFAULT rather than null.
		return TimeAreaMethod.DEFAULT;
	}

	@Override
	public String toString()
	{
		return _internalName;
	}

	public String getDisplayName()
	{
		return hms.Messages.getText(_displayStringKey);
	}

	public static TimeAreaMethod fromDisplayName(String displayName)
	{
		int i;
		TimeAreaMethod[] values;

		values = TimeAreaMethod.values();
		for (i = 0; i < values.length; i++)
		{
			if ( values[i].getDisplayName().equalsIgnoreCase( displayName))
			{
				return values[i];
			}
		}
		return TimeAreaMethod.DEFAULT;
	}

}
