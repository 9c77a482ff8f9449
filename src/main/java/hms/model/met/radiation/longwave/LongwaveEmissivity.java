package hms.model.met.radiation.longwave;

import hms.model.met.Atmosphere;
import hms.model.met.radiation.AtmosphericEmissivity;
import hms.model.met.radiation.SaturationVaporPressure;

/**
 * Calculates long-wave radiation using the provided
 * {@link AtmosphericEmissivity atmospheric emissivity} and
 * {@link SaturationVaporPressure saturation vapor pressure}
 * calculation methods. Instances of this class are immutable, so they can be
 * reused across calculations once created.
 *
 * @see AtmosphericEmissivity
 * @see SaturationVaporPressure
 * @see LongwaveEmissivityBuilder
 */
public class LongwaveEmissivity
{
	private final AtmosphericEmissivity emissivityMethod;
	private final SaturationVaporPressure vaporPressureMethod;

	/**
	 * Instances should be created via the {@link #builder()}.
	 *
	 * @param builder The builder to use.
	 */
	LongwaveEmissivity(LongwaveEmissivityBuilder builder)
	{
		// Only the two references are taken, so later changes to the builder do not affect this
		// instance.
		this.emissivityMethod = builder.emissivityMethod;
		this.vaporPressureMethod = builder.vaporPressureMethod;
	}

	/**
	 * Returns a new {@link LongwaveEmissivityBuilder}.
	 *
	 * @return The new builder.
	 */
	public static LongwaveEmissivityBuilder builder()
	{
		return new LongwaveEmissivityBuilder();
	}

	/**
	 * Calculates the longwave radiation using the given air temperature and
	 * humidity. The air temperature is converted to degrees K for this
	 * calculation.
	 *
	 * @param airTemperature The air temperature in degrees Celsius
	 * @param humidity The dew point humidity
	 * @return The long-wave radiation.
	 */
	double computeLongwave(double airTemperature, double humidity)
	{
		// Saturation vapor pressure is taken from the temperature in degrees Celsius, before the
		// Kelvin conversion below.
		double vaporPressure = vaporPressureMethod.saturationVaporPressure(airTemperature);
		double emissivity = emissivityMethod.emissivity(humidity, vaporPressure);
		double boltzmannConstant = 5.6703728287e-8;
		// The result is ten times emissivity times sigma times T^4. For example, emissivity 0.8 at
		// 273.15 K gives about 0.8 x 315.7 = 252.5, then 2525 after the factor of 10.
		double boltzmannCoefficient = 10.0 * emissivity * boltzmannConstant;
		double airTemperatureK = Atmosphere.toKelvin(airTemperature);
		return boltzmannCoefficient * Math.pow(airTemperatureK, 4.0);
	}
}
