/*
 * Lists how distance and time steps are set for routing elements, each constant pairing an
 * internal name with a message key for its display text. Two lookups map text back to a constant,
 * one by localized display string and one by internal name. Both ignore case and return
 * UNSPECIFIED when nothing matches.
 */
package hms.model.basin.routing;

import hms.Messages;

/**
 *A method for defining the space time parameters for routing elements
 */
public enum SpaceTimeMethod
	{
	AUTO_DX_DT("Automatic DX and DT", "HMC_SpaceTime_AutoDX_AutoDT"),
	SPEC_DX_AUTO_DT("Specified DX, Automatic DT", "HMC_SpaceTime_SpecDX_AutoDT"),
	SPEC_DX_DT("Specified DX and DT", "HMC_SpaceTime_SpecDX_SpecDT"),
	UNSPECIFIED("Unspecified", "UndefinedParameterKey");
	
	private String _internalName;
	private String _displayStringKey;
	
	private SpaceTimeMethod(String name, String displayString)
		{
		_internalName = name;
		_displayStringKey = displayString;
		}
	
	public String toString()
		{
		return _internalName;
		}
	
	public String getDisplayString()
		{
		return Messages.getString(_displayStringKey);
		}
	
	public static SpaceTimeMethod fromDisplayString(String name)
		{
		
		for (SpaceTimeMethod type : SpaceTimeMethod.values())
			{			
			// The display text is fetched through Messages on each comparison, so a match depends
			// on the loaded message strings.
			if(type.getDisplayString().equalsIgnoreCase(name))
				return type;
			}
		
		return UNSPECIFIED;
		}
	
	public static SpaceTimeMethod fromInternalName(String name)
		{
		for (SpaceTimeMethod type : SpaceTimeMethod.values())
			{			
			if(type.toString().equalsIgnoreCase(name))
				return type;
			}
		
		return UNSPECIFIED;
		}
	}
