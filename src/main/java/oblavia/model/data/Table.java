package oblavia.model.data;

/**
 * Stations along the barrel at which the water surface profile is computed, and the controlling elevation.
 */
public class Table {

	public double[] stations = new double[16];
	public double tolerance;
}
