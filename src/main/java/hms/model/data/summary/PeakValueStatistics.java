/*
 * Records the largest non-negative value fed one step at a time, the step at which it first
 * appeared, and the plain sum of all accepted values. Each addValue call advances the step count
 * in its finally block even when it rejects the value, so getPeakTime stays aligned with the
 * series. getPeakTime computes that time as the start plus the peak index times the interval in
 * minutes.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

public class PeakValueStatistics
  extends TimeTrackerBase
{
  private double peakValue = (0.0D / 0.0D);
  private int peakIndex = -1;
  private double sum = 0.0D;
  
  PeakValueStatistics(HecTime start, int interval)
  {
    super(start, interval);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    this.peakValue = (0.0D / 0.0D);
    this.peakIndex = -1;
    this.sum = 0.0D;
  }
  
  public boolean hasValue()
  {
    boolean result = true;
    if (Double.isNaN(this.peakValue)) {
      result = false;
    }
    return result;
  }
  
  public void addValue(double value)
  {
    try
    {
      // -3.4028234663852886E38 marks a missing value
      if ((value == -3.4028234663852886E38D) || (value < 0.0D) || (Double.isNaN(value)) || (Double.isInfinite(value))) {
        return;
      }
      if ((value > this.peakValue) || (Double.isNaN(this.peakValue)))
      {
        this.peakValue = value;
        this.peakIndex = getCount();
      }
      // A plain sum, not weighted by the interval: accepted values 2 and 3 with a NaN between them
      // give 5.
      this.sum += value;
    }
    finally
    {
      increment();
    }
  }
  
  public double getPeakValue()
  {
    // Until a value is accepted the sentinel is returned instead of NaN.
    if (Double.isNaN(this.peakValue)) {
      return -3.4028234663852886E38D;
    }
    return this.peakValue;
  }
  
  public HecTime getPeakTime()
  {
    if (Double.isNaN(this.peakValue))
    {
      HecTime time = new HecTime();
      time.setUndefined();
      
      return time;
    }
    HecTime time = getStart();
    
    time.addMinutes(this.peakIndex * getInterval());
    
    return time;
  }
  
  public double getSum()
  {
    return this.sum;
  }

  /** The unit system the values are in: 1 English, 2 metric. */
  private int unitSystem;

  public int getUnitSystem()
  {
    return this.unitSystem;
  }

  public void setUnitSystem(int unitSystem)
  {
    this.unitSystem = unitSystem;
  }

  public boolean isDefined()
  {
    return hasValue();
  }
}
