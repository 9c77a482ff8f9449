package hms.model.met.radiation;

import hms.model.TimeStep;

import java.time.LocalDateTime;

/**
 * Routines to calculate solar geometry.
 */
public class Sol {

    /**
     * Returns the extraterrestrial solar radiation for a specific day of the year
     * and a given zenith angle.<p>
     *
     * @param dayOfYear an integer where 1 is Jan. 1, ... in a non-leap year.
     * @param zenithAngle zenith angle in degrees
     * @return an extraterrestrial radiation in W/m2
     */
    public static double extraterrestrialRadiation(int dayOfYear, double zenithAngle) {
        // Relative Earth-Sun distance factor; the cosine peaks at day 2, so the factor is largest
        // near early January.
        double earthDistance = 1.0001399 + 0.0167261 * Math.cos(2.0 * Math.PI * (double) (dayOfYear - 2) / 365.242);

        // solar constant in W/m2
        final double solarConstant = 1369.2;

        // Scales the solar constant by the squared distance factor and the cosine of the zenith; a
        // zenith above 90 degrees gives a negative result, which is not clamped.
        return solarConstant * (earthDistance * earthDistance) * Math.cos(zenithAngle * (Math.PI / 180.0));
    }

    /**
     * Calculates the solar zenith angle.<p>
     *
     * @param  dayOfYear  day of year,
     * @param hour hour from 0 to 24 in local time
     * @param latitude      latitude positive north of equator, in degrees.
     * @param longitude     longitude term in degrees added to the hour angle.
     * @return the solar zenith angle in degrees
     */
    public static double solarZenithAngle(int dayOfYear, double hour, double latitude,
                                          double longitude) {
        // day angle in degrees
        double dayAngle = 360.0 * (dayOfYear - 1) / 365.242;
        // day angle in radians
        double theta = dayAngle * (Math.PI / 180.0);
        // sin of theta
        double sTheta = Math.sin(theta);
        // cos of theta
        double cTheta = Math.cos(theta);
        // sin of 2 theta
        double sTheta2 = 2.0 * sTheta * cTheta;
        // cos of 2 theta
        double cTheta2 = 2.0 * cTheta * cTheta - 1.0;
        // sine of the solar declination angle
        double delta = 0.39785 * Math.sin(
                ((279.9348 + dayAngle + 1.914827 * sTheta
                        - 0.079525 * cTheta + 0.019938 * sTheta2 - 0.001639 * cTheta2)
                        * (Math.PI / 180.0))
        );
        // Cosine of declination from its sine; the declination stays within about plus or minus
        // 23.4 degrees, so the square root argument stays positive.
        double cosDelta = Math.sqrt(1.0 - delta * delta);
        // hour angle in degrees, including the equation of time
        double omega = 15.0 * (hour - (12.0 + 0.12357 * sTheta - 0.004289 * cTheta
                + 0.153809 * sTheta2 + 0.060783 * cTheta2)) + longitude;
        // Converts the hour angle to radians after the longitude term is added in degrees.
        omega *= Math.PI / 180.0;
        double latRad = latitude * (Math.PI / 180.0);

        // Spherical law of cosines; dividing by pi/180 turns the arccos result back into degrees.
        return Math.acos(Math.sin(latRad) * delta + Math.cos(latRad) * cosDelta * Math.cos(omega)) / (Math.PI / 180.0);
    }

    /**
     * Returns the solar zenith angle.<p>
     *
     * @param hourAngle the hour angle for a time step
     * @param latitude the latitude in radians
     * @param declination the solar declination in degrees
     * @return the zenith angle in radians
     */
    public static double zenithAngle(double hourAngle, double latitude, double declination) {
        // Latitude is already in radians here while declination is converted from degrees; mixing
        // the units up changes the result silently.
        double term1 = Math.sin(latitude) * Math.sin(Math.toRadians(declination));
        double term2 = Math.cos(latitude) * Math.cos(Math.toRadians(declination)) * Math.cos(hourAngle);
        // Math.acos returns NaN if rounding pushes the sum just past 1 or -1.
        return Math.acos(term1 + term2);
    }

    /**
     * Returns the extraterrestrial solar radiation on a horizontal surface for a time step.<p>
     *
     * The time of the step is assumed to represent the end of the time step, so the
     * radiation is calculated for the center of the step.<p>
     *
     * @param st time step
     * @param latitude the latitude in degrees
     * @param longitude the longitude in degrees
     * @param standardMeridian the standard meridian in degrees
     * @return the extraterrestrial solar radiation in W/m2
     */
    public static double hourlyExtraterrestrialRadiation(TimeStep st,
                                                         double latitude,
                                                         double longitude,
                                                         double standardMeridian
    ) {
        int time_step = st.getMinutes();

        // Integer division: a 15-minute step shifts back 7 minutes, not 7.5.
        LocalDateTime centerTime = st.getEndTime().minusMinutes(time_step / 2);
        int dayOfYear = centerTime.getDayOfYear();
        double hourOfDay = centerTime.getHour() + (double) centerTime.getMinute() / 60.0;
        double solarTime = apparentSolarTime(dayOfYear, hourOfDay, longitude, standardMeridian);
        double latitudeRadians = latitude * (Math.PI / 180.0);
        // Sunset hour angle bounds the window in which sub-daily steps get radiation.
        double omegaS = sunsetHourAngle(dayOfYear, latitudeRadians);
        double delta = solarDeclination(RadiationModel.FAO56, dayOfYear);
        double earthDistance = earthOrbitFactor(dayOfYear);
        double stepHours = time_step / 60.0;

        double Gclear = 0.0;
        // Steps of 60 minutes or less integrate over the step; longer steps use the whole-day
        // formula.
        if (time_step <= 60) {
            // sub-daily steps: only while the sun is above the horizon
            if (-omegaS <= solarTime && solarTime <= omegaS) {
                // Half the step width as an angle: a 60-minute step spans pi/24 on each side of
                // the centre, 15 degrees in total.
                double omega1 = solarTime - Math.PI * stepHours / 24.0;
                double omega2 = solarTime + Math.PI * stepHours / 24.0;
                // MJ/m2 per hour, converted to W/m2 by 277.77777778
                Gclear = 720.0 / (Math.PI * stepHours)
                        * 0.082 * earthDistance
                        * ((omega2 - omega1) * Math.sin(latitudeRadians) * Math.sin(delta) + Math.cos(latitudeRadians) * Math.cos(delta) * (Math.sin(omega2) - Math.sin(omega1)))
                        * 277.77777778;
            }
        } else {
            // daily steps: MJ/m2 per day, converted to W/m2 by 11.57407407
            Gclear = 37.586031360582005 * earthDistance *
                    (omegaS * Math.sin(latitudeRadians) * Math.sin(delta) + Math.cos(latitudeRadians) * Math.cos(delta) * Math.sin(omegaS)) *
                    11.57407407;
        }

        return Gclear;
    }

    /**
     * Returns apparent solar time.<p>
     *
     * This is the time based on the location of the sun. Solar noon is when the sun is highest
     * in the sky. Clock time is converted to apparent solar time by examining the difference
     * between the longitude and the time base used for the clock time.<p>
     *
     * @param  dayOfYear  day of year,
     * @param  clockHour hours past midnight on a 24-hour clock at time to be converted to solar time. Noon is 12.
     * @param  longitude degrees West of Greenwich
     * @param standardMeridian standard meridian in degrees
     * @return solar hour angle from noon in radians.
     */
    public static double apparentSolarTime(int dayOfYear, double clockHour, double longitude, double standardMeridian) {
        // Both longitudes go through the same conversion so their difference keeps a consistent
        // sign.
        double longitude360 = complementAngle(longitude);
        double standardMeridian360 = complementAngle(standardMeridian);
        double b = 2.0 * Math.PI * (double) (dayOfYear - 81) / 364.0;
        // 0.06667 hours per degree is 4 minutes per degree; the sine and cosine terms are the
        // equation of time in hours, and pi/12 turns hours from noon into radians.
        double solartime = Math.PI / 12.0 * (clockHour + 0.06667 * (standardMeridian360 - longitude360)
                + (0.1645 * Math.sin(2.0 * b) - 0.1255 * Math.cos(b) - 0.025 * Math.sin(b))
                - 12.0);

        return solartime;
    }

    /**
     * Converts a longitude degree into a complement angle (360 degrees - angle).
     * @param lonDegree the initial longitude degrees.
     * @return an angle in degrees that can be converted to radians.
     */
    public static double complementAngle(double lonDegree) {
        // Zero stays zero; negative longitudes become positive, positive ones become 360 minus the
        // value.
        double d = 0.0;
        if (lonDegree < 0.0) {
            d = -lonDegree;
        } else if (lonDegree > 0.0) {
            d = 360.0 - lonDegree;
        }
        return d;
    }

    /**
     * Returns the sunset hour angle.<p>
     *
     * @param dayOfYear an integer between 1 and 365.
     * @param latitude in radians
     * @return sunset hour angle in radians
     */
    public static double sunsetHourAngle(int dayOfYear, double latitude) {
        double declination = solarDeclination(RadiationModel.FAO56, dayOfYear);
        // Outside the range -1 to 1 (polar day or night) Math.acos returns NaN, so callers get NaN
        // rather than 0 or pi.
        double dominatorTerm = -1.0 * Math.tan(latitude) * Math.tan(declination);
        return Math.acos(dominatorTerm);
    }

    /**
     * Returns the solar declination in radians.
     */
    public static double solarDeclination(RadiationModel model, int dayOfYear) {
        double d;

        // The two models differ only in the phase offset of the sine; any other value throws.
        switch (model) {
            case FAO56:
                d = 1.39;
                break;
            case HANDBOOK_OF_HYDROLOGY:
                d = 1.405;
                break;
            default:
                throw new IllegalArgumentException("Solar Declination Type: " + model);
        }

        // Result is in radians; callers that need degrees must convert it.
        return Math.toRadians(23.45) * Math.sin((2.00 * Math.PI * (double) dayOfYear / 365.0) - d);
    }

    /**
     * Returns the extraterrestrial relative distance between the Earth and Sun.<p>
     *
     * @param dayOfYear an integer between 1 and 365.
     * @return {@code d*}, the extraterrestrial relative distance
     */
    public static double earthOrbitFactor(int dayOfYear) {
        return 1.0 + 0.033 * Math.cos(2.0 * Math.PI * (double) dayOfYear / 365.0);
    }

    /**
     * Alters the input number to be the nearest multiple of 15 degrees
     *
     * @param dharg degrees to be rounded
     * @return the degrees as a multiple of 15 degrees
     */
    public static double roundToHourMultiple(double dharg) {
        // Rounds to the nearest hour's worth of longitude, for example 97 degrees gives 6.47,
        // rounded to 6, so 90.
        return 15.0 * (int) Math.round(dharg / 15.0);
    }

    /**
     * Returns the number of 15 degree steps (one hour each) nearest to the given longitude.
     *
     * @param dharg a longitude
     */
    public static int toHourIndex(double dharg) {
        return (int) Math.round(dharg / 15.0);
    }

    /**
     * Returns the daylight length in hours.<p>
     *
     * @param doy an integer between 1 and 365.
     * @param lat latitude in radians
     */
    public static double daylightHours(int doy, double lat) {
        // The sunset hour angle covers half the day, so 24/pi times it is the whole daylight span;
        // at pi/2 this gives 12 hours.
        return 24.0 / Math.PI * sunsetHourAngle(doy, lat);
    }


    /**
     * Returns the minute of the day at sunrise, shifted by the given number of minutes.
     */
    public static int sunriseMinutes(int DayOfYear, int slope, double latitude, double longitude) {
        // Converts degrees to radians.
        double lat = 0.017453292519943295D * latitude;
        double b = 6.283185307179586D * (DayOfYear - 81) / 364.0D;
        double a = 0.1645D * Math.sin(2D * b) - 0.1255D * Math.cos(b) - 0.025D * Math.sin(b);
        // 3.8197 is 12/pi, turning the hour angle into hours; 0.26180 is pi/12 radians per hour,
        // so the slope argument shifts sunrise by that many minutes.
        double sunriseminutes = 60D * (3.819718634205488D * (-sunsetHourAngle(DayOfYear, lat) + slope / 60D
                * 0.2617993877991494D) + 12D - a - 0.066670000000000003D
                * (roundToHourMultiple(longitude) - longitude));
        return (int) Math.round(sunriseminutes);
    }

    /**
     * Returns the minute of the day at sunset, shifted by the given number of minutes.
     */
    public static int sunsetMinutes(int DayOfYear, int slope, double latitude, double longitude) {
        double lat = 0.017453292519943295D * latitude;
        // Unused local.
        int s = 720;
        double b = 6.283185307179586D * (DayOfYear - 81) / 364.0D;
        double a = 0.1645D * Math.sin(2D * b) - 0.1255D * Math.cos(b) - 0.025D * Math.sin(b);
        double sunsetminutes = (3.819718634205488D * (sunsetHourAngle(DayOfYear, lat) - slope / 60D
                * 0.2617993877991494D) + 12D - a - 0.066670000000000003D
                * (roundToHourMultiple(longitude) - longitude)) * 60D;
        return (int) Math.round(sunsetminutes);
    }

    /**
     * Returns the solar azimuth angle.<p>
     *
     * @param hourAngle the hour angle for a time step
     * @param latitude the latitude in radians
     * @param declination the solar declination in degrees
     * @return the solar azimuth angle
     */
    public static double solarAzimuth(double hourAngle, double latitude, double declination) {
        double zenithAngle = zenithAngle(hourAngle, latitude, declination);
        // Dividing by the sine of the zenith is undefined with the sun at the zenith; asin limits
        // the offset from pi to plus or minus pi/2.
        return Math.PI + Math.asin(Math.cos(Math.toRadians(declination)) * Math.sin(hourAngle) / Math.sin(zenithAngle));
    }

    /**
     * Returns the hour of day in which sunrise falls.
     */
    public static int sunriseHour(int DayOfYear, double latitude, double longitude) {
        // Counts whole hours below sunrise; sunrise at 6:30 (390 minutes) gives hour 6.
        int sunrisehour = sunriseMinutes(DayOfYear, 0, latitude, longitude) - 1;
        int i1;
        for (i1 = 0; (i1 + 1) * 60 < sunrisehour; i1++);
        return i1;
    }

    /**
     * Returns the hour of day after which the sun has set.
     */
    public static int sunsetHour(int DayOfYear, double latitude, double longitude) {
        // Counts down from 24 to the first hour at or after sunset.
        int sunsethour = sunsetMinutes(DayOfYear, 0, latitude, longitude) + 1;
        int i1;
        for (i1 = 24; (i1 - 1) * 60 > sunsethour; i1--);
        return i1;
    }

    public static void main(String args[]) {
    }
}
