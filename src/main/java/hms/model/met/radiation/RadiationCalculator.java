/*
 * Derives longwave and clear-sky radiation terms from a RadiationInputs and a TimeStep. It uses
 * Sol for extraterrestrial radiation and day length, and Psychrometrics for vapour pressure.
 * netLongwaveRadiation keeps state: during mid-day steps it writes the ratio of observed to
 * clear-sky shortwave back into the inputs, and later steps, night ones included, reuse that
 * ratio. The same RadiationInputs therefore has to be passed through consecutive steps in time
 * order for the ratio to carry over.
 */
package hms.model.met.radiation;

import hms.model.TimeStep;
import hms.model.met.HumidityMeasureType;
import hms.model.met.Psychrometrics;

import java.time.LocalDateTime;

/**
 * Calculate radiation from inputs.
 */
public class RadiationCalculator {

    /**
     * Blackbody emitted radiation.
     *
     * Also see {@link #netLongwaveRadiation}.
     *
     * @return the emitted blackbody radiation in W/m2.
     */
    public static double blackbodyEmission(RadiationInputs rforcing) {
        double temp = rforcing.getTemperature() + 273.15;
        final double epsilon = 0.985;    // emissivity

        // For 0 °C, 273.15⁴ ≈ 5.567e9; multiplied by the Stefan-Boltzmann constant this gives
        // about 315.7, and by 0.985 about 310.9 W/m2.
        return 5.6703728287E-8 * epsilon * Math.pow(temp, 4.0);
    }

    /**
     * Net longwave radiation.
     *
     * The shortwave ratio stored in the inputs is updated from the observed solar
     * radiation and the clear sky radiation.
     *
     * @return  net longwave absorption in W/m2.
     */
    public static double netLongwaveRadiation(TimeStep st, RadiationInputs input
    ) {
        double temp = input.getTemperature() + 273.15;
        double ea = actualVaporPressure(input);

        // Starts from the ratio stored by an earlier step (0.6 on fresh inputs). That ratio is
        // kept when Rso or Rss is not positive, or when the time falls outside both windows below.
        double Rss_Rso = input.getShortwaveRatio();

        // Clear-sky shortwave is extraterrestrial radiation scaled by 0.75 + 2e-5 × elevation, for
        // example 0.77 at 1000 m.
        double Rso = elevationClearSkyRadiation(st, input);

        if (Rso > 0.0) {

            double Rss = input.getSolarRadiation();

            if (Rss > 0.0) {

                LocalDateTime ltm = st.getTime();
                int ltime = ltm.getHour() * 60 + ltm.getMinute();

                int sunrise = sunriseMinutes(ltm, 0, input);
                int sunset = sunsetMinutes(ltm, 0, input);
                int model_delt_minute = st.getMinutes();



                if (ltime > sunrise + 120  // if it's more than two hours from sunrise
                        && ltime <= sunrise + 240) { // but no more than 4 hours

                    // blend the stored ratio with the current one
                    double interp_fac = (sunrise + 240 - ltime) / 120.0; // falls from 1 to 0


                    // With sunrise at minute 360 and ltime 540, the factor is (600 − 540) / 120 =
                    // 0.5, an even mix. The current ratio is clamped to 0.301–1.0, and the blend
                    // is not written back.
                    Rss_Rso = Rss_Rso * interp_fac +
                            Math.min(Math.max(Rss / Rso, 0.301), 1.0) * (1 - interp_fac);

                } else if (ltime > sunrise + 240 && ltime <= sunset - 120 || model_delt_minute >= 1440) {

                    // store the ratio for the following steps
                    Rss_Rso = Math.min(Math.max(Rss / Rso, 0.301), 1.0);
                    // Because && binds tighter than ||, steps of a day or longer store a ratio at
                    // any hour when Rso and Rss are positive; setShortwaveRatio clamps it again to
                    // 0.3–1.0.
                    input.setShortwaveRatio(Rss_Rso);
                }
            }
        }

        // With ea = 1 and a ratio of 0.6: (0.34 − 0.14) × (0.81 − 0.35) = 0.2 × 0.46 = 0.092,
        // which then scales the emission without an emissivity factor.
        double bracketTerm = (0.34 - 0.14 * Math.sqrt(ea)) * (1.35 * Rss_Rso - 0.35);

        return 5.6703728287E-8 * Math.pow(temp, 4.0) * bracketTerm;

    }


    /**
     * Computes (a + b × sunshine fraction) × extraterrestrial radiation; with the default 0.25 and
     * 0.5 and full sunshine, the result is 0.75 of the extraterrestrial value.
     */
    public static double angstromClearSkyRadiation(TimeStep st, RadiationInputs infc
    ) {
        double referenceClearSkyRadiation = hourlyExtraterrestrialRadiation(st, infc);

        int time_step = st.getMinutes();

        // Takes the day of year at the middle of the step, the same point Sol uses for the
        // extraterrestrial calculation.
        LocalDateTime TOD = st.getEndTime().minusMinutes(time_step / 2);
        int doy = TOD.getDayOfYear();
        double lat = infc.getLatitude() * 0.017453292519943295D;

        double omegaS = Sol.sunsetHourAngle(doy, lat);

        double sunshineRatio = sunshineRatio(omegaS, infc);
        double Rso = (infc.getAngstromA() + infc.getAngstromB() * sunshineRatio) * referenceClearSkyRadiation;

        return Rso;
    }

    private static double hourlyExtraterrestrialRadiation(TimeStep st, RadiationInputs in
    ) {
        double lat = in.getLatitude();
        double lon = in.getLongitude();
        double lon0 = in.getStandardMeridian();
        double ra = Sol.hourlyExtraterrestrialRadiation(st, lat, lon, lon0);

        return ra;
    }

    private static double elevationClearSkyRadiation(TimeStep st, RadiationInputs infc) {
        double toa = hourlyExtraterrestrialRadiation(st, infc);
        return (0.75 + 2.0e-5 * infc.getElevation()) * toa;
    }

    private static int sunsetMinutes(LocalDateTime time, int slope, RadiationInputs rits) {
        double lat = 0.017453292519943295D * rits.getLatitude();
        int s = time.getDayOfYear();
        double b = 6.283185307179586D * (s - 81) / 364.0D;
        double a = 0.1645D * Math.sin(2D * b) - 0.1255D * Math.cos(b) - 0.025D * Math.sin(b);
        // Turns the sunset hour angle into hours, adds 12, and subtracts the seasonal term a and
        // 0.06667 times the difference between standard meridian and longitude. The result times
        // 60 is rounded to a minute of the day. Callers pass slope 0, which removes the slope
        // term.
        double sunsetminutes = (3.819718634205488D * (Sol.sunsetHourAngle(s, lat) - slope / 60D
                * 0.2617993877991494D) + 12D - a - 0.066670000000000003D
                * (rits.getStandardMeridian() - rits.getLongitude())) * 60D;
        return (int) Math.round(sunsetminutes);
    }

    /**
     * Mirrors sunsetMinutes with the hour angle negated, so sunrise and sunset sit symmetrically
     * around the same centre time.
     */
    private static int sunriseMinutes(LocalDateTime time, int slope, RadiationInputs rits) {
        double lat = 0.017453292519943295D * rits.getLatitude();
        int s = time.getDayOfYear();
        double b = 6.283185307179586D * (s - 81) / 364.0D;
        double a = 0.1645D * Math.sin(2D * b) - 0.1255D * Math.cos(b) - 0.025D * Math.sin(b);
        double refLon = rits.getStandardMeridian();
        double jLon = rits.getLongitude();
        double sunriseminutes = (3.819718634205488D * (-Sol.sunsetHourAngle(s, lat) + slope / 60D
                * 0.2617993877991494D) + 12D - a - 0.066670000000000003D
                * (refLon - jLon)) * 60D;
        return (int) Math.round(sunriseminutes);
    }

    /**
     * A sunset hour angle of π/2 gives 12 hours of daylight, because the day spans twice that
     * angle.
     */
    private static double hourAngleToHours(double hourAngle) {
        return 24.0 * hourAngle / Math.PI;
    }

    private static double sunshineRatio(double sunsetHourAngle, RadiationInputs rst
    ) {

        double sunshineRatio = 0.0;
        double daylightHours = hourAngleToHours(sunsetHourAngle);

        // A zero sunset hour angle, or NaN when acos gets an argument beyond ±1, leaves the ratio
        // at 0 instead of dividing. Sunshine hours above daylight hours are capped at 1.
        if (daylightHours > 0.0) {
            sunshineRatio = Math.min(1.0, rst.getSunshineHours() / daylightHours);
        }

        return sunshineRatio;
    }

    private static double actualVaporPressure(RadiationInputs infc) {
        HumidityMeasureType promoted = infc.getHumidityType();

        // Humidity types other than the three cases return -Float.MAX_VALUE; a null type makes the
        // switch throw NullPointerException.
        double ea = -Float.MAX_VALUE;
        switch (promoted) {
            case DEW_POINT:
                ea = Psychrometrics.saturationVaporPressure(infc.getDewPoint());
                break;
            case RELATIVE_HUMIDITY:
                // Relative humidity is read as a percent: 60 with a saturation pressure of 2.0
                // gives 1.2.
                ea = infc.getRelativeHumidity() / 100.0 * Psychrometrics.saturationVaporPressure(infc.getTemperature());
                break;
            case DAILY_MIN_TEMPERATURE:
                ea = Psychrometrics.saturationVaporPressure(infc.getMinTemperature());
                break;
            default:
                break;
        }

        return ea;
    }

}
