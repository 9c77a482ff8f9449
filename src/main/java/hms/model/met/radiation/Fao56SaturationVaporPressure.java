package hms.model.met.radiation;

public class Fao56SaturationVaporPressure implements SaturationVaporPressure {

    /**
     * Saturation vapour pressure after FAO 56, for a temperature in deg C.
     */
    @Override
    public double saturationVaporPressure(double t) {
        // Result is in kPa; 0 degC gives 0.6108.
        return 0.6108 * Math.exp(17.27 * t / (t + 237.3));
    }

}
