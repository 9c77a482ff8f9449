package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * Statistics of one event of a time series: the run of regular values from its start time to its
 * end time, with the event's peak (limit), its volume (base: the values integrated over time in
 * seconds) and the highest average over a moving window.
 */
public class TimeSeriesStatistics {

    final HecTime startTime;
    final double[] values;
    final int intervalMinutes;
    final String units;

    /**
     * @param startTime Time of the first value.
     * @param values Values of the event, one interval apart.
     * @param intervalMinutes Interval between the values.
     * @param units Units of the values.
     */
    public TimeSeriesStatistics(HecTime startTime, double[] values, int intervalMinutes, String units) {
        this.startTime = new HecTime(startTime);
        this.values = values;
        this.intervalMinutes = intervalMinutes;
        this.units = units;
    }

    public HecTime getStartTime() {
        return new HecTime(startTime);
    }

    /** Time of the last value. */
    public HecTime getEndTime() {
        HecTime end = new HecTime(startTime);
        end.addMinutes(Math.max(0, values.length - 1) * intervalMinutes);
        return end;
    }

    public String getUnits() {
        return units;
    }

    /** The event's peak value. */
    public double getLimit() {
        double peak = -Float.MAX_VALUE;
        for (double v : values) {
            peak = Math.max(peak, v);
        }
        return peak;
    }

    /** The event's volume: the values integrated by trapezoids over the intervals, in value-seconds. */
    public double getBase() {
        double sum = 0.0;
        for (int i = 0; i < values.length - 1; i++) {
            sum += 0.5 * (values[i] + values[i + 1]) * intervalMinutes * 60.0;
        }
        return sum;
    }

    /**
     * The highest amount over a moving window of the given minutes: the window's values (per
     * interval) averaged and taken over the window's minutes, so a per-interval depth gives the
     * depth of the window, at any interval; -Float.MAX_VALUE when the event has no values.
     */
    public double getMaximum(int windowMinutes) {
        if (values.length == 0) {
            return -Float.MAX_VALUE;
        }
        int width = intervalMinutes <= 0 ? 1 : (int) Math.ceil(windowMinutes / (double) intervalMinutes);
        width = Math.max(1, Math.min(width, values.length));
        double sum = 0.0;
        for (int i = 0; i < width; i++) {
            sum += values[i];
        }
        double max = sum;
        for (int i = width; i < values.length; i++) {
            sum += values[i] - values[i - width];
            max = Math.max(max, sum);
        }
        return intervalMinutes <= 0 ? max : max / width * windowMinutes / intervalMinutes;
    }
}
