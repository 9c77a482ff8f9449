/*
 * Names the three transform choices. Each constant has an internal name, returned by toString and
 * used by fromName, and a message key that Messages resolves to display text. Both lookups match
 * without regard to case and fall back to NONE.
 */
package hms.model.transform;

import hms.Messages;

public enum SimulationModel
{
	BOX_COX("Box-Cox Transform", "OptimizationObjective_Transform_BoxCox"),
	LOG_10("Log Base 10 Transform", "OptimizationObjective_Transform_Log10"),
	NONE("None", "OptimizationObjective_Transform_None");

	private SimulationModel(String internalName, String displayStringKey)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	/**
	 * Get the human-readable display string for this transform.
	 * <br>
	 * @return The display string for the SimulationModel value as a String object.
	 */
	public String getDisplayName()
	{
		return Messages.getText(_displayStringKey);
	}

	@Override
	public String toString()
	{
		return _internalName;
	}

	/**
	 * For example, "box-cox transform" gives BOX_COX, while "Log10" or null gives NONE, because
	 * equalsIgnoreCase returns false for null.
	 */
	public static SimulationModel fromName(final String internalName)
	{
		for (final SimulationModel val : values())
		{
			if (val.toString().equalsIgnoreCase(internalName))
				return val;
		}

		return NONE;
	}

	/**
	 * The match uses the current localized text, so strings from another language resolve to NONE.
	 */
	public static SimulationModel fromDisplayName(final String displayString)
	{
		for (final SimulationModel val : values())
		{
			if (val.getDisplayName().equalsIgnoreCase(displayString))
				return val;
		}

		return NONE;
	}

	private final String _internalName;
	private final String _displayStringKey;
}
