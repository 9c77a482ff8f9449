/*
 * Describes the initial-condition choices for routing, each constant carrying an internal name, a
 * message key for its label and an order index. The blank-free name is computed once in the
 * constructor through FileUtil.removeBlanks. fromNoBlanksName compares against it ignoring case
 * and falls back to UNDEFINED, so a lookup never returns null.
 */
package hms.model.basin.routing;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.model.basin.RouteMethod;
import hms.util.FileUtil;

/**
 * Initial condition types
 */
public enum InitialConditionType implements Descriptor
	{
	INITIAL_OUTFLOW("Initial Outflow", "", 0),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;
	
	private InitialConditionType(String name, String displayString, int orderIndex)
		{
		_internalName = name;
		_displayStringKey = displayString;
		_orderIndex = orderIndex;
		_noBlanksName = FileUtil.removeBlanks(name);
		}
	
	public String getKey()
		{
		return _internalName;
		}
	
	public String getNoBlanksName()
		{
		return _noBlanksName;
		}
	
	public int getIndex()
		{
		return _orderIndex;
		}
	
	public String getLabel(boolean bLong)
    	{
    	// The long label puts the unit's display name and a dash before the localized text. The
    	// short label is the localized text alone.
    	return (bLong ? getUnit().getDisplayName() + " - " : "").concat(Messages.getString(_displayStringKey));
    	}
	
	public ModelMethod getUnit()
		{
		return RouteMethod.SECTIONED_CONTINUITY;
		}
	
	public static InitialConditionType fromNoBlanksName(String name)
		{
		for (InitialConditionType type : values())
			{			
			if(type.getNoBlanksName().equalsIgnoreCase(name))
				return type;
			}
		
		return UNDEFINED;
		}
	}
