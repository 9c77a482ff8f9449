/*
 * Selects the saturation vapour pressure formula for a SaturationVaporPressureType. FAO56 gives
 * Fao56SaturationVaporPressure and SMITH_1993 gives ExponentialSaturationVaporPressure; UNDEFINED
 * or any other value throws IllegalArgumentException.
 */
package hms.model.met.radiation;

public interface SaturationVaporPressure {

    public static SaturationVaporPressure forType(SaturationVaporPressureType a) {

        if (a.equals(SaturationVaporPressureType.FAO56)) {
            return new Fao56SaturationVaporPressure();
        } else if (a.equals(SaturationVaporPressureType.SMITH_1993)) {
            return new ExponentialSaturationVaporPressure();
        }

        throw new IllegalArgumentException("Unknown SaturationVaporPressureType");
    }

    public double saturationVaporPressure(double tdum);

}
