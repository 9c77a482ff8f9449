/*
 * Declares a single check, isValid, answered by implementing classes.
 */
package hms.gui;

public interface Validatable {
	public boolean isValid();
}
