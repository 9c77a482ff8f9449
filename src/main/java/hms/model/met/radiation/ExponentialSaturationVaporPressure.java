/*
 * Computes saturation vapor pressure from air temperature as one exponential expression of
 * temperature, scaled by fixed constants.
 */
package hms.model.met.radiation;

public class ExponentialSaturationVaporPressure implements SaturationVaporPressure {

	@Override
	public double saturationVaporPressure(double airTemp) {
		return 2.7489 * Math.pow(10, 8) * Math.exp(-4278.63 / (airTemp + 242.792)) / 10;
	}

}
