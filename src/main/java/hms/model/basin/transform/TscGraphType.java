package hms.model.basin.transform;

import hms.Messages;

/**
 * Graph types of the SCS unit hydrograph transform. Each type carries its peak rate factor,
 * the peak flow of the unit graph relative to its volume and time to peak.
 */
public enum TscGraphType {

	STANDARD	("Standard",	"TSC_Type_Standard",	484),
	DELMARVA	("Delmarva",	"TSC_Type_Delmarva",	284),
	PRF100		("PRF 100",		"TSC_Type_100",			100),
	PRF150		("PRF 150",		"TSC_Type_150",			150),
	PRF200		("PRF 200",		"TSC_Type_200",			200),
	PRF250		("PRF 250",		"TSC_Type_250",			250),
	PRF300		("PRF 300",		"TSC_Type_300",			300),
	PRF350		("PRF 350",		"TSC_Type_350",			350),
	PRF400		("PRF 400",		"TSC_Type_400",			400),
	PRF450		("PRF 450",		"TSC_Type_450",			450),
	PRF500		("PRF 500",		"TSC_Type_500",			500),
	PRF550		("PRF 550",		"TSC_Type_550",			550),
	PRF600		("PRF 600",		"TSC_Type_600",			600);

	private final String name;
	private final String displayKey;
	private final int peakRateFactor;

	TscGraphType(String name, String displayKey, int peakRateFactor) {
		this.name = name;
		this.displayKey = displayKey;
		this.peakRateFactor = peakRateFactor;
	}

	/**
	 * Returns the short name, the text written to the basin file.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getDisplayName() {
		return Messages.getString(displayKey);
	}

	public int getPeakRateFactor() {
		return peakRateFactor;
	}

	/**
	 * Matches the short name or the display name, ignoring case. An unknown name gives STANDARD.
	 */
	public static TscGraphType fromName(String text) {
		for (TscGraphType type : values()) {
			if (type.name.equalsIgnoreCase(text) || type.getDisplayName().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return STANDARD;
	}
}
