package hms;

/**
 * A parameter's label with the bounds a slider moves the parameter between; without bounds the
 * slider is a plain label.
 */
public class Slider {
	private final String label;
	private final ParameterBounds bounds;

	public Slider(String label) {
		this(label, null);
	}

	public Slider(String label, ParameterBounds bounds) {
		this.label = label;
		this.bounds = bounds;
	}
}
