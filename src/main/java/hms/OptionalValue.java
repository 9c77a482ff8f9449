package hms;

/**
 * A number that may be switched off, such as the value of a graph's marker line: the value
 * counts only while it is enabled.
 */
public class OptionalValue {

	private final boolean enabled;
	private final double value;

	public OptionalValue(boolean enabled, double value) {
		this.enabled = enabled;
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public double getValue() {
		return value;
	}
}
