/*
 * Named on/off flag, held with the BasinCardApplier passed in at construction.
 */
package hms.model;

public class ModelOption {
	
	final BasinCardApplier owner;
	
	protected ModelOption(BasinCardApplier owner) {
		this.owner = owner;
	}
	
	public String name;
	public boolean enabled;

}
