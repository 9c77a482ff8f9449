/*
 * Gathers the minimum, maximum, plain sum, trapezoidal volume and running average of values fed
 * one step at a time. FileUtil.isValid decides which values count, and every call, accepted or
 * not, advances the step count through the finally block. Only the maximum, sum, volume and
 * average are readable. getMax returns NaN until a value is accepted, and the average stays NaN
 * until then.
 */
package hms.model.data.summary;

import hec.heclib.util.HecTime;

import hms.util.FileUtil;

public class ValueStatistics
  extends TimeTrackerBase
{
  private double minValue = Double.MAX_VALUE;
  /**
   * Starts below every value so that negative and zero values still update the maximum.
   */
  private double maxValue = Double.NEGATIVE_INFINITY;
  private double sum = 0.0D;
  
  private double volume = 0.0D;
  private double lastValue = Double.NaN;
  
  private double average = (0.0D / 0.0D);
  private int count3 = 0;
  

  ValueStatistics(HecTime start, int interval)
  {
    super(start, interval);
  }
  
  @Override
  public void reset()
  {
    super.reset();
    this.minValue = Double.MAX_VALUE;
    this.maxValue = Double.NEGATIVE_INFINITY;
    this.sum = 0.0D;
    this.lastValue = (0.0D / 0.0D);
    this.volume = 0.0D;
    this.average = (0.0D / 0.0D);
    this.count3 = 0;
  }
  
  public void addValue(double value)
  {
    try
    {
      if (!FileUtil.isValid(value)) {
        return;
      }
      if (value < this.minValue) {
        this.minValue = value;
      }
      if (value > this.maxValue) {
        this.maxValue = value;
      }
      this.sum += value;
      // The first accepted value only primes lastValue; with a 60-minute interval, values 10 then
      // 20 add 3600 × 0.5 × 30 = 54,000.
      if (!Double.isNaN(this.lastValue)) {
        this.volume += getInterval() * 60.0D * 0.5D * (this.lastValue + value);
      }
      this.lastValue = value;
      if (this.count3 == 0)
      {
        this.average = value;
      }
      else
      {
        // Running mean over accepted values: an average of 4 over two values and a new 10 give (10
        // + 8) / 3 = 6.
        this.average = ((value + this.count3 * this.average) / (this.count3 + 1));
      }
      this.count3 += 1;

    }
    finally
    {
      increment();
    }
  }
  
  public void addValues(double[] values)
  {
    for (double value : values) {
      addValue(value);
    }
  }
  
  public double getMax()
  {
    // A zero count means no value has been recorded
    if (this.count3 == 0) {
      return Double.NaN;
    }
    return this.maxValue;
  }
  
  public double getSum()
  {
    return this.sum;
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

  public void setUnitSystem(int unitSystem)
  {
    this.unitSystem = unitSystem;
  }
}
