/*
 * Supplies a single UNDEFINED model method whose internal name, localized display name and
 * category all mark the undefined case.
 */
package hms.model;

import hms.Messages;

/**
 * Method type that only holds UNDEFINED.
 *
 */
public enum DefaultMethod implements ModelMethod {
	UNDEFINED("Undefined", "UndefinedMethodKey");
	
	private String _internalName;
	private String _displayStringKey;

	DefaultMethod(String name, String displayStringKey) {
		_internalName = name;
		_displayStringKey = displayStringKey;
		return;
	}
	
	@Override
	public String getDisplayName() {
		// Looks the display key up in the message bundle rather than returning the internal name.
		return Messages.getString(_displayStringKey);
	}

	@Override
	public String toString() {
		return _internalName;
	}


	@Override
	public MethodCategory getCategory() {
		return MethodCategory.UNDEFINED;
	}
	

}
