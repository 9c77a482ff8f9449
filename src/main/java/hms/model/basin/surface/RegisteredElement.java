/*
 * Registers with its owner on construction; detach unregisters once, and later calls do nothing.
 */
package hms.model.basin.surface;

public class RegisteredElement {
	
	private InfiltrationBase owner;
	
	public RegisteredElement(InfiltrationBase owner) {
		this.owner = owner;
		this.owner.addListener(this);
	}
	
	public void detach() {
		if (owner != null) {
			owner.removeListener(this);
			owner = null;
		}
	}
}
