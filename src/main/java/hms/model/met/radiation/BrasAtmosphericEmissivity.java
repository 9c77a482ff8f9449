/*
 * Computes emissivity from a relative humidity given in percent and a saturation vapour pressure.
 */
package hms.model.met.radiation;

public class BrasAtmosphericEmissivity implements AtmosphericEmissivity {

    /**
     * Atmospheric emissivity after Bras (1990).
     */
    @Override
    public double emissivity(double relativeHumidity, double saturationVaporPressure) {
        // With 50 % and 2.0: 0.5 × 20 = 10, and 0.74 + 0.049 = 0.789, which divided by 10 gives
        // 0.0789.
        return (0.74 + 0.0049 * ((relativeHumidity / 100.0) * (saturationVaporPressure * 10.0))) / 10.0;
    }

}
