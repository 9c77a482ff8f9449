/*
 * Tracks the largest value seen over a stream fed one time step at a time, with the step it came
 * at, and the sum of every increase between consecutive accepted values. addValue is the only
 * method that changes this state, and reset returns all of it to the starting values. The getters
 * read the state back, turning the stored step index into a time from the tracker's start and
 * interval.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

public class AccumulatedRiseStatistics
  extends TimeTrackerBase
{
  /**
   * NaN until the first accepted value; hasValue, getMax and getMaxTime read NaN as nothing
   * recorded yet.
   */
  private double maxValue = (0.0D / 0.0D);
  private int maxIndex = -1;
  /**
   * Starts at zero, so the first accepted value counts in full as a rise from zero.
   */
  private double lastValue = 0.0D;
  private double totalRise = 0.0D;
  

  public AccumulatedRiseStatistics(HecTime start, int interval)
  {
    super(start, interval);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    this.maxValue = (0.0D / 0.0D);
    this.maxIndex = -1;
    this.lastValue = 0.0D;
    this.totalRise = 0.0D;
  }
  
  public boolean hasValue()
  {
    boolean result = true;
    if (Double.isNaN(this.maxValue)) {
      result = false;
    }
    return result;
  }
  
  public void addValue(double value)
  {
    try
    {
      // A rejected value returns early but still reaches the finally block, so every call advances
      // the step count and later indexes stay aligned with time.
      if ((value == -3.4028234663852886E38D) || (value < 0.0D) || (Double.isNaN(value)) || (Double.isInfinite(value))) {
        return;
      }
      // Comparisons with NaN are always false, so the isNaN test lets the first value in; the
      // strict comparison keeps the earliest step when values tie.
      if ((value > this.maxValue) || (Double.isNaN(this.maxValue)))
      {
        this.maxValue = value;
        this.maxIndex = getCount();
      }
      // Only increases between consecutive values are accumulated
      if (value > this.lastValue) {
        // Example: values 5, 3, 7 add 5 (from the starting zero), nothing, then 4, for a total
        // rise of 9.
        this.totalRise += (value - this.lastValue);
      }
      this.lastValue = value;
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
    
    // Example: index 4 at a 15-minute interval gives the start plus 60 minutes.
    time.addMinutes(this.maxIndex * getInterval());
    
    return time;
  }
  
  public double getRise()
  {
    return this.totalRise;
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
