/*
 * Lists the initial-condition choices for a reservoir route and describes each through Descriptor,
 * with a key, a sort index and a localized label, all tied to the controlled-outflow method.
 */
package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum InitialConditionType implements Descriptor {
	/**
	 * The order index differs from declaration order: elevation 0, storage 1, outflow 2, and
	 * UNDEFINED uses -1 to stay outside that range.
	 */
	INITIAL_ELEVATION("Initial Elevation", "RouteInitialReservoirElevation", 0),
	INITIAL_OUTFLOW("Initial Outflow", "RouteInitialReservoirOutflow", 2),
	INITIAL_STORAGE("Initial Storage", "RouteInitialReservoirStorage", 1),
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;

	private int _orderIndex;

	InitialConditionType(String internalName, String displayStringKey, int index) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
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
	public String getLabel(boolean useColonAndSpace) {
		// With the flag set, the localized method name and " - " come first, as in "name -
		// condition"; without it, only the localized condition text is returned.
		return (useColonAndSpace ? Messages.getText("CO_Name") + " - " : "").concat(Messages.getText(_displayStringKey));
	}
	@Override
	public ModelMethod getUnit() {
		return RouteMethod.CONTROLLED_OUTFLOW;
	}
}
