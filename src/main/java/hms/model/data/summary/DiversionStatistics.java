/*
 * Accumulates minimum, maximum, the step at which each first occurred, a trapezoidal volume and a
 * running average over values fed one step at a time. addValue rejects the sentinel, negative, NaN
 * and infinite values, but its finally block still advances the shared step count, so stored
 * indexes keep pace with time from the start. The getters turn an index into the start plus index
 * times interval minutes. Until a value arrives they report the sentinel or an undefined time.
 * reset restores every field.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

public class DiversionStatistics
  extends TimeTrackerBase
{
  /**
   * Minimum, maximum, last value and average start as NaN; hasValue and the getters read NaN as
   * nothing recorded.
   */
  private double minValue = (0.0D / 0.0D);
  private int minIndex = -1;
  private double maxValue = (0.0D / 0.0D);
  private int maxIndex = -1;
  
  private double lastValue = (0.0D / 0.0D);
  private double volume = 0.0D;
  
  private double average = (0.0D / 0.0D);
  /**
   * Counts accepted values only, for the running average, whereas the tracker's count advances on
   * every call.
   */
  private int count2 = 0;
  

  DiversionStatistics(HecTime start, int interval)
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
    this.lastValue = (0.0D / 0.0D);
    this.volume = 0.0D;
    this.average = (0.0D / 0.0D);
    this.count2 = 0;
  }
  
  public boolean hasValue()
  {
    boolean result = true;
    // All three fields leave NaN together on the first accepted value, so this is false exactly
    // until one value has been accepted.
    if ((Double.isNaN(this.minValue)) || (Double.isNaN(this.maxValue)) || (Double.isNaN(this.average))) {
      result = false;
    }
    return result;
  }
  
  public void addValue(double value)
  {
    try
    {
      if ((value == -3.4028234663852886E38D) || (value < 0.0D) || (Double.isNaN(value)) || (Double.isInfinite(value))) { return;
      }
      // Comparisons with NaN are always false, so the isNaN test lets the first value in; strict
      // comparison keeps the earliest step on ties.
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
      // The first accepted value only primes lastValue, so volume grows from the second on; with a
      // 60-minute interval, flows 10 then 20 add 3600 × 0.5 × 30 = 54,000 in the flow's cubic
      // unit.
      if (Double.isNaN(this.lastValue))
      {
        this.lastValue = value;
      }
      else
      {
        // Trapezoidal volume over one interval given in minutes
        this.volume += getInterval() * 60.0D * 0.5D * (this.lastValue + value);
        
        this.lastValue = value;
      }
      if (this.count2 == 0)
      {
        this.average = value;
        this.count2 += 1;
      }
      else
      {
        // Running mean: an average of 4 over two values and a new value of 10 give (10 + 2 × 4) /
        // 3 = 6.
        this.average = ((value + this.count2 * this.average) / (this.count2 + 1));
        this.count2 += 1;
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
    
    // Example: index 4 at a 15-minute interval gives the start plus 60 minutes.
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
    
    time.addMinutes(this.minIndex * getInterval());
    
    return time;
  }
  
  public double getVolume()
  {
    return this.volume;
  }
  
  public double getAverage()
  {
    return this.average;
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
