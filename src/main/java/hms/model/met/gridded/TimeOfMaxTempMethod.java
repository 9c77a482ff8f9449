package hms.model.met.gridded;

import hms.Messages;
import hms.model.Choice;

/**
 * Methods for the time of the maximum daily temperature.
 */
public enum TimeOfMaxTempMethod implements Choice
{
			/** The annual pattern. */
			ANNUAL_PATTERN("Annual Pattern", "MetSimTemperature_TimeOfMaxDailyTemperatureMethod_Pattern"),

			/** The fixed value. */
			FIXED_VALUE("Fixed Value", "MetSimTemperature_TimeOfMaxDailyTemperatureMethod_Fixed"),

			/** The undefined. */
			UNDEFINED("Undefined", "UndefinedValueKey");

	/** The internal string. */
	private final String internalString;

	/** The display string key. */
	private final String displayStringKey;

	/**
	 * Instantiates a new time of max temp method.
	 *
	 * @param key the key
	 * @param value the value
	 */
	private TimeOfMaxTempMethod( String key, String value )
	{
		this.internalString = key;
		this.displayStringKey = value;
	}

	/**
	 * Gets the display string.
	 *
	 * @return the display string
	 */
	public String getDisplayString()
	{
		// The text is looked up on each call, so it follows the current message resources.
		return Messages.getText( displayStringKey );
	}

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	@Override
	public String getLabel()
	{
		return internalString;
	}

	/**
	 * Tests if is active.
	 *
	 * @return true, if is active
	 */
	@Override
	public boolean isActive()
	{
		// Only UNDEFINED is inactive.
		return this != UNDEFINED;
	}

	/**
	 * From string.
	 *
	 * @param name the name
	 * @return the time of max temp method
	 */
	public static TimeOfMaxTempMethod fromString( String name )
	{
		for( TimeOfMaxTempMethod p : TimeOfMaxTempMethod.values() )
		{
			// Both the label and the localized display text match, ignoring case. A null or
			// unknown name gives UNDEFINED.
			if( p.getLabel().equalsIgnoreCase( name ) || p.getDisplayString().equalsIgnoreCase( name ) )
			{
				return p;
			}
		}

		return UNDEFINED;
	}
}
