package hms.model.met;

/**
 * Vapor pressure relations of moist air. Temperatures are in degrees Celsius unless named
 * otherwise.
 */
public final class Psychrometrics
{
	private Psychrometrics()
	{
	}

	/**
	 * Saturation vapor pressure over water in kPa (FAO-56 form). For example, 20 C gives about
	 * 2.338 kPa.
	 */
	public static double saturationVaporPressure(double temperature)
	{
		return 0.6108 * Math.exp(17.27 * temperature / (temperature + 237.3));
	}

	/**
	 * Slope of the saturation vapor pressure curve in kPa per degree C; coefficient is the
	 * constant of the relation (about 4098).
	 */
	public static double vaporPressureSlope(double temperature, double coefficient)
	{
		double t = temperature + 237.3;
		return coefficient * saturationVaporPressure(temperature) / (t * t);
	}

	/**
	 * Saturation vapor pressure in millibars over water or over ice and snow (Magnus form).
	 * For example, 0 C gives about 6.11 mb.
	 */
	public static double vaporPressure(double temperature, PhaseType phase)
	{
		if (phase == PhaseType.ICE_SNOW) {
			return 6.112 * Math.exp(22.46 * temperature / (temperature + 272.62));
		}
		return 6.112 * Math.exp(17.62 * temperature / (temperature + 243.12));
	}

	/** Degrees Fahrenheit to degrees Celsius. */
	public static double toCelsius(double fahrenheit)
	{
		return (fahrenheit - 32.0) * 5.0 / 9.0;
	}
}
