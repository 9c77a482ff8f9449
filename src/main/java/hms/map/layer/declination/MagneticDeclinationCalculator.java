package hms.map.layer.declination;

/**
 * Magnetic declination from a centred-dipole field: magnetic north lies along the great circle to
 * the geomagnetic north pole, so the declination is the initial bearing from the point to that
 * pole. The pole is placed for the given year by moving it linearly from its 2020 position at its
 * 2015-2020 rate. Away from the poles this is within a few degrees of the full field models.
 */
public class MagneticDeclinationCalculator {

    private static final double POLE_LAT_2020 = 80.65;
    private static final double POLE_LON_2020 = -72.68;
    private static final double POLE_LAT_RATE = 0.018;
    private static final double POLE_LON_RATE = 0.05;

    /**
     * @param latitude degrees north
     * @param longitude degrees east
     * @param year the calendar year
     * @param altitude kilometres above sea level; a dipole's direction does not change with it
     * @return declination in degrees, east positive
     */
    public double getDeclination(double latitude, double longitude, int year, double altitude) {
        double poleLat = Math.toRadians(POLE_LAT_2020 + POLE_LAT_RATE * (year - 2020));
        double poleLon = Math.toRadians(POLE_LON_2020 + POLE_LON_RATE * (year - 2020));
        double lat = Math.toRadians(latitude);
        double dLon = poleLon - Math.toRadians(longitude);
        double y = Math.sin(dLon) * Math.cos(poleLat);
        double x = Math.cos(lat) * Math.sin(poleLat) - Math.sin(lat) * Math.cos(poleLat) * Math.cos(dLon);
        return Math.toDegrees(Math.atan2(y, x));
    }
}
