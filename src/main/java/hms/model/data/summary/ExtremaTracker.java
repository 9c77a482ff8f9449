package hms.model.data.summary;

import hec.heclib.util.HecTime;

/**
 * Tracks the smallest and largest sample in the window and the sample index where each first
 * appeared. The time of an extremum is start plus index times interval.
 */
public class ExtremaTracker extends TimeTrackerBase {
    /**
     * NaN means "not yet set" and -1 means "no index". The finally block in addValue relies on
     * these sentinels.
     */
    private double minValue = Double.NaN;
    private int minOffset = -1;
    private double maxValue = Double.NaN;
    private int maxOffset = -1;

    /**
     * Constructor.
     *
     * @param start    Start time for the base time window.
     * @param interval Interval between samples for the base time window.
     */
    ExtremaTracker(HecTime start, int interval) {
        super(start, interval);
    }

    /**
     * Clear all stored data and reset the count.
     */
    @Override
    public void reset() {
        super.reset();

        minValue = Double.NaN;
        minOffset = -1;
        maxValue = Double.NaN;
        maxOffset = -1;
    }

    /**
     * Check whether or not the extremum values were set.
     * @return Whether or not the extrema values was set.
     */
    public boolean hasExtrema() {
        // Any defined sample sets both extrema together, so in practice they are both NaN or both
        // set.
        return !Double.isNaN(minValue) && !Double.isNaN(maxValue);
    }

    /**
     * Add the incoming value to the data, updating extrema.
     * @param value The value to add.
     */
    public void addValue(double value) {
        // The finally block increments the count even when the value is skipped. This keeps sample
        // indexes aligned with time: with a 15-minute interval, a maximum at the fourth sample
        // (index 3) is reported at start+45 min, even if earlier samples were undefined.
        try {
            // Ignore HEC-undefined values, but still increment the count.
            if (value == -3.4028234663852886E38 || Double.isNaN(value) || Double.isInfinite(value)) return;

            // Set the extrema.
            if (value > maxValue || Double.isNaN(maxValue)) {
                maxValue = value;
                maxOffset = getCount();
            }
            if (value < minValue || Double.isNaN(minValue)) {
                minValue = value;
                minOffset = getCount();
            }
        } finally {
            // Increment the count.
            increment();
        }
    }

    /**
     * Get the maximum value stored.
     * @return The maximum value with unset values converted to the HEC-undefined value.
     */
    public double getMax() {
        // Returns the HEC-undefined value when no defined sample has been added.
        if (Double.isNaN(maxValue)) return -3.4028234663852886E38;
        else return maxValue;
    }

    /**
     * Get the time for the maximum value.
     * @return The time of the maximum value, or undefined if the value is not set.
     */
    public HecTime getMaxTime() {
        if (Double.isNaN(maxValue)) {
            HecTime t = new HecTime();
            t.setUndefined();
            return t;
        } else {
            HecTime t = getStart();
            // The offset is a sample index, so multiplying by the interval gives minutes from the
            // start.
            t.addMinutes(maxOffset * getInterval());

            return t;
        }
    }

    /**
     * Get the minimum value stored.
     * @return The minimum value with unset values converted to the HEC-undefined value.
     */
    public double getMin() {
        if (Double.isNaN(minValue)) return -3.4028234663852886E38;
        else return minValue;
    }

    /**
     * Get the time for the minimum value.
     * @return The time of the minimum value, or undefined if the value is not set.
     */
    public HecTime getMinTime() {
        if (Double.isNaN(minValue)) {
            HecTime t = new HecTime();
            t.setUndefined();
            return t;
        } else {
            HecTime t = getStart();
            t.addMinutes(minOffset * getInterval());

            return t;
        }
    }
}
