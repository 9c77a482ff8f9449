/*
 * Describes the initial surface storage percent parameter that GriddedSimpleSurface keys its
 * parameter handling on, plus an UNDEFINED fallback with index -1. Labels are looked up through
 * Messages, and fromName maps free-form text back to an entry.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum SurfaceParameterUsg implements Descriptor {

	// ENUM VALUES
	/**
	 * the initial surface storage percent.
	 */
	INITIAL_STORAGE("Initial Surface Storage Percent",
	                "GridSurfInitialSurfaceStorageKey", 0),
			UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	private int _orderIndex;

	SurfaceParameterUsg(String name, String displayKey, int index) {
		_internalName = name;
		_displayStringKey = displayKey;
		_orderIndex = index;
		_noBlanksName = FileUtil.removeSpaces(name);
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
	public ModelMethod getUnit() {
		return SurfaceMethod.GRIDDED_SIMPLE;
	}

	@Override
	public String getLabel(boolean prefix) {
		String prefixString = prefix ? Messages.getText("USG_Name") + " - " : "";
		return prefixString.concat(Messages.getText(_displayStringKey));
	}

	/**
	 * Tests each entry in declaration order, case-insensitively, against its internal name, its
	 * no-blanks name and both label forms; "initial surface storage percent" therefore gives
	 * INITIAL_STORAGE.
	 */
	public static SurfaceParameterUsg fromName(String name) {
		for (SurfaceParameterUsg e : SurfaceParameterUsg.values()) {
			if (e._internalName.equalsIgnoreCase(name) ||
					e._noBlanksName.equalsIgnoreCase(name) ||
					e.getLabel(false).equalsIgnoreCase(name) ||
					e.getLabel(true).equalsIgnoreCase(name)) {
				return e;
			}
		}
		// Text matching nothing, such as "Depth", gives UNDEFINED instead of null.
		return SurfaceParameterUsg.UNDEFINED;
	}
}
