/*
 * Describes the lapse-rate parameters. The key is the internal name and the index gives the order,
 * with -1 for UNDEFINED. The label is the message for the display key, and includeShortName
 * prefixes it with the TI_Name message and a dash. getUnit returns null for both constants.
 */
package hms.model.met.temperature;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum LapseRateParameter implements Descriptor {
	LAPSE_RATE("Lapse Rate", "BandedTempIndexSnow_LapseRate", 0), 
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;

	private LapseRateParameter(String internalName, String displayStringKey, int orderIndex) { 
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex = orderIndex;
		// The internal name with its blanks removed, worked out once per constant.
		_noBlanksName = FileUtil.removeBlanks(internalName);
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
	public String getLabel(boolean includeShortName) {
		String result;
		if (includeShortName) {
			// Example: with includeShortName, the label reads as the TI_Name message, then " - ",
			// then the parameter's own message.
			result = Messages.getString("TI_Name") + " - ";
		} else {
			result = "";
		}
		return result.concat(Messages.getString(_displayStringKey));
	}

	@Override
	public ModelMethod getUnit() {
		return null;
	}

}
