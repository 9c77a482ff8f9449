/*
 * Lists grain size types, each with an index, a name that toString returns and a localization key.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum GrainType { 
	CLAY(0, "Clay", "GrainType_Clay"),	SILT(1, "Silt", "GrainType_Silt"), 
	SAND(2, "Sand", "GrainType_Sand"), GRAVEL(3, "Gravel", "GrainType_Gravel"), 
	COBBLE(4, "Cobble", "GrainType_Cobble"), BOULDER(5, "Boulder", "GrainType_Boulder"), 
	UNSPECIFIED(6, "Unspecified", "");

	private String _name;
	private String _displayID;
	private int _index;

	private GrainType(final int index, final String name, final String displayID) {
		_index = index;
		_name = name;
		_displayID = displayID;
	}

	public String toString() {
		return _name;
	}	

	/**
	 * Matches the name ignoring case; a null or unknown name gives UNSPECIFIED.
	 */
	public static GrainType fromName(String name) {
		GrainType[] values = GrainType.values();
		
		for (int i = 0; i < values.length; i++) {
			if (values[i]._name.equalsIgnoreCase(name)) {
				return values[i];
			}
		}
		
		return UNSPECIFIED;
	}

	/**
	 * Each _index equals its declaration position, so fromIndex(2) is SAND, while 6 and any index
	 * outside 0 to 6, such as 9, give UNSPECIFIED.
	 */
	public static GrainType fromIndex(int index) {
		GrainType[] values = GrainType.values();
		
		for (int i = 0; i < values.length; i++) {
			if (values[i]._index == index) {
				return values[i];
			}
		}
		
		return UNSPECIFIED;
	}
	
	public String localizedDisplayName() {
		return Messages.getString(_displayID);
	}
	
	public int getIndex() { return _index; }
}
