/*
 * Label with a visibility flag, held with its BasinCardApplier passed in at construction.
 */
package hms.model;

public class ModelSetting {

	final BasinCardApplier owner;
	
	protected ModelSetting(BasinCardApplier owner) {
		this.owner = owner;
	}
	
	public String label;
	public boolean visible;
}
