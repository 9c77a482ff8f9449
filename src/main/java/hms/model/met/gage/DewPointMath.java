package hms.model.met.gage;

import hms.model.met.Psychrometrics;

/**
 * Converts between relative humidity and dew point values.
 */
public class DewPointMath {
    /**
     * Result is a percent. For example, a dew point equal to the temperature gives 100.
     */
    protected static double relativeHumidity(double dewPoint,
                                             double temperature) {
        // RH is the ratio of the saturation vapor pressures at dew point and temperature
        double vaporPressure = Psychrometrics.saturationVaporPressure(
                                    dewPoint); // actual water vapor pressure
        double saturationVaporPressure = Psychrometrics.saturationVaporPressure(
                                            temperature); // water vapor
        // pressure at saturation

        return 100d * (vaporPressure / saturationVaporPressure);
    }

    /**
     * Calculates the dewpoint.
     *
     * @param humidity percent of humidity
     * @param temperature temperature for which the RH is calculated
     * @return the calculated dewpoint
     */
    protected static double dewPointFromHumidity(double humidity,
                                                 double temperature) {
        // Humidity is a percent. For example, 50 uses half the saturation pressure at the
        // temperature.
        return dewPointFromVaporPressure((humidity / 100d)
                * Psychrometrics.saturationVaporPressure(temperature));
    }

    /**
     * Calculates the dewpoint, given the water vapor pressure at a specified
     * temperature. The temperature is not passed in to this method, because 
     * the relationship is applied generally.
     *
     * @param vaporPressure the water vapor pressure
     * @return dewpoint
     */
    private static double dewPointFromVaporPressure(double vaporPressure) {
        double dewPoint;

        // A vapor pressure of 0 gives a log of -Infinity, and the dew point comes out as NaN.
        double lnPress = Math.log(vaporPressure / 0.6108d);
        dewPoint = 237.3d * lnPress / (17.27d - lnPress);

        return dewPoint;
    }
}
