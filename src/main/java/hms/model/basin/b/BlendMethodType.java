/*
 * Enumerates the blending methods, each with a name used for lookup and text output and a message
 * key for its display name; every member reports the blending category, and fromName maps stored
 * text back to a member.
 */
package hms.model.basin.b;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;

public enum BlendMethodType implements ModelMethod {

	UNSPECIFIED_BLEND("Unspecified", ""),
	NO_BLEND("None", "NoBlendKey"),
	STEP_BLEND("Step", "StepBlendKey"),
	LINEAR_TAPER_BLEND("Linear Taper", "LinearTaperBlendKey"); 

	private String _internalName;
	private String _displayStringKey;
	
	BlendMethodType(String internalName, String displayStringKey)
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString()
	{
		return _internalName;
	}
	
	public static BlendMethodType fromName(String name)
	{
		BlendMethodType[] values = values();
		for (int i=0; i<values.length; ++i)
		{
			// Matching ignores case and compares against the internal name; a null or unknown name
			// falls through to UNSPECIFIED_BLEND rather than throwing.
			if (values[i].toString().equalsIgnoreCase(name))
				return values[i];
		}
		return UNSPECIFIED_BLEND;
	}
	
	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.BLENDING;
	}
	
	public static Parameter<?> createParameter(BlendMethodType methodType, String name, int coordinates)
	{
	    return null;
	}
	
	@Override
	public String getDisplayName() 
	{
		return Messages.getString(_displayStringKey);
	}



}
