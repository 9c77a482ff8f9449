package hms.model.met.radiation;

/**
 * Applies the Duffie and Beckman formula for the cosine of incidence on a tilted surface.
 */
public class DuffieAndBeckmanAspectReduction implements AspectReduction {

    /**
     * Cosine of the angle of incidence of the sun on a sloped surface.
     *
     * @param slope the surface gradient (tangent of the slope angle)
     * @param aspect the surface aspect in radians
     * @param latitude the latitude in degrees
     * @param hourAngle the hour angle in radians
     * @param declination the solar declination in radians
     */
    @Override
    public double aspectReduction(double slope,
                                  double aspect,
                                  double latitude,
                                  double hourAngle,
                                  double declination) {
        // Slope is a gradient, so atan turns it into an angle; latitude is in degrees, unlike the
        // other angles.
        double beta = Math.atan(slope);
        double phi = Math.toRadians(latitude);
        double Cnmk;

        Cnmk = Math.sin(declination) * Math.sin(phi) * Math.cos(beta)
                - Math.sin(declination) * Math.cos(phi) * Math.sin(beta) * Math.cos(normalizeAngle(aspect))
                + Math.cos(declination) * Math.cos(phi) * Math.cos(beta) * Math.cos(hourAngle)
                + Math.cos(declination) * Math.sin(phi) * Math.sin(beta) * Math.cos(normalizeAngle(aspect)) * Math.cos(hourAngle)
                + Math.cos(declination) * Math.sin(beta) * Math.sin(normalizeAngle(aspect)) * Math.sin(hourAngle);

        // the surface gets no direct sun; also clears tiny rounding errors
        if (Cnmk <= 1e-16) {
            // Negative cosines mean the sun is behind the surface, so the result is never
            // negative.
            Cnmk = 0.0;
        }

        return Cnmk;
    }

    /**
     * Shifts an angle in radians by 2π when it lies outside -π to π.
     */
    private static double normalizeAngle(double a) {
        // Only a single shift by 2pi is made, so 4 radians becomes about -2.28.
        if (a > Math.PI) {
            a -= 2 * Math.PI;
        }
        if (a < -Math.PI) {
            a += 2 * Math.PI;
        }
        return a;
    }

}
