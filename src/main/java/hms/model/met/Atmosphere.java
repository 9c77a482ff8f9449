package hms.model.met;

/**
 * Air temperature, humidity and pressure relations. Temperatures are in degrees Celsius unless
 * named otherwise.
 */
public final class Atmosphere
{
	/** Gravity (m/s2) over the gas constant of dry air (J/kg/K). */
	private static final double G_OVER_R = 9.80665 / 287.05;

	private Atmosphere()
	{
	}

	public static double toKelvin(double celsius)
	{
		return celsius + 273.15;
	}

	public static double toCelsius(double kelvin)
	{
		return kelvin - 273.15;
	}

	/**
	 * Relative humidity in percent from the air temperature and dew point. A dew point equal to
	 * the air temperature gives 100. The pressure does not enter the ratio.
	 */
	public static double humidityFromDewPoint(double airTemperature, double dewPoint, double pressure, PhaseType phase)
	{
		return 100.0 * Psychrometrics.vaporPressure(dewPoint, phase)
				/ Psychrometrics.vaporPressure(airTemperature, phase);
	}

	/**
	 * Moves a pressure read at the gage elevation to the element elevation through an atmosphere
	 * whose temperature changes by lapseRate (degrees per unit of elevation) with height;
	 * temperature is the air temperature at the element.
	 */
	public static double adjustPressure(double pressure, double gageElevation, double elevation,
			double temperature, double lapseRate)
	{
		double elementK = toKelvin(temperature);
		double gageK = elementK - lapseRate * (elevation - gageElevation);
		return pressure * Math.pow(elementK / gageK, -G_OVER_R / lapseRate);
	}

	/**
	 * Vapor pressure in kPa from the air temperature and relative humidity (percent): the
	 * saturation pressure at the air temperature times the humidity ratio. The pressure and phase
	 * do not enter.
	 */
	public static double computeVaporPressure(double airTemperature, double pressure, double relativeHumidity, PhaseType phase)
	{
		return relativeHumidity / 100.0 * Psychrometrics.saturationVaporPressure(airTemperature);
	}

	/**
	 * Relative humidity in percent of a vapor pressure (kPa) at the air temperature.
	 * The pressure and phase do not enter.
	 */
	public static double computeRelativeHumidity(double airTemperature, double pressure, double vaporPressure, PhaseType phase)
	{
		return 100.0 * vaporPressure / Psychrometrics.saturationVaporPressure(airTemperature);
	}
}
