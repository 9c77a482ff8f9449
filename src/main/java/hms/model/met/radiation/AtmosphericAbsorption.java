/*
 * Selects the absorption model for an AtmosphericAbsorptionType. ASCE_2005 gives a factor of 0.75
 * + 2e-5 × elevation, and any other value, including UNDEFINED, throws IllegalArgumentException.
 */
package hms.model.met.radiation;

public interface AtmosphericAbsorption {

    public static AtmosphericAbsorption forType(AtmosphericAbsorptionType a) {

        if (a.equals(AtmosphericAbsorptionType.ASCE_2005)) {
            return new AsceAtmosphericAbsorption();
        } else {
            throw new IllegalArgumentException("Unknown AtmosphericAbsorptionType");
        }
    }

    public double absorptionFactor(double elevation);

}
