/*
 * Lists the three Clark variants, each with a stored name and a message key for its localised
 * text. fromName looks the stored name up in a map built once from toString. fromDisplayName and
 * fromQualifiedDisplayName compare the localised text without regard to case, and both fall back
 * to SPECIFIED.
 */
package hms.model.basin.transform;

import java.util.HashMap;
import java.util.Map;

public enum ClarkMethodType
{
	SPECIFIED("Specified", "TCL_Method_Standard"),
	VARIABLE("Variable", "TCL_Method_Variable"),
	MARICOPA_COUNTY("Maricopa County", "TCL_Method_Maricopa");

	private final String name;

	private final String displayNameKey;

	/**
	 * Keyed by toString, i.e. the stored name such as "Maricopa County".
	 */
	private final static Map<String, ClarkMethodType> _nameMap;

	static
	{
		_nameMap = new HashMap<String, ClarkMethodType>();
		ClarkMethodType[] values = ClarkMethodType.values();
		for ( ClarkMethodType enumValue : values)
		{
			_nameMap.put( enumValue.toString(), enumValue);
		}
	}

	private ClarkMethodType( String name, String displayNameKey)
	{
		this.name = name;
		this.displayNameKey = displayNameKey;
	}

	/**
	 * The match is exact and case-sensitive, and an unknown name returns null rather than a
	 * default.
	 */
	public static ClarkMethodType fromName(String name)
	{
		return _nameMap.get( name);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public String getDisplayName()
	{
		return hms.Messages.getText(displayNameKey);
	}

	/** The display name, as the element tables name it. */
	public String getLabel()
	{
		return getDisplayName();
	}

	/** The display name, as the element tables name it. */
	public String getName()
	{
		return getDisplayName();
	}

	/**
	 * Prefixes the Clark transform method's display name and " : " to this type's localised text;
	 * fromQualifiedDisplayName matches against this form.
	 */
	public String getQualifiedDisplayName()
	{
		return TransformMethod.CLARK.getDisplayName() + " : " + hms.Messages.getText(displayNameKey);
	}

	public static ClarkMethodType fromDisplayName(String displayName)
	{
		ClarkMethodType[] values = ClarkMethodType.values();
		for ( ClarkMethodType type : values)
		{
			if ( type.getDisplayName().equalsIgnoreCase(displayName))
			{
				return type;
			}
		}
		// Unmatched or null text yields SPECIFIED rather than null.
		return SPECIFIED;
	}

	public static ClarkMethodType fromQualifiedDisplayName(String qualifiedDisplayName)
	{
		ClarkMethodType[] values = ClarkMethodType.values();
		for ( ClarkMethodType type : values)
		{
			if ( type.getQualifiedDisplayName().equalsIgnoreCase(qualifiedDisplayName))
			{
				return type;
			}
		}
		return SPECIFIED;
	}
}
