package hms.model.data.summary;

import hec.heclib.util.HecTime;

/**
 * Tracks minimum and maximum values as well as the period at which they occur.<p>
 * The algorithm for tracking values is: <p>
 * <ul> Use the first value as both the minimum and maximum</ul>
 * <ul>Replace either the minimum/maximum if the new value exceeds the minimum/maximum</ul>
 * <ul>Ignore the value if it does not exceed either</ul>
 */
public class ExtremeTracker
    extends TimeTrackerBase {
  /**
   * The minimum value.
   */
  private double minimum = Double.NaN;

  /**
   * The index of the last period that contributed to the minimum.
   */
  private int minimumIndex = -1;

  /**
   * The maximum value.
   */
  private double maximum = Double.NaN;

  /**
   * The index of the last period that contributed to the maximum.
   */
  private int maximumIndex = -1;

  /**
   * The first value.
   */
  private double first = Double.NaN;

  /**
   * The last value.
   */
  private double last = Double.NaN;

  /**
   * Constructs a ExtremeTracker.
   * @param[in] start The time that marks the start of the period.
   * @param[in] intervalInMinutes Number of minutes in a regular interval.
   */
  ExtremeTracker(HecTime start, int intervalInMinutes) {
    super(start, intervalInMinutes);
  }

  /**
   * Resets the object to its initial state.
   */
  @Override
  public void reset() {
    // The base state must be reset as well, so the period count used for the min and max indices
    // starts again from zero.
    super.reset();
    minimum = Double.NaN;
    minimumIndex = -1;
    maximum = Double.NaN;
    maximumIndex = -1;
    first = Double.NaN;
    last = Double.NaN;
  }

  /**
   * Indicates if this object has defined values.
   * @return Returns true if the object has defined values, false otherwise.
   */
  public boolean isDefined() {
    // Every field becomes non-NaN at the first accepted value, so this is false only until a
    // usable value has been added.
    boolean b = true;
    if (Double.isNaN(minimum) ||
        Double.isNaN(maximum) ||
        Double.isNaN(first) ||
        Double.isNaN(last)) {
      b = false;
    }
    return b;
  }

  /**
   * Adds the provided value to the count.
   * <p/>
   * Undefined, NaN and infinite values are skipped but still advance the period count.
   * @param[in] dvalue The value to add.
   */
  public void addValue(double dvalue) {
    // The finally block advances the period count even for skipped values, so indices stay in step
    // with time and min/max times remain correct across gaps.
    try {
      // Special conditions.
      if (dvalue == -3.4028234663852886E38 ||
          Double.isNaN(dvalue) ||
          Double.isInfinite(dvalue)) {
        return;
      }

      // first is set only once, by the first accepted value, until reset.
      if (Double.isNaN(first)) {
        this.first = dvalue;
      }

      // Set maximum.
      if (dvalue > maximum || Double.isNaN(maximum)) {
        maximum = dvalue;
        // Strict greater-than keeps the earliest period when the maximum repeats.
        maximumIndex = getCount();
      }

      // Set minimum.
      if (dvalue < minimum || Double.isNaN(minimum)) {
        minimum = dvalue;
        // Strict less-than keeps the earliest period when the minimum repeats.
        minimumIndex = getCount();
      }

      last = dvalue;
    }
    finally {
      increment();
    }
  }

  /**
   * Returns the maximum value or -3.4028234663852886e+38 if the value is undefined.
   * @return The maximum value or -3.4028234663852886e+38 if the value is undefined.
   */
  public double getMaximum() {
    if (Double.isNaN(maximum)) {
      return -3.4028234663852886E38;
    }
      else {
      return maximum;
      }
  }

  /**
   * The time the maximum occurred or an Undefined HecTime if not defined.
   * @return The time the maximum occurred or an Undefined HecTime if not defined.
   */
  public HecTime getMaximumTime() {
    if (Double.isNaN(maximum)) {
      HecTime t = new HecTime();
      t.setUndefined();
      return t;
    }
    // The time is start plus index times interval; e.g. index 3 at 15 minutes gives start plus 45
    // minutes.
    HecTime t = this.getStart();
    t.addMinutes(this.maximumIndex * this.getInterval());
    return t;
  }

  /**
   * Returns the minimum value or -3.4028234663852886e+38 if the value is undefined.
   * @return The minimum value or -3.4028234663852886e+38 if the value is undefined.
   */
  public double getMinimum() {
    if (Double.isNaN(minimum)) {
      return -3.4028234663852886E38;
    }
    else {
      return minimum;
      }
  }

  /**
   * The time the minimum occurred or an Undefined HecTime if not defined.
   * @return The time the minimum occurred or an Undefined HecTime if not defined.
   */
  public HecTime getMinimumTime() {
    if (Double.isNaN(minimum)) {
      HecTime t = new HecTime();
      t.setUndefined();
      return t;
    }
    // Same offset rule as getMaximumTime, using the minimum's period index.
    HecTime t = this.getStart();
    t.addMinutes(this.minimumIndex * this.getInterval());
    return t;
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
}
