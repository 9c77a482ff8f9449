/*
 * Describes the single initial surface storage percent parameter of the gridded simple surface
 * method, plus an UNDEFINED entry with index -1, reporting its key, order index, owning method and
 * display label.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.util.FileUtil;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum SurfaceParameterUsdg implements Descriptor {

	// ENUM VALUES
	/**
	 * the initial surface storage percent.
	 */
	INITIAL_STORAGE("Initial Surface Storage Percent",
			"GridSurfInitialSurfaceStorageKey",
			0), 
	UNDEFINED("Undefined","UndefinedParameterKey",-1);

	private final String _internalName;
	private final String _noBlanksName;
	private final String _displayStringKey;
	private final int _orderIndex;

	SurfaceParameterUsdg(String name, String displayKey, int index) {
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
		// A true prefix yields the USDG_Name text, a hyphen, then the parameter text; false yields
		// the parameter text alone.
		String prefixString = prefix ? Messages.getText("USDG_Name") + " - " : "";
		return prefixString.concat(Messages.getText(_displayStringKey));
	}
}
