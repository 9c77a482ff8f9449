/*
 * Tracks the minimum and maximum of values fed one step at a time, with the step at which each
 * first occurred, and turns those steps into times from the tracker's start and interval. Unlike
 * the flow trackers, it accepts negative and zero values, rejecting only the sentinel, NaN and
 * infinite ones. Every call advances the step count through the finally block. The getters return
 * the sentinel or an undefined time until a value has been accepted, and reset clears everything.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

public class MinMaxStatistics
  extends TimeTrackerBase
{
  private double minValue = (0.0D / 0.0D);
  private int minIndex = -1;
  private double maxValue = (0.0D / 0.0D);
  private int maxIndex = -1;
  

  public MinMaxStatistics(HecTime start, int interval)
  {
    super(start, interval);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    this.minValue = (0.0D / 0.0D);
    this.minIndex = -1;
    this.maxValue = (0.0D / 0.0D);
    this.maxIndex = -1;
  }
  
  public boolean hasValue()
  {
    boolean result = true;
    if ((Double.isNaN(this.minValue)) || (Double.isNaN(this.maxValue))) {
      result = false;
    }
    return result;
  }
  
  public void addValue(double value)
  {
    try
    {
      // Negative values pass here, so series that can fall below zero, such as the air
      // temperatures this class tracks elsewhere, are kept.
      if ((value == -3.4028234663852886E38D) || (Double.isNaN(value)) || (Double.isInfinite(value))) {
        return;
      }
      // The isNaN test admits the first value, since any comparison with NaN is false; strict
      // comparisons keep the earliest step on ties.
      if ((value > this.maxValue) || (Double.isNaN(this.maxValue)))
      {
        this.maxValue = value;
        this.maxIndex = getCount();
      }
      if ((value < this.minValue) || (Double.isNaN(this.minValue)))
      {
        this.minValue = value;
        this.minIndex = getCount();
      }
    }
    finally
    {
      increment();
    }
  }
  
  public void addValues(double[] values)
  {
    for (int i = 0; i < values.length; i++) {
      addValue(values[i]);
    }
  }
  
  public double getMax()
  {
    if (Double.isNaN(this.maxValue)) {
      return -3.4028234663852886E38D;
    }
    return this.maxValue;
  }
  
  public HecTime getMaxTime()
  {
    if (Double.isNaN(this.maxValue))
    {
      HecTime time = new HecTime();
      time.setUndefined();
      
      return time;
    }
    HecTime time = getStart();
    
    time.addMinutes(this.maxIndex * getInterval());
    
    return time;
  }
  
  public double getMin()
  {
    if (Double.isNaN(this.minValue)) {
      return -3.4028234663852886E38D;
    }
    return this.minValue;
  }
  
  public HecTime getMinTime()
  {
    if (Double.isNaN(this.minValue))
    {
      HecTime time = new HecTime();
      time.setUndefined();
      
      return time;
    }
    HecTime time = getStart();
    
    // Example: a minimum at index 3 with a 60-minute interval is dated 180 minutes after the
    // start.
    time.addMinutes(this.minIndex * getInterval());
    
    return time;
  }
}
