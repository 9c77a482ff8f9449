package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * One event segment of a flow series: its values, one interval apart from the start time, over
 * which an erosion method distributes the event's sediment.
 */
public class InflowSegment extends TimeSeriesStatistics {

    public InflowSegment(HecTime startTime, double[] values, int intervalMinutes, String units) {
        super(startTime, values, intervalMinutes, units);
    }

    /** Number of values in the segment. */
    public int getCount() {
        return values.length;
    }

    public double getValue(int i) {
        return values[i];
    }

    public int getIntervalMinutes() {
        return intervalMinutes;
    }
}
