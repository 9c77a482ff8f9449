package hms.model.basin.snow;

import hms.geo.ErrorTable;
import hms.model.TimeStep;
import hms.model.met.Psychrometrics;
import hms.model.met.PhaseType;
import hms.util.DateFormatter;

import java.time.LocalDateTime;

/**
 * Compute engine of the gridded hybrid snow model for one grid cell: a temperature index
 * accumulation and melt model (rain/snow split by the two threshold temperatures, melt factor
 * above the base temperature, heat deficit built with the negative melt factor against the
 * antecedent temperature index, rain-on-snow melt with the wind function, liquid water held up to
 * the liquid water capacity) with the cell's net radiation added to the melt energy.
 * <p>
 * Units are metric: depths in mm, temperatures in degrees C, radiation in W/m2, wind in m/s,
 * pressure in kPa, humidity in percent. The factors of the parameters are per 6 hours.
 */
class SnowEngine
{
	private static final double MISSING = -3.4028234663852886E38;
	/** Stefan-Boltzmann constant, W/m2/K4. */
	private static final double SIGMA = 5.6703728287E-8;
	/** Latent heat of fusion, J/kg (1 kg/m2 is 1 mm of water). */
	private static final double LATENT_HEAT_FUSION = 333500.0;
	/** Rain above this depth per 6 hours counts as a rain-on-snow step. */
	private static final double RAIN_ON_SNOW_LIMIT = 1.5;

	private final SnowModel2 settings;
	private HybridSnowParameters parameters;
	private TimeStep timeStep;

	// Cell the engine computes, set through the forcing inputs.
	private double cellRow;
	private double cellColumn;
	private ErrorTable terrain;
	private ShadeCurve shade;

	// Meteorology of the step.
	private double precipitation;
	private double solarRadiation;
	private double windSpeed;
	private double humidity;
	private double airTemperature;
	private double longwaveRadiation;
	private double airPressure = MISSING;

	// Pack state.
	private double albedo = MISSING;
	private double liquidWater = MISSING;
	private double swe = MISSING;
	private double ati = MISSING;
	private double heatDeficit = MISSING;
	private double snowDepth;

	// Step results.
	private double meltOutput;
	private double shadingCoefficient = 1.0;

	SnowEngine(SnowModel2 settings)
	{
		this.settings = settings;
	}

	void setTimeStep(TimeStep timeStep)
	{
		this.timeStep = timeStep;
	}

	void setParameters(HybridSnowParameters parameters)
	{
		this.parameters = parameters;
	}

	void setForcingValue(double row)
	{
		this.cellRow = row;
	}

	void setForcingScale(double column)
	{
		this.cellColumn = column;
	}

	void setForcingTable(ErrorTable terrain)
	{
		this.terrain = terrain;
	}

	/**
	 * Takes the cell's terrain record: without a measured air pressure the pressure of the cell
	 * comes from the record's elevation (standard atmosphere).
	 */
	void applyForcing()
	{
		if (terrain != null && airPressure == MISSING) {
			airPressure = pressureAtElevation(terrain.getElevation());
		}
	}

	void setInput(ShadeCurve shade)
	{
		this.shade = shade;
	}

	/** Clears the step results at the start of a run; the pack state is kept. */
	void initialize()
	{
		meltOutput = 0.0;
		shadingCoefficient = 1.0;
	}

	/** True once the five pack states hold values. */
	boolean isReady()
	{
		return albedo != MISSING && liquidWater != MISSING && swe != MISSING && ati != MISSING
				&& heatDeficit != MISSING;
	}

	void setPrecipitation(double value)
	{
		precipitation = value;
	}

	void setSolarRadiation(double value)
	{
		solarRadiation = value;
	}

	void setWindSpeed(double value)
	{
		windSpeed = value;
	}

	void setHumidity(double value)
	{
		humidity = value;
	}

	void setAirTemperature(double value)
	{
		airTemperature = value;
	}

	void setLongwaveRadiation(double value)
	{
		longwaveRadiation = value;
	}

	void setAirPressure(double value)
	{
		airPressure = value;
	}

	void setAlbedo(double value)
	{
		albedo = value;
	}

	void setLiquidWater(double value)
	{
		liquidWater = value;
	}

	void setSwe(double value)
	{
		swe = value;
	}

	void setAti(double value)
	{
		ati = value;
	}

	void setHeatDeficit(double value)
	{
		heatDeficit = value;
	}

	/** The pack's snow depth, mm. */
	void setRunoffInput(double value)
	{
		snowDepth = value;
	}

	/**
	 * Advances the pack over the step ending at endTime.
	 *
	 * @param endTime end of the step
	 * @param stepHours length of the step, hours
	 * @param input precipitation depth of the step, mm
	 */
	void compute(LocalDateTime endTime, double stepHours, double input)
	{
		double ta = airTemperature;
		double dt6 = stepHours / 6.0;
		double precip = Math.max(input, 0.0);

		// Rain and snow by the two threshold temperatures, linear between them.
		double snowThreshold = parameters.getSnowThresholdTemp().value();
		double rainThreshold = parameters.getRainThresholdTemp().value();
		double snowFraction;
		if (ta <= snowThreshold) {
			snowFraction = 1.0;
		} else if (ta >= rainThreshold || rainThreshold <= snowThreshold) {
			snowFraction = 0.0;
		} else {
			snowFraction = (rainThreshold - ta) / (rainThreshold - snowThreshold);
		}
		double snowfall = precip * snowFraction;
		double rain = precip - snowfall;

		// New snow: its water joins the pack, its depth follows the new snow density, and its
		// cold content (snow below 0 C) adds to the heat deficit.
		if (snowfall > 0.0) {
			double snowTemp = Math.min(ta, 0.0);
			swe += snowfall;
			snowDepth += snowfall / newSnowDensity(snowTemp);
			heatDeficit += -snowTemp * snowfall / 160.0;
			if (snowfall / stepHours > RAIN_ON_SNOW_LIMIT / 6.0) {
				ati = snowTemp;
			}
		}

		shadingCoefficient = shadeAt(endTime, stepHours);
		meltOutput = 0.0;
		if (swe <= 0.0) {
			// No pack: rain and any liquid left pass through.
			meltOutput = rain + Math.max(liquidWater, 0.0);
			swe = 0.0;
			liquidWater = 0.0;
			heatDeficit = 0.0;
			snowDepth = 0.0;
			ati = Math.min(ta, 0.0);
			return;
		}

		// Melt energy: temperature index (or rain on snow) plus the net radiation of the cell.
		double melt;
		double rainHeat = 0.0125 * rain * Math.max(ta, 0.0);
		if (rain > RAIN_ON_SNOW_LIMIT * dt6 && ta > 0.0) {
			double tk = ta + 273.15;
			double pressureMb = 10.0 * airPressure;
			double vapor = 0.9 * Psychrometrics.vaporPressure(ta, PhaseType.WATER) - 6.11;
			melt = SIGMA * stepHours * 3600.0 * (Math.pow(tk, 4) - Math.pow(273.15, 4)) / LATENT_HEAT_FUSION
					+ rainHeat
					+ 8.5 * parameters.getWindFunction().value() * dt6 * (vapor + 0.00057 * pressureMb * ta);
		} else {
			double meltFactor = parameters.getMeltFactor().value();
			melt = meltFactor * (ta - parameters.getBaseTemperature().value()) * dt6 + rainHeat;
		}
		double netRadiation = solarRadiation * (1.0 - albedo) * shadingCoefficient
				+ longwaveRadiation - SIGMA * Math.pow(273.15, 4);
		melt += netRadiation * stepHours * 3600.0 / LATENT_HEAT_FUSION;
		melt = Math.max(melt, 0.0);

		// Heat deficit follows the antecedent temperature index.
		double tipm = 1.0 - Math.pow(1.0 - parameters.getAtiDecayFactor().value(), dt6);
		heatDeficit += parameters.getMaxNegativeMeltFactor().value() * dt6 * (ati - ta);
		heatDeficit = Math.max(heatDeficit, 0.0);
		ati = Math.min(ati + tipm * (ta - ati), 0.0);

		// Melt first satisfies the heat deficit; the rest leaves the ice.
		double sweBefore = swe;
		double satisfied = Math.min(melt, heatDeficit);
		heatDeficit -= satisfied;
		melt = Math.min(melt - satisfied, swe);
		swe -= melt;

		// Water beyond the liquid water capacity of the ice leaves the pack.
		liquidWater += melt + rain;
		double capacity = parameters.getLiquidWaterCapacity().value() / 100.0 * swe;
		if (heatDeficit > 0.0) {
			// Held water refreezes against the remaining deficit.
			double refreeze = Math.min(liquidWater, heatDeficit);
			liquidWater -= refreeze;
			swe += refreeze;
			heatDeficit -= refreeze;
		}
		if (liquidWater > capacity) {
			meltOutput = liquidWater - capacity;
			liquidWater = capacity;
		}
		if (swe <= 0.0) {
			meltOutput += liquidWater;
			liquidWater = 0.0;
			swe = 0.0;
			snowDepth = 0.0;
		} else if (sweBefore > 0.0) {
			snowDepth *= swe / sweBefore;
		}
	}

	double getMeltOutput()
	{
		return meltOutput;
	}

	double getSwe()
	{
		return swe;
	}

	double getAlbedo()
	{
		return albedo;
	}

	double getLiquidWater()
	{
		return liquidWater;
	}

	double getAti()
	{
		return ati;
	}

	double getTemperatureIndex()
	{
		return ati;
	}

	double getHeatDeficit()
	{
		return heatDeficit;
	}

	double getShadingCoefficient()
	{
		return shadingCoefficient;
	}

	double getAirTemperature()
	{
		return airTemperature;
	}

	double getAirPressure()
	{
		return airPressure;
	}

	double getWindSpeed()
	{
		return windSpeed;
	}

	double getHumidity()
	{
		return humidity;
	}

	/** Temperature of a black body emitting the incoming longwave radiation, degrees C. */
	double getRadiationTemperature()
	{
		return Math.pow(longwaveRadiation / SIGMA, 0.25) - 273.15;
	}

	/**
	 * Cloud cover in percent: the share of the incoming longwave above the clear-sky emission
	 * (Brutsaert emissivity from the vapor pressure of the air).
	 */
	double getCloudCover()
	{
		double tk = airTemperature + 273.15;
		double vaporMb = humidity / 100.0 * Psychrometrics.vaporPressure(airTemperature, PhaseType.WATER);
		double clearSky = 1.24 * Math.pow(vaporMb / tk, 1.0 / 7.0);
		double emissivity = longwaveRadiation / (SIGMA * Math.pow(tk, 4));
		double cover = clearSky >= 1.0 ? 0.0 : (emissivity - clearSky) / (1.0 - clearSky);
		return 100.0 * Math.max(0.0, Math.min(1.0, cover));
	}

	/** The shade of the cell at the middle of the step; full sun without a shading curve. */
	private double shadeAt(LocalDateTime endTime, double stepHours)
	{
		if (shade == null) {
			return 1.0;
		}
		int minute = DateFormatter.minutesOfDay(endTime) - (int) (30.0 * stepHours);
		return shade.valueAtMinute(Math.floorMod(minute, 1440));
	}

	/** New snow density (g/cm3) at the snow temperature (Hedstrom and Pomeroy). */
	private static double newSnowDensity(double snowTemp)
	{
		if (snowTemp <= -15.0) {
			return 0.05;
		}
		return 0.05 + 0.0017 * Math.pow(snowTemp + 15.0, 1.5);
	}

	/** Air pressure (kPa) at an elevation in meters, standard atmosphere. */
	private static double pressureAtElevation(double elevation)
	{
		return 101.325 * Math.pow(1.0 - 2.25577E-5 * elevation, 5.25588);
	}
}
