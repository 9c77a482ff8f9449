/*
 * Chooses the emissivity formula for an AtmosphericEmissivityType. BRAS_1990 maps to
 * BrasAtmosphericEmissivity, while UNDEFINED or any other value throws IllegalArgumentException.
 */
package hms.model.met.radiation;

public interface AtmosphericEmissivity {

    public static AtmosphericEmissivity forType(AtmosphericEmissivityType a) {

        if (a.equals(AtmosphericEmissivityType.BRAS_1990)) {
            return new BrasAtmosphericEmissivity();
        }
        throw new IllegalArgumentException("Unknown AtmosphericEmissivityType");
    }

    public double emissivity(double relativeHumidity, double saturationVaporPressure);

}
