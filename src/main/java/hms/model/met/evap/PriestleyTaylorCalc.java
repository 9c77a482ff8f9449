package hms.model.met.evap;

import hec.heclib.util.doubleContainer;

import hms.model.met.Psychrometrics;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Computes the Priestly-Taylor ET.
 * 
 *
 */
public class PriestleyTaylorCalc {

    /**
     * Water density (kg/m³) against temperature (°C) is linearly interpolated between entries.
     * Both arrays must stay the same length and sorted by temperature.
     */
    private static final double[] temperatures = new double[] {
            0, 5, 10, 15, 20,
            25, 30, 35, 40,
            45, 50, 55, 60,
            65, 70 };

    private static final double[] waterDensities = new double[] {
            1000, 1000, 1000, 999, 998,
            997, 996, 994, 992,
            990, 988, 986, 983,
            981, 978 };

    protected static UnivariateInterpolator interpolator = new LinearInterpolator();
    protected static UnivariateFunction densityInterpolant = interpolator.interpolate(temperatures, waterDensities);

    /**
     * This is 0 until setCoefficient is called, and a zero coefficient makes every result 0.
     */
    private double coefficient;

    /**
     * Sets the dryness coefficient to use in the ET calculation.
     * @param coefficient The dryness coefficient.
     */
    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    /**
     * Computes ET.
     * @param temperature The air temperature in degrees Celsius.
     * @param solar The solar radiation in watts/m^2.
     * @param interval The computation time step in seconds.
     * @return The ET in mm/interval.
     */
    public double computeEt(double temperature, double solar, double interval) {
        return priestleyTaylorEt(temperature, solar, coefficient, interval);
    }

    /**
     * ET computation over one interval using the Priestly-Taylor method.
     */
    public static double priestleyTaylorEt(double temperature, double radiation, double coefficient, double interval) {
        // An undefined input propagates as the undefined sentinel, and air below 0 °C yields no
        // ET.
        if ((temperature == -3.4028234663852886E38) ||
                (radiation == -3.4028234663852886E38)) {
            return -3.4028234663852886E38;
        }
        else if (temperature < 0.0) {
            return 0.0;
        }

        final double L_hr = 2500800.0 - 2370.0 * temperature; // Latent heat of Vaporization (J/kg)
        final double gamma = 101730.3 / (L_hr * 0.622);
        final double delta = Psychrometrics.vaporPressureSlope(temperature, 4099.0);
        double pet;
        
        doubleContainer dc = new doubleContainer();

        // Temperatures above the table use the last density instead of extrapolating.
        if (temperature < temperatures[0])
            dc.value = waterDensities[0];
        else if (temperature > temperatures[temperatures.length - 1])
            dc.value = waterDensities[waterDensities.length - 1];
        else {
            try {
                dc.value = densityInterpolant.value(temperature);
            } catch(final IllegalArgumentException exc) {
                // This probably means that NaN was returned as the temperature.
                // Just set the value to something reasonable.
                dc.value = waterDensities[3];
            }
        }
        // W/m² × s gives J/m², and dividing by J/kg and kg/m³ gives metres, so ×1000 yields mm. At
        // 20 °C with 200 W/m² over 3600 s: 1000 × 720000 / (2453400 × 998) ≈ 0.294 mm.
        final double useful_ET = 1000.0 * radiation * interval / (L_hr * dc.value);

        // The energy-limited depth is scaled by the dryness coefficient and by Δ/(Δ+γ).
        pet = coefficient * delta * useful_ET / (delta + gamma);
        return pet;
    }

}
