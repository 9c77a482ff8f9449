/*
 * Public key and value pair tied to the BasinCardApplier given at construction.
 */
package hms.model;

public class ModelLabel {
	
	final BasinCardApplier owner;
	
	protected ModelLabel(BasinCardApplier owner) {
		this.owner = owner;
	}

	public String key;
	public String value;
}
