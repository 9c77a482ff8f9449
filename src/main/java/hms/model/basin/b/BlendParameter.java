/*
 * Describes the two shared blending parameters plus an undefined entry, each with a lookup key, a
 * message key for its label and a sort index; all of them report the unspecified blend as their
 * method.
 */
package hms.model.basin.b;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.Descriptor;
import hms.util.FileUtil;

public enum BlendParameter implements Descriptor
{
	MAX_TIME_SPAN("Blend Maximum Time Span", "BlendMaximumTimeSpanKey", 0),
	MISSING_ALLOWED("Blend Percent Missing Flow", "BlendPercentMissingKey", 1),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;
	
	private BlendParameter(String key, String displayStringKey, int order)
	{	
		_internalName = key;
		_displayStringKey = displayStringKey;
		_orderIndex = order;
		_noBlanksName = FileUtil.removeBlanks(key);
	}
	
	@Override
	public String getKey()
	{
		return _internalName;
	}
	
	@Override
	public int getIndex()
	{
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean includeTag)
	{
		String tag;
		if (includeTag)
		{
			// With the tag, a label reads as the localized blend method name, a dash, then the
			// parameter's own text.
			tag = Messages.getString("BlendMethodName") + " - ";
		}
		else
		{
			tag = "";
		}
		return tag.concat(Messages.getString(_displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit()
	{
		return BlendMethodType.UNSPECIFIED_BLEND;
	}
}
