/*
 * Names the choices for when a save happens, each with a display name that parse matches without
 * regard to case.
 */
package hms.model.project;

public enum SaveTiming {
	AT_END_TIME("At End Time",""),
	AT_FORECAST_TIME("At Forecast Time",""),
	AT_SPECIFIED_TIME("At Specified Time",""),
	NONE("None",""),
	UNSPECIFIED("Unspecified","");
	
	private String _internalName;
	private String _displayStringKey;
	
	private SaveTiming(String internalName, String displayStringKey) {
		_internalName = internalName;
		_displayStringKey = displayStringKey;
	}
	
	public String toString() {
		return _internalName;
	};
	
	/**
	 * Text that matches no name, null included, falls back to UNSPECIFIED.
	 */
	public static SaveTiming parse(String s) {
		SaveTiming[] values = SaveTiming.values();
		for (int i=0; i<values.length; i++) {
			if (values[i].toString().equalsIgnoreCase(s))
				return values[i];
		}
		return UNSPECIFIED;
	}
}
