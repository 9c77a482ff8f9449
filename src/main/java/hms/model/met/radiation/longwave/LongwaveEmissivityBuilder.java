package hms.model.met.radiation.longwave;

import hms.model.met.radiation.AtmosphericEmissivity;
import hms.model.met.radiation.SaturationVaporPressure;

/**
 * Builder insuring that immutable {@link LongwaveEmissivity}s have their
 * required methods set upon creation.
 */
public class LongwaveEmissivityBuilder
{
	/**
	 * Package-visible so the LongwaveEmissivity constructor can read the fields directly.
	 */
	AtmosphericEmissivity emissivityMethod;
	SaturationVaporPressure vaporPressureMethod;

    /**
     * The
     * {@link AtmosphericEmissivity emissivity method}
     * the instance will use.
     *
     * @param emissivityMethod The new emissivity method.
     * @return This builder, with the method changed.
     */
    public LongwaveEmissivityBuilder setEmissivityMethod(AtmosphericEmissivity emissivityMethod)
    {
		// Setters return this so calls can be chained. A builder can be reused, and each build()
		// makes a new instance.
		this.emissivityMethod = emissivityMethod;
		return this;
	}

    /**
     * The
     * {@link SaturationVaporPressure vapor pressure method}
     * the instance will use.
     *
     * @param vaporPressureMethod The new vapor pressure method.
     * @return This builder, with the method changed.
     */
    public LongwaveEmissivityBuilder setVaporPressureMethod(SaturationVaporPressure vaporPressureMethod)
    {
		this.vaporPressureMethod = vaporPressureMethod;
		return this;
	}

    /**
     * Returns the instance of {@link LongwaveEmissivity} created
     * with the defined methods.
     *
     * @return A new LongwaveEmissivity instance.
     * @throws IllegalArgumentException if either method is undefined.
     */
    public LongwaveEmissivity build()
    {
        // Both methods are checked before construction, so a LongwaveEmissivity never holds a null
        // method.
        if (emissivityMethod == null)
		{
			throw new IllegalArgumentException("Atmospheric Emissivity Method not defined");
		}
		if (vaporPressureMethod == null)
		{
			throw new IllegalArgumentException("Saturation Vapor Pressure Method not defined");
		}
		return new LongwaveEmissivity(this);
	}
}
