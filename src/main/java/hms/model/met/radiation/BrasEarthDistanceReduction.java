/*
 * Returns 1 / (1 + 0.017 · cos(k · (186 − doy)))², so day 186 gives 1 / 1.017² ≈ 0.967.
 */
package hms.model.met.radiation;

public class BrasEarthDistanceReduction implements EarthDistanceReduction {

    @Override
    public double earthDistanceFactor(double doy) {
        return 1.0 / Math.pow((1 + 0.017 * Math.cos(0.01721420632103996 * (186 - doy))), 2);
    }

}
