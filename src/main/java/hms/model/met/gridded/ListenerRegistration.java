/*
 * Adds itself to a PatternMethod on construction; unregister removes it again.
 */
package hms.model.met.gridded;

public class ListenerRegistration {
	PatternMethod registry;

	public ListenerRegistration(PatternMethod registry) {
		this.registry = registry;
		this.registry.addListener(this);
	}

	public void unregister() {
		if (registry != null) {
			registry.removeListener(this);
		}
	}
}
