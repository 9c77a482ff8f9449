/*
 * A selectable option exposing a display label and an active flag.
 */
package hms.model;

public interface Choice {

	String getLabel();
	
	boolean isActive();
	
}
