package hms.model.met;

/**
 * Bulk aerodynamic sensible and latent heat fluxes over a snow or water surface. Each reading
 * comes as a DoubleRange of (value, height above the surface in m): air temperature in degrees C,
 * air pressure in kPa, wind speed in m/s and relative humidity in percent. The transfer
 * coefficients follow the neutral log wind profile over the surface roughness, corrected for
 * stability by the bulk Richardson number.
 */
public final class EnergyFluxCalculator
{
	private static final double VON_KARMAN = 0.41;
	/** Roughness length of a snow surface, m. */
	private static final double ROUGHNESS = 0.001;
	private static final double GRAVITY = 9.81;
	/** Gas constant of dry air, J/kg/K, and specific heat of air, J/kg/K. */
	private static final double GAS_CONSTANT = 287.05;
	private static final double SPECIFIC_HEAT = 1005.0;
	/** Latent heat of sublimation and of vaporization, J/kg; density of water, kg/m3. */
	private static final double SUBLIMATION_HEAT = 2.834E6;
	private static final double VAPORIZATION_HEAT = 2.501E6;
	private static final double WATER_DENSITY = 999.87;

	private EnergyFluxCalculator()
	{
	}

	/**
	 * Fluxes from a surface at surfaceTemperature (degrees C), saturated over the given phase, to
	 * the air. The pressure height is not used: pressure hardly changes over a few metres.
	 */
	public static MetFluxes computeFluxes(double surfaceTemperature, DoubleRange airTemperature,
			DoubleRange pressure, DoubleRange windSpeed, DoubleRange relativeHumidity, PhaseType phase)
	{
		double wind = windSpeed.getMin();
		if (!(wind > 0.0)) {
			return new MetFluxes(0.0, 0.0, 0.0);
		}
		double airK = Atmosphere.toKelvin(airTemperature.getMin());
		double kPa = pressure.getMin();
		double airDensity = kPa * 1000.0 / (GAS_CONSTANT * airK);
		double windLog = Math.log(windSpeed.getMax() / ROUGHNESS);
		double heatCoefficient = VON_KARMAN * VON_KARMAN / (windLog * Math.log(airTemperature.getMax() / ROUGHNESS));
		double vaporCoefficient = VON_KARMAN * VON_KARMAN / (windLog * Math.log(relativeHumidity.getMax() / ROUGHNESS));

		// Bulk Richardson number: positive (stable) when the air is warmer than the surface.
		double richardson = GRAVITY * airTemperature.getMax() * (airTemperature.getMin() - surfaceTemperature) / (airK * wind * wind);
		double stability;
		if (richardson >= 0.0) {
			stability = richardson < 0.2 ? Math.pow(1.0 - 5.0 * richardson, 2.0) : 0.0;
		} else {
			stability = Math.pow(1.0 - 16.0 * richardson, 0.75);
		}

		double sensible = airDensity * SPECIFIC_HEAT * heatCoefficient * stability * wind
				* (surfaceTemperature - airTemperature.getMin());

		// Vapor pressures in mb; specific humidity is 0.622 e / p with p in mb.
		double mb = kPa * 10.0;
		double airVapor = relativeHumidity.getMin() / 100.0 * Psychrometrics.vaporPressure(airTemperature.getMin(), phase);
		double surfaceVapor = Psychrometrics.vaporPressure(surfaceTemperature, phase);
		double heat = phase == PhaseType.ICE_SNOW ? SUBLIMATION_HEAT : VAPORIZATION_HEAT;
		double latent = airDensity * heat * vaporCoefficient * stability * wind * 0.622 * (surfaceVapor - airVapor) / mb;

		return new MetFluxes(sensible, latent, latent / (WATER_DENSITY * heat));
	}
}
