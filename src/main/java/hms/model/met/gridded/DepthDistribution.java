package hms.model.met.gridded;

import hms.Messages;

/**
 * Uniform or variable depth choice for hypothetical storms, with a fixed internal name and a
 * localized label key.
 */
public enum DepthDistribution {

	UNIFORM_DEPTH	("Uniform Depth"	, "Hypothetical_Uniform_Yes"		),
	VARIABLE_DEPTH	("Variable Depth"	, "Hypothetical_Uniform_No"			),
	
	UNKNOWN			("Unknown Distribution"		,	"Hypothetical_Uniform_Unknown"	);
	
	private DepthDistribution(String internalName, 
	                          String labelKey) {

		this.internalName = internalName;
		this.displayKey = labelKey;

	}

	
	@Override
	public String toString() {

		return internalName;
		
	}

	public String getDisplayName() {
		
		return Messages.getString(displayKey);
		
	}

	/** The display text, as the editors' combo boxes show it. */
	public String getLabel() {
		return getDisplayName();
	}
	
	/**
	 * Look up enum value by display name, returning UNKNOWN if not found.
	 * @param name value to match.
	 * @return the first DepthDistribution whose display name matches "name". 
	 */
	public static DepthDistribution fromName(String name) {

		for(DepthDistribution type : values() ) {
			
			// Unlike SpatialPattern, only the localized display name is compared, so the internal
			// name "Uniform Depth" resolves only when it equals the localized text.
			if (type.getDisplayName().equalsIgnoreCase(name)) {
				
				return type;
				
			}
			
		}

		// A null or unmatched name yields UNKNOWN, never null.
		return UNKNOWN;
		
	}

	/**
	 * Internal name
	 * @label Distribution Name
	 */
	private final String internalName;
	
	/**
	 * @label Distribution Desc
	 */
	private final String displayKey;

}
