/*
 * Names the surface methods a subbasin can use and maps them to the names in input files and the
 * text shown to users. Each constant holds the name that toString returns and fromString matches,
 * a message key for its display text, and an order index separate from the declaration order.
 * UNSPECIFIED is what the name lookups return when nothing matches, and ComponentSource starts its
 * method setting from it. The static create and getDisplayKey switch over the constants to reach
 * parameter factories and display text.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Vector;

public enum SurfaceMethod implements ModelMethod
{
	NONE("None", "UNN_Name", 0),
	DYNAMIC("Dynamic", "USD_Name", 3),
	GRIDDED_DYNAMIC("Gridded Dynamic", "USDG_Name", 4),
	GRIDDED_SIMPLE("Gridded Simple", "USG_Name", 2),
	SIMPLE("Simple", "USM_Name", 1),
	UNSPECIFIED("Unspecified", "", -1);

	/**
	 * The name that toString returns and that fromString matches, ignoring case.
	 */
	private String _internalName;
	private String _displayStringKey;	// for Messages lookup
	private int _orderIndex;

	SurfaceMethod(String value, String displayKey, int order)
    {
    	_internalName = value;
    	_displayStringKey = displayKey;
    	_orderIndex = order;
    }
    
    @Override
	public String toString()
	{
		return _internalName;
	}

	/**
	 * Tries each constant's name, ignoring case, then the two older names; anything else,
	 * including null, gives UNSPECIFIED.
	 */
	public static SurfaceMethod fromString(String value)
	{
		SurfaceMethod[] methodValues = SurfaceMethod.values();
		for (int i = 0; i < methodValues.length; i++)
		{
			if (methodValues[i].toString().equalsIgnoreCase(value))
				return methodValues[i];
		}
		// legacy names
		if ("SMA".equalsIgnoreCase(value))
			return SurfaceMethod.SIMPLE;
		if ("Gridded SMA".equalsIgnoreCase(value))
			return SurfaceMethod.GRIDDED_SIMPLE;
		return UNSPECIFIED;
	}	

	/**
	 * Only return a UNSPECIFIED if the name is not found, 
	 * return NONE for a null method name instead 
	 */
	public static SurfaceMethod fromDisplayName(String method)
	{
		// A null name counts as no surface; only a name that matches no display text gives
		// UNSPECIFIED.
		if (method == null)
			return SurfaceMethod.NONE;

		SurfaceMethod[] methodValues = SurfaceMethod.values();
		for (SurfaceMethod surfaceMethod : methodValues)
		{
			if (surfaceMethod.getDisplayName().equalsIgnoreCase(method))
			{
				return surfaceMethod;
			}
		}
		return SurfaceMethod.UNSPECIFIED;
	}

	@Override
	public String getDisplayName()
	{
		return Messages.getText( _displayStringKey );
	}
	
	/**
	 * The index differs from declaration order: GRIDDED_SIMPLE is declared fourth but has 2, and
	 * UNSPECIFIED has -1.
	 */
	public static int getOrderIndex(SurfaceMethod method)
	{
		return method._orderIndex;
	}

	public static Vector<String> getDisplayNames()
    {
		
        Vector<String> result = new Vector<>(SurfaceMethod.values().length);
        // NONE and UNSPECIFIED are left out here, so the sort covers only the real methods; NONE
        // is then put first.
        EnumSet<SurfaceMethod> availableMethods =
        	EnumSet.complementOf(EnumSet.of(SurfaceMethod.NONE, SurfaceMethod.UNSPECIFIED));
        for (SurfaceMethod method : availableMethods)
        {
        	result.add(method.getDisplayName());
        }        
        if (!ProjectDataRegistry.isLoaded())
		{ 
        } 
        Collections.sort(result, DataUtil.getCollator());
        result.add(0, NONE.getDisplayName());
        return result;
    }

	@Override
	public MethodCategory getCategory()
	{
		return MethodCategory.SURFACE;
	}
    
    public static Parameter<?> create(SurfaceMethod method, String name, int number)
    {
    	Parameter<?> result = null;
    	// NONE gives null, and UNSPECIFIED falls to the default and throws.
    	switch (method)
    	{
    	case NONE:
    		result = null;
    		break;
    	case SIMPLE:
    		result = StorageBase.findParameter(name, number);
    		break;
    	case GRIDDED_SIMPLE:
    		result = GriddedSimpleSurface.createParam(name, number);
    		break;
    	case DYNAMIC:
    		result = SubbasinElement.createParameter(name, number);
    		break;
    	case GRIDDED_DYNAMIC:
			result = GriddedDynamicSurface.createParam(name, number );
    		break;
		default:
			throw new IllegalArgumentException("method = " + method.toString());
    	}
    	return result;
    }

	public static String getDisplayKey(SurfaceMethod method)
    {
    	String result = "";
    	// Only the two simple methods have text here; every other method gives an empty string.
    	switch (method)
    	{
    	case SIMPLE:
    		result = Messages.getText("USM_Name");
    		break;
    	case GRIDDED_SIMPLE:
    		result = Messages.getText("USG_Name");
    		break;
		default:
			break;
    	}
    	return result;
    }

	public static SurfaceMethod fromName(String value)
	{
		return fromString(value);
	}

	public static Parameter<?> createParameter(SurfaceMethod method, String name, int number)
	{
		return create(method, name, number);
	}

	public static String getDescription(SurfaceMethod method)
	{
		return getDisplayKey(method);
	}
}
