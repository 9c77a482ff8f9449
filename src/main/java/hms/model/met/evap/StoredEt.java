package hms.model.met.evap;

import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.InterpolatedGage;

import java.time.LocalDateTime;

class StoredEt extends SpecifiedEt
{
   /**
    * Filled through MethodWrapper.setValue and clearAt.
    */
   final doubleArrayContainer values = new doubleArrayContainer();
   
   /**
    * Class constructor.
    * 
    * @param parent The model which owns this one.
    */
   public StoredEt(SubbasinMet parent, int order)
   {
      super(order, parent);
   }

   @Override
   GageTimeSeriesSource findGage(String partC)
   {
      // The gage reads the in-memory values; partC is ignored.
      return new InterpolatedGage(values, GageType.ET_GAGE, getSeriesSource());
   }
   
   @Override
   double[] fetchSeries(String partC, GageType type, LocalDateTime start, LocalDateTime end, int interval)
   {
      // Returns a copy of the stored values from the second slot (the first holds the run's start,
      // the request starts one interval after it, as InterpolatedGage reads), ignoring partC, type
      // and the time window. Later changes to values do not reach the returned array.
      double[] output = new double[Math.max(0, values.length - 1)];
      System.arraycopy(values.array, 1, output, 0, output.length);
      return output;
   }
}
