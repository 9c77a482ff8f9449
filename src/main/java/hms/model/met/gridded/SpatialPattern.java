package hms.model.met.gridded;

import hms.Messages;

/**
 * Enumeration of the spatial patterns allowed for Hypothetical Storms.
 */

public enum SpatialPattern {

	PATTERN_GRID (	"Pattern Grid", 
					"Hypothetical_SpatialPattern_PatternGrid" ),
					
	PRECIP_FREQUENCY_GRID (	
					"Precip-Frequency", 
					"Hypothetical_SpatialPattern_PrecipFreqGrid" ),
					
	UNKNOWN (		"Unknown Pattern", 
					"Hypothetical_SpatialPattern_Unknown" );

	private SpatialPattern(String internalName, 
	                       String labelKey) {

		this.internalName = internalName;
		this.displayKey = labelKey;

	}

	
	@Override
	public String toString() {

		return internalName;
		
	}
	
	/**
	 * Make pretty name for UI.
	 */
	public String getDisplayName() {
		
		// The display name is looked up from a message key, so it follows the current locale while
		// toString stays fixed.
		return Messages.getString(displayKey);
		
	}
	
	
	/**
	 * Look up enum value by name, returning UNKNOWN if not found.
	 * @param name value to match.
	 * @return the first SpatialPattern name that matches "name". 
	 */
	/** The pattern whose display name (or internal name) matches, as fromName finds it. */
	public static SpatialPattern fromDisplayName(String name) {
		return fromName(name);
	}

	public static SpatialPattern fromName(String name) {

		// Matches either the fixed internal name or the localized display name, ignoring case, so
		// both saved text and UI text resolve. The first match in declaration order wins.
		for(SpatialPattern type : values() ) {
			
			if ( (type.toString().equalsIgnoreCase(name)) ||
			     (type.getDisplayName().equalsIgnoreCase(name)) ) {
				
				return type;
				
			}
			
		}

		// A null or unmatched name yields UNKNOWN, never null.
		return UNKNOWN;
		
	}
	
	/**
	 * Non-localized name
	 * @label Pattern Name
	 */
	private final String internalName;
	
	/**
	 * @label Pattern Desc
	 */
	private final String displayKey;
	
}
