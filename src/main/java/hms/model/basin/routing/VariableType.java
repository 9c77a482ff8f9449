/*
 * Names the variable a routing element works from, each constant holding an internal name and a
 * message key. fromDisplayString and fromInternalName search the constants in declaration order,
 * ignoring case. Both return UNSPECIFIED_VARIABLE rather than null when nothing matches.
 */
package hms.model.basin.routing;

import hms.Messages;

public enum VariableType
	{
	COMBINED_INFLOW("Combined Inflow", "CombinedInflowDisplayKey"), 
	SPECIFIED_OUTFLOW("Specified Outflow", "SpecifiedOutflowDisplayKey"), 
	UNSPECIFIED_VARIABLE("Unspecified", "UndefinedParameterKey");

	private String _displayStringKey;

	private String _internalName;

	VariableType(String name, String displayString)
		{
		_internalName = name;
		_displayStringKey = displayString;
		}

	/**
	 * The internal name is also the key that fromInternalName compares against, so changing it
	 * changes which text parses.
	 */
	public String toString()
		{
		return _internalName;
		}

	public String getDisplayString()
		{
		return Messages.getString(_displayStringKey);
		}

	public static VariableType fromDisplayString(String name)
		{

		for (VariableType type : VariableType.values())
			{
			if (type.getDisplayString().equalsIgnoreCase(name))
				{
				return type;
				}
			}

		return UNSPECIFIED_VARIABLE;
		}

	public static VariableType fromInternalName(String name)
		{
		for (VariableType type : VariableType.values())
			{
			if (type.toString().equalsIgnoreCase(name))
				{
				return type;
				}
			}

		return UNSPECIFIED_VARIABLE;
		}
	}
