package hms.model.data.summary;

import hec.heclib.util.HecTime;

/**
 * Parameters for tracking time-windowed statistics.
 */
public class TimeTrackerBase {
    private HecTime start;
    private int interval;
    private int count;
    private int offset;

    /**
     * Constructor.
     *
     * @param start Start time for the base time window.
     * @param intervalMinutes Interval between samples for the base time window.
     */
    TimeTrackerBase(HecTime start, int intervalMinutes) {
        // The start time is copied, so later changes to the caller's HecTime do not move this
        // window.
        this.start = new HecTime(start);
        this.interval = intervalMinutes;

        // A new tracker has no samples yet. The offset is stored only for callers, and nothing in
        // this class reads it.
        count = 0;
        offset = 0;
    }

    /**
     * Restart the count for calculations.
     */
    public void reset() {
        // Only the count restarts. Start, interval and offset keep their values.
        count = 0;
    }

    /**
     * Get the start date/time for the base time window.
     * @return A copy of the start date/time.
     */
    public HecTime getStart() {
        // A copy is returned so that callers such as ExtremaTracker can call addMinutes on it
        // without shifting the stored start.
        return new HecTime(start);
    }

    /**
     * Get the interval, in minutes, for the base time window.
     * @return The interval, in minutes.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Simple getter for the count.
     * @return The current number of samples for the base time window.
     */
    public int getCount() {
        return count;
    }

    /**
     * Increment the number of samples for the base time window.
     */
    public void increment() {
        count += 1;
    }

    /**
     * Set the offset.
     * @param offset The current offset.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Simple getter for the offset.
     * @return The current offset.
     */
    public int getOffset() {
        return offset;
    }
}
