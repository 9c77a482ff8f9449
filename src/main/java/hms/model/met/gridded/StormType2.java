/*
 * Lists the frequency storm types, each with a fixed name for matching and a display key.
 */
package hms.model.met.gridded;

public enum StormType2 {
	HYDRO_35_TP_40_49(
		"Hydro-35/TP-40/TP-49" ,
		"FrequencyStormType_HYDRO_35_TP_40_49"),
	TP_40_49_ATLAS_2(
		"TP-40/TP-49/ATLAS 2",
		"FrequencyStormType_TP_40_49_ATLAS_2"),
	ATLAS_14(
		"ATLAS 14",
		"FrequencyStormType_ATLAS_14"),
	UNDEFINED(
		"Undefined",
		"FrequencyStormType_UNDEFINED");

	private String _string;
	private String _displayStringKey;
	
	private StormType2(String name, String displayStringKey) {
		_string = name;
		_displayStringKey = displayStringKey;
	}

	@Override
	public String toString() {
		return _string;
	}

	/**
	 * Matches fixed names ignoring case; no match or a null value gives UNDEFINED.
	 */
	public static StormType2 fromName(String value) {
		StormType2[] options = StormType2.values();
		for (int i=0; i<options.length; i++) {
			if (options[i]._string.equalsIgnoreCase(value)) {
				return options[i];
			}
		}
		return UNDEFINED;
	}
}
