package hms.model.met;

/**
 * Defines the min and the max values for a given range.
 */
public class DoubleRange
{
  /**
   * No ordering between min and max is enforced. Either end may be set alone.
   */
  private double min;
  private double max;

  /**
   * Creates a new <code>DoubleRange</code>.
   *
   * @param min
   *          the min value.
   * @param max
   *          the max value.
   */
  public DoubleRange(double min, double max)
  {
    this.min = min;
    this.max = max;
  }

  /**
   * Creates a new <code>DoubleRange</code>.
   */
  public DoubleRange()
  {
    // Both ends start at the same unset value MetParameters uses.
    this.min = -3.4028234663852886E38;
    this.max = -3.4028234663852886E38;
  }

  /**
   * Gets the range max.
   *
   * @return the range max.
   */
  public double getMax()
  {
    return max;
  }

  /**
   * Gets the range min.
   *
   * @return the range min.
   */
  public double getMin()
  {
    return min;
  }

  /**
   * Sets the max value for this range.
   *
   * @param max
   *          the max value for this range.
   */
  public void setMax(double max)
  {
    this.max = max;
  }

  /**
   * Sets the min value for this range.
   *
   * @param min
   *          the min value for this range.
   */
  public void setMin(double min)
  {
    this.min = min;
  }
}
