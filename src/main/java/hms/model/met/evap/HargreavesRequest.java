package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.met.temperature.AirTemperatureMethod;

public class HargreavesRequest
{
   private TimeStep time;
   // Marker for an undefined value.
   private double value = -3.4028234663852886E38;
   private AirTemperatureMethod container;

   /**
    * Returns the time for which this request is configured
    */
   TimeStep getTime()
   {
      return time;
   }
   
   /**
    * Sets the time for which this request is configured.
    */
   void setTime(TimeStep value)
   {
      this.time = value;
   }
   
   protected AirTemperatureMethod getContainer()
   {
      return container;
   }
   
   protected void setContainer(AirTemperatureMethod value)
   {
      this.container = value;
   }
   
   /**
    * An unset value returns 0.0135, the same default as the coefficient.
    */
   public double getValue()
   {
      if (value == -3.4028234663852886E38)
         return 0.0135;
      return value;
   }

   /**
    * Setting -Float.MAX_VALUE makes the request read as unset again.
    */
   public void setValue(double value)
   {
      this.value = value;
   }
}
