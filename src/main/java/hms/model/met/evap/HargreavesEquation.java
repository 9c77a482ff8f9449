package hms.model.met.evap;

import hms.model.met.MetParameters;

public class HargreavesEquation
{
   public static double computeEt(MetParameters m, double coefficient)
   {
      double temperature = m.getMeanTemperature();
      double latitude = m.getLatitude();
      double w = 0.0864;
      double y = 1.0 / 2.45;
      // The result is never negative. Example: coefficient 0.0135, latitude 20, temperature 20,
      // 60-minute step gives about 0.015.
      return Math.max(0d, coefficient * (latitude * w * y) * (temperature + 17.8) / 24d * (m.getModel().getMinutes() / 60d));
   }
}
