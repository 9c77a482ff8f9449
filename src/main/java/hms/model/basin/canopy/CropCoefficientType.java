/*
 * Crop coefficient kinds, each with a name used for printing and parsing and a message key for
 * display text; UNSPECIFIED has an empty key.
 */
package hms.model.basin.canopy;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;

public enum CropCoefficientType implements ModelMethod {
	FIXED("Fixed", "CropCoeffFixed"),
	NONE("None", "CropCoeffNone"),
	TIME_SERIES("Time Series", "CropCoeffTimeSeries"),
	VARIABLE_GRID("Variable Grid", "CropCoeffVariableGrid"),
	UNSPECIFIED("Unspecified", "");

	private String _internalName;
	private String _displayStringKey;

	private CropCoefficientType(String name, String displayStringKey) {
		_internalName = name;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString() {
		return _internalName;
	}

	/**
	 * Matches names ignoring case, so "time series" gives TIME_SERIES; unmatched input, null
	 * included, gives UNSPECIFIED.
	 */
	public static CropCoefficientType fromName(String internalName) {
		CropCoefficientType[] foo = values();
		for (int i = 0; i < foo.length; ++i) {
			if (foo[i].toString().equalsIgnoreCase(internalName)) {
				return foo[i];
			}
		}
		return UNSPECIFIED;
	}

	@Override
	public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}

	@Override
	public MethodCategory getCategory(){
		return MethodCategory.CANOPY;
	}
}
