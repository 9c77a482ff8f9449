/*
 * Describes the parameters of the linear taper blend: the two shared blending settings, the taper
 * duration and an undefined entry, each with a lookup key, a label message key and a sort index.
 */
package hms.model.basin.b;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum LinearTaperParameter implements Descriptor {
	/**
	 * The order indices put the taper duration first, ahead of the time span and the missing
	 * percent.
	 */
	MAX_TIME_SPAN("Blend Maximum Time Span", "LTBlendMaximumTimeSpanKey", 1),
	MISSING_ALLOWED("Blend Percent Missing Flow", "LTBlendPercentMissingKey", 2),
	// TAPER_DURATION is specific to LINEAR_TAPER:
	TAPER_DURATION("Blend Taper Duration", "LTBlendTaperDurationKey", 0),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);
	
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;
	
	private LinearTaperParameter(String key, String displayStringKey, int order) {	
		_internalName = key;
		_displayStringKey = displayStringKey;
		_orderIndex = order;
		_noBlanksName = FileUtil.removeBlanks(key);
	}
	
	@Override
	public String getKey() {
		return _internalName;
	}
	
	@Override
	public int getIndex() {
		return _orderIndex;
	}

	@Override
	public String getLabel(boolean includeTag) {
		String tag;
		// The tag uses the linear taper method's own localized name.
		if (includeTag)
			tag = Messages.getString("LTMethodName") + " - ";
		else
			tag = "";

		return tag.concat(Messages.getString(_displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit() {
		return BlendMethodType.LINEAR_TAPER_BLEND;
	}
}
