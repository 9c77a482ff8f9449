package hms.model.met.temperature;

import hms.Messages;
import hms.model.Choice;

/**
 * The {@code DisaggregationMethod} represents the method to disaggregate the daily temperature.
 */
public enum DisaggregationMethod implements Choice
{
	/**
	 * The first argument is the label used for data exchange and the second is a message key
	 * resolved at display time.
	 */
	BOHN_2013("Bohn et al. 2013", "MetSimTemperature_Disagg_Bohn_Name"),
	UNDEFINED("Undefined", "UndefinedValueKey");

	private final String internalString;
	private final String displayStringKey;

	/**
	 * Instantiate a new value.
	 *
	 * @param internalString	the value of the internal String
	 * @param displayStringKey	the key used to find the display String
	 */
	DisaggregationMethod(String internalString, String displayStringKey)
	{
		this.internalString = internalString;
		this.displayStringKey = displayStringKey;
	}

	/**
	 * Get the display string
	 *
	 * @return the display string
	 */
	public String getDisplayString()
	{
		return Messages.getString(displayStringKey);
	}

	/**
	 * Get the internal string used for data exchange.
	 *
	 * @return the internal string used for data exchange
	 */
	@Override
	public String getLabel()
	{
		return internalString;
	}

	/**
	 * Always returns {@code true} except for the {@code UNDEFINED} enum constant.
	 *
	 * @return {@code true} except for the {@code UNDEFINED} enum constant
	 */
	@Override
	public boolean isActive()
	{
		return this != DisaggregationMethod.UNDEFINED;
	}

	/**
	 * Search {@link #values()} for an enum constant matching the input {@code String} and return it.
	 *
	 * <p>If an enum constant matching {@code internalString} is not found,
	 * {@link DisaggregationMethod#UNDEFINED} is returned.</p>
	 *
	 * @param internalString	the {@code String} to match against internal names
	 * @return an enum constant that was matched, or {@link DisaggregationMethod#UNDEFINED}
	 */
	public static DisaggregationMethod fromInternalString(String internalString)
	{
		for (DisaggregationMethod choice : DisaggregationMethod.values())
		{
			// Matching ignores case, and a null argument matches nothing, so it falls through to
			// UNDEFINED.
			if (choice.getLabel().equalsIgnoreCase(internalString))
				return choice;
		}
		// Unknown labels map to UNDEFINED, whose isActive returns false, instead of throwing.
		return DisaggregationMethod.UNDEFINED;
	}

	/**
	 * Search {@link #values()} for an enum constant matching the input {@code String} and return it.
	 *
	 * <p>If an enum constant whose display string matches {@code displayString} is not found,
	 * {@link DisaggregationMethod#UNDEFINED} is returned.</p>
	 *
	 * @param displayString	the {@code String} to match against display strings
	 * @return an enum constant that was matched, or {@link DisaggregationMethod#UNDEFINED}
	 */
	public static DisaggregationMethod fromDisplayString(String displayString)
	{
		for (DisaggregationMethod choice : DisaggregationMethod.values())
		{
			// Each comparison looks up the localized display string, so the result depends on the
			// active message bundle.
			if (choice.getDisplayString().equalsIgnoreCase(displayString))
				return choice;
		}
		return DisaggregationMethod.UNDEFINED;
	}
}
