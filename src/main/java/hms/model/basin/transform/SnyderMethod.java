package hms.model.basin.transform;

import hms.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Methods used for Snyder Unit Hydrograph ordinates.
 *
 */
public enum SnyderMethod {
	
	STANDARD			("Standard", 			"TSN_Method_Standard"), 
	FT_WORTH			("Ft Worth", 			"TSN_Method_FtWorth"),
	TULSA				("Tulsa", 				"TSN_Method_Tulsa");
	
	private final String name;
	private final String displayName;
	
	SnyderMethod(String name, String displayNameKey) {
		this.name = name;
		// This field stores a message key. getDisplayName resolves it, so the text follows the
		// current locale.
		this.displayName = displayNameKey;
	}
	
	/**
	 * Returns the method for a short name, or null if the name is unknown.
	 *  
	 */
	public static SnyderMethod fromName(String name) {
		return _nameMap.get(name);
	}
	
	/**
	 * Returns the short name
	 */
	public String toString() {
		return name;
	}
	
	public String getDisplayName() {
		return Messages.getMessage(displayName);
	}
	
	public String getQualifiedDisplayName() {
		return TransformMethod.SNYDER.getDisplayName() + " : "
				+ Messages.getMessage(displayName);
	}
	
	/**
	 * Returns the method with the given display name, or STANDARD if none matches.
	 */
	public static SnyderMethod fromDisplayName(String nameIn) {
		for (SnyderMethod methodNo : SnyderMethod.values()) {
			if (methodNo.getDisplayName().equalsIgnoreCase(nameIn))
				return methodNo;
		}
		return STANDARD;
	}
	
	// Returns the method with the given qualified display name, or STANDARD if none matches.
	public static SnyderMethod fromQualifiedName(String nameIn) {
		for (SnyderMethod methodNo : SnyderMethod.values()) {
			if (methodNo.getQualifiedDisplayName().equalsIgnoreCase(nameIn))
				return methodNo;
		}
		return STANDARD;
	}
	
	// Mapping from method short name to method
	private static final Map<String, SnyderMethod> _nameMap;
	
	static {
		_nameMap = new HashMap<String, SnyderMethod>(); 
		for (SnyderMethod methodNo : values()) {
			// toString returns the short name, so this map is keyed by the same strings that
			// fromName receives.
			_nameMap.put(methodNo.toString(), methodNo);	// toString returns short name 
		}
	}
}
