package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.MetParameters;
import hms.model.met.Psychrometrics;
import hms.model.met.radiation.Sol;
import hms.util.FileUtil;

import java.time.LocalDateTime;

/**
 * A static class which controls the computation actual ET using the
 * Hamon method.
 *
 */

public class HamonEquation
{

    /**
     * Computes the actual ET
     * @param params A MetParameters containing current atmospheric conditions
     * @param coefficient The Hamon coefficient
     * @param latitude The project latitude in degrees
     * @param longitude The project longitude in degrees
     * @return The actual ET
     */
    public static double hourlyEt(MetParameters params,
                                  double coefficient,
                                  double latitude,
                                  double longitude)
    {
      // A missing reading gives NaN, and a reading at or below zero gives no ET. Both return
      // before any solar work is done.
      final double temp_c = params.getMeanTemperature();
      if (!FileUtil.isDefinedValue(temp_c)) return Double.NaN;
      if (temp_c <= 0) return 0.0;
      
      final TimeStep t = params.getModel();
      final int dt     = t.getIntervalMinutes(); // Length of the time window in minutes
      final double pSat   = 10 * Psychrometrics.saturationVaporPressure(temp_c); // kPa to mb

      // The day of year is taken at the middle of the interval. A daily step ending at 00:00 on
      // Jan 2 has its middle at noon Jan 1, so it uses Jan 1 daylight rather than the next day's.
      final LocalDateTime t2 = t.getEndTime().minusMinutes(dt / 2);
      final int day     = t2.getDayOfYear();
      // Degrees to radians (π/180), the unit daylightHours is given here.
      final double phi  = latitude * 0.017453292519943295;
      final double dayhrs  = Sol.daylightHours(day, phi);

      // Scales the coefficient by daylight relative to a 12-hour day. For example, 14 daylight
      // hours gives coefficient × 14/12.
      double w = coefficient * dayhrs / (24.0 / 2.0 );

      w *= pSat;

      final double pet;
      
      // Sub-daily steps spread the value over the daylight hours.
      if (dt < 1440) {
          LocalDateTime time = t.getEndTime();
          int doy = time.getDayOfYear();
          int rise = Sol.sunriseMinutes(doy, 0, latitude, longitude);
          int set = Sol.sunsetMinutes(doy, 0, latitude, longitude);
          int minute = time.getHour() * 60 + time.getMinute();
          double weight = HamonEquation.daylightWeight(minute, dt, rise, set);
          pet = w * weight;
      }
      else {
          // Daily or longer steps scale by whole days, so dt = 1440 gives exactly w.
          pet = w * dt / 1440;
      }

      // Negative results are clamped to zero.
      return Math.max(0.0, pet);
    }

    /**
     * Weights the ET according to the amount over which the interval overlaps the daylight hours.
     * @param minute The minute of the day at the end of the interval
     * @param dt The interval length in minutes
     * @param sunrise The sunrise minute of the day
     * @param sunset The sunset minute of the day
     * @return The weight of the interval
     */
    private static double daylightWeight(int minute, int dt, int sunrise, int sunset)
    {
      // The interval is (minute − dt, minute]. Only the part inside [sunrise, sunset] counts, and
      // an interval entirely outside daylight gets weight 0.
      int start = minute - dt;
      if ((minute >= sunrise) && (start <= sunset)) {
          int dl = sunset - sunrise;
          int the1 = Math.max(start, sunrise) - sunrise;
          int the2 = Math.min(minute, sunset) - sunrise;
          // This integrates a half-sine over daylight, so the weights across a full day sum to 1.
          // For sunrise 360 and sunset 1080 (dl = 720), the hour ending at 720 gives 0.5 ×
          // (cos(π·300/720) − cos(π·360/720)) ≈ 0.5 × (0.259 − 0) ≈ 0.129.
          double m1 = Math.cos(Math.PI * the1 / dl);
          double m2 = Math.cos(Math.PI * the2 / dl);
          return 0.5 * (m1 - m2);
      }
      else
          return 0.0;
    }

}
