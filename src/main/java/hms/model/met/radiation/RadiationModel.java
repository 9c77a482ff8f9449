/*
 * Lists the selectable radiation model choices, each pairing an internal label with a message key
 * for its localized display name. Strings are converted back to constants, falling back to
 * UNDEFINED.
 */
package hms.model.met.radiation;

import hms.Messages;
import hms.model.Choice;

public enum RadiationModel implements Choice {
	FAO56("FAO56","FAO56_ID"),
	HANDBOOK_OF_HYDROLOGY("HandbookHydrology","HandbookHydrology_ID"),
	UNDEFINED("Undefined", "Undefined_ID");	

	private final String name;
	/**
	 * Key passed to Messages.getText; getDisplayName returns the looked-up text, not the key.
	 */
	private final String displayId;
	
	RadiationModel(String name, String displayId) {
		this.name = name;
		this.displayId = displayId;
	}
	
	public String displayName() {
		return getDisplayName();
	}

	public String getDisplayName() {
		return Messages.getText(displayId);
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public boolean isActive() {
		// UNDEFINED is the only inactive constant.
		return this != UNDEFINED;
	}
	
	
	/**
	 * Return UNDEFINED MODEL for invalid name. 
	 */
	public static RadiationModel fromInternalString(String str) {
		// Case-insensitive match on the internal label; null or unknown input yields UNDEFINED.
		for (RadiationModel r : values())
			if (r.getLabel().equalsIgnoreCase(str))
				return r;
		return UNDEFINED;
	}
	
	/**
	 * Return UNDEFINED MODEL for invalid name. 
	 */
	public static RadiationModel fromDisplayID(String str) {
		// Compares against the localized text from getDisplayName, not the key, so the result
		// depends on the current message set.
		for (RadiationModel r : values())
			if (r.getDisplayName().equalsIgnoreCase(str))
				return r;
		return UNDEFINED;
	}


}
