/*
 * Computes a shortwave radiation value as a coefficient times the square root of a temperature
 * range times the hourly extraterrestrial radiation that Sol returns for the time step and site.
 * Instances come only from AdjustedRadiationBuilder, whose fields the package-private constructor
 * copies. The first calculate overload uses the stored temperatures and the second takes them per
 * call.
 */
package hms.model.met.radiation.shortwave;

import hms.model.TimeStep;
import hms.model.met.radiation.Sol;

public class AdjustedRadiation
{
	private final double latitude;
	private final double slopeParameter;
	private final double sunAngleOffset;
	private final double upperTemperature;
	private final double lowerTemperature;
	private final double adjustmentCoefficient;

	AdjustedRadiation(AdjustedRadiationBuilder builder)
	{
		latitude = builder.latitude;
		slopeParameter = builder.slopeParameter;
		sunAngleOffset = builder.sunAngleOffset;
		upperTemperature = builder.upperTemperature;
		lowerTemperature = builder.lowerTemperature;
		adjustmentCoefficient = builder.adjustmentCoefficient;
	}

	public static AdjustedRadiationBuilder builder()
	{
		return new AdjustedRadiationBuilder();
	}

	public double calculate(TimeStep step)
	{
		double solar = Sol.hourlyExtraterrestrialRadiation(step, latitude, slopeParameter, sunAngleOffset);
		// Example: coefficient 0.17, upper 25 and lower 9 give 0.17 × √16 = 0.68 times the solar
		// value. An upper below the lower makes Math.sqrt return NaN.
		return adjustmentCoefficient * Math.sqrt(upperTemperature - lowerTemperature) * solar;
	}

	public double calculate(TimeStep step, double lower, double upper)
	{
		double solar = Sol.hourlyExtraterrestrialRadiation(step, latitude, slopeParameter, sunAngleOffset);
		return adjustmentCoefficient * Math.sqrt(upper - lower) * solar;
	}
}
