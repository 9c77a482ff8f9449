package sediment;

/**
 * Properties of clear water as functions of temperature.
 */
public class WaterProperties {
	/**
	 * Kinematic viscosity of water, m2/s, at temperatureC degrees Celsius.
	 */
	public static double viscosity(double temperatureC) {
		return 1.79e-6 / (1.0 + 0.0337 * temperatureC + 0.000221 * temperatureC * temperatureC);
	}
}
