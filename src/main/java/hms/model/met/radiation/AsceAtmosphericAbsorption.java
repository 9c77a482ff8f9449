package hms.model.met.radiation;

/**
 * Atmospheric absorption factor as a function of elevation.
 */
public class AsceAtmosphericAbsorption implements AtmosphericAbsorption {

    @Override
    public double absorptionFactor(double elevation) {
        // Clear-sky transmissivity rising with elevation in meters; 0 m gives 0.75, 1000 m gives
        // 0.77.
        return 0.75 + 2.0e-5 * elevation;
    }

}
