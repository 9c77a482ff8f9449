package hms.model.met.temperature;

/**
 * An entry attached to a temperature component.
 */
public class ListEntry {
	/**
	 * The parent component of this entry.
	 */
	private TemperatureComponent owner;

	/**
	 * Clears the owner after removal, so a second call does nothing.
	 */
	public void detach() {
		if (owner != null) {
			owner.removeEntry(this);
			owner = null;
		}

	};
}
