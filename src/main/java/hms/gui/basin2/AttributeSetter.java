/*
 * Declares a callback that receives a property name with its string value, and reports the
 * element's BasinInfo id.
 */
package hms.gui.basin2;

import hms.model.basin.definition.BasinInfo;

/**
 * Callback for editable properties
 * 
 */
public interface AttributeSetter {
	public void setAttribute(String name, String value);

	public BasinInfo getId();
}
