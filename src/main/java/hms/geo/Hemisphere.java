/*
 * Lists hemispheres, each with an internal name, a message key for its localized display name, and
 * an index; toString gives the internal name.
 */
package hms.geo;

import hms.Messages;

public enum Hemisphere {
	NORTHERN("Northern", "Hemisphere_North", 1), SOUTHERN("Southern",
			"Hemisphere_South", 2), WESTERN("Western", "Hemisphere_West", 3), EASTERN(
			"Eastern", "Hemisphere_East", 4), UNKNOWN(
			"Unknown", "", -1);

	private String _internalName;
	private String _displayStringKey;
	private int _orderIndex;

	Hemisphere(String internalName, String displayStringKey, int orderIndex) {
		this._internalName = internalName;
		this._displayStringKey = displayStringKey;
		this._orderIndex = orderIndex;
	}

	public String getDisplayName() {
		return Messages.getText(this._displayStringKey);
	}

	/**
	 * Compares the localized names case-insensitively in declaration order and returns UNKNOWN
	 * when nothing matches.
	 */
	public static Hemisphere fromDisplayName(String displayName) {
		Hemisphere[] hemispheres = Hemisphere.values();
		for (int i = 0; i < hemispheres.length; i++) {
			if (hemispheres[i].getDisplayName().equalsIgnoreCase(displayName)) {
				return hemispheres[i];
			}
		}
		return Hemisphere.UNKNOWN;
	}

	@Override
	public String toString() {
		return this._internalName;
	}

}
