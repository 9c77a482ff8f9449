/*
 * Two sort orders whose toString is a localized label, read once when the enum is initialized.
 */
package hms.gui;

import hms.Messages;

public enum SortOrder {
	
	HYDROLOGIC(Messages.getString("Global_Sort_Hydrologic")),
	ALPHABETIC(Messages.getString("Global_Sort_Alphabetic"));
	
	private final String label;
	
	SortOrder(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
