package hms.model.met.radiation.shortwave;

/**
 * Stub for the {@link ReducedSolarConstantComponent}.
 */
public class ReducedSolarConstantStub extends ShortwaveStub {

	/**
	 * Constructor
	 * @param component
	 */
	public ReducedSolarConstantStub(ReducedSolarConstantComponent component) {
		// Adds no behaviour; everything comes from ShortwaveStub.
		super(component);
	}

}
