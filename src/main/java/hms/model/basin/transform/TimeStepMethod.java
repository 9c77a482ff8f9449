/*
 * Lists the time-step choices, each with a name, an index and a message key. fromDisplayId matches
 * the localised text without regard to case, and getDisplayName returns the same text as
 * getDisplayId.
 */
package hms.model.basin.transform;

public enum TimeStepMethod
{
	FIXED(0, "Fixed", "TDW_TimeStepMethodFixed"),
	ADAPTIVE(1,	"Adaptive", "TDW_TimeStepMethodAdaptive"),
	UNSPECIFIED(2, "Unspecified", "");

	private String _name;
	private String _displayID;
	private int _index;

	private TimeStepMethod( int index, String name, String displayID)
	{
		_index = index;
		_name = name;
		_displayID = displayID;
	}

	@Override
	public String toString()
	{
		return _name;
	}

	public static TimeStepMethod fromDisplayId( String displayID)
	{
		// When no localised text matches, UNSPECIFIED is the result.
		TimeStepMethod retval = TimeStepMethod.UNSPECIFIED;
		TimeStepMethod[] values = TimeStepMethod.values();
		for ( int i=0; i<values.length; ++i)
		{
			if( hms.Messages.getText(values[i]._displayID).equalsIgnoreCase(displayID))
			{
				retval = values[i];
				break;
			}
		}
		return retval;
	}

	public String getDisplayId()
	{
		return hms.Messages.getText(_displayID);
	}

	/** The localised display text, as getDisplayId returns it. */
	public String getDisplayName()
	{
		return getDisplayId();
	}
}
