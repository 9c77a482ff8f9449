/*
 * Registers itself with a depth-area method when built and unregisters on detach, which acts once
 * because it clears the reference.
 */
package hms.model.met.gridded;

public class UnitType {

	DepthAreaMethod method;
	
	public UnitType(DepthAreaMethod method) {
		this.method = method;
		this.method.addListener(this);
	}
	
	public void detach() {
		if (method != null) {
			method.removeListener(this);
			method = null;
		}
	}
}
