/*
 * Lists the kinds of spatial parameter; THRESHOLD is the kind BasinExtent gives its threshold
 * setting. Each constant carries a key, a message key for its label and an order index, with
 * UNDEFINED using -1. getLabel looks its text up through Messages, and getUnit gives
 * DefaultMethod.UNDEFINED for every constant.
 */
package hms.model.basin.layer;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.DefaultMethod;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum SpatialType implements Descriptor {
	THRESHOLD("Threshold", "SpatialType_Threshold", 0), UNDEFINED("Undefined", "Undefined", -1);
	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	private SpatialType(String internalName, String displayString, int index) {
		_internalName = internalName;
		_displayStringKey = displayString;
		_orderIndex = index;
		_noBlanksName = FileUtil.removeSpaces(internalName);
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
	public String getLabel(boolean verbose) {
		String label = (verbose ? "" : "");
		return label.concat(Messages.getText(_displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit() {
		return DefaultMethod.UNDEFINED;
	}
}
