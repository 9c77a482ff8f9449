/*
 * Collects the six inputs for an AdjustedRadiation through chained setters that each return this.
 * build then hands the builder to the constructor, which reads the package-private fields
 * directly. A setter left uncalled leaves its field at the Java default of 0.
 */
package hms.model.met.radiation.shortwave;

public class AdjustedRadiationBuilder
{
	double latitude;
	double slopeParameter;
	double sunAngleOffset;
	double upperTemperature;
	double lowerTemperature;
	double adjustmentCoefficient;

	public AdjustedRadiationBuilder setLatitude(double latitude)
	{
		this.latitude = latitude;
		return this;
	}

	public AdjustedRadiationBuilder setSlopeParameter(double slopeParameter)
	{
		this.slopeParameter = slopeParameter;
		return this;
	}

	public AdjustedRadiationBuilder setSunAngleOffset(double sunAngleOffset)
	{
		this.sunAngleOffset = sunAngleOffset;
		return this;
	}

	public AdjustedRadiationBuilder setUpperTemperature(double upperTemperature)
	{
		this.upperTemperature = upperTemperature;
		return this;
	}

	public AdjustedRadiationBuilder setLowerTemperature(double lowerTemperature)
	{
		this.lowerTemperature = lowerTemperature;
		return this;
	}

	public AdjustedRadiationBuilder setAdjustmentCoefficient(double adjustmentCoefficient)
	{
		this.adjustmentCoefficient = adjustmentCoefficient;
		return this;
	}

	public AdjustedRadiation build()
	{
		// Because the default is 0, build throws unless setAdjustmentCoefficient was given a
		// positive value. None of the other fields are checked.
		if (adjustmentCoefficient <= 0)
		{
			throw new IllegalArgumentException("Adjustment coeffiicent must be greater than 0");
		}
		return new AdjustedRadiation(this);
	}
}
