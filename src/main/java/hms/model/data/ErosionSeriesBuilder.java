package hms.model.data;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a flow (or excess) series into events: runs of values above a threshold. An event ends
 * once the given number of values in a row fall to the threshold or below; each event's segment
 * also holds the value before its first and after its last value above the threshold, so the
 * segment rises from and falls back to the threshold.
 */
public class ErosionSeriesBuilder {

    private final List<InflowSegment> segments = new ArrayList<>();

    /**
     * Reads the series and splits it into events (see build).
     *
     * @return The number of events, or the series' negative read code.
     */
    public int buildSeries(HmsTimeSeries series, double threshold, int gapSteps) {
        TimeSeriesContainer container = new TimeSeriesContainer();
        int status = series.read(container, true);
        if (status < 0 && status != -1) {
            segments.clear();
            return status;
        }
        return build(container, threshold, gapSteps);
    }

    /**
     * Splits the container's values into events above the threshold.
     *
     * @param container Regular series; missing values count as below the threshold.
     * @param threshold Values above it belong to an event.
     * @param gapSteps Values at or below the threshold in a row that end an event (at least 1).
     * @return The number of events.
     */
    public int build(TimeSeriesContainer container, double threshold, int gapSteps) {
        segments.clear();
        double[] values = container.values;
        if (values == null) {
            return 0;
        }
        int count = Math.min(values.length, container.numberValues > 0 ? container.numberValues : values.length);
        int gap = Math.max(1, gapSteps);
        int first = -1;
        int last = -1;
        for (int i = 0; i < count; i++) {
            if (values[i] > threshold && !Double.isNaN(values[i])) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            } else if (first >= 0 && i - last >= gap) {
                addSegment(container, values, count, first, last);
                first = -1;
            }
        }
        if (first >= 0) {
            addSegment(container, values, count, first, last);
        }
        return segments.size();
    }

    private void addSegment(TimeSeriesContainer container, double[] values, int count, int first, int last) {
        int from = Math.max(0, first - 1);
        int to = Math.min(count - 1, last + 1);
        double[] part = new double[to - from + 1];
        for (int i = from; i <= to; i++) {
            // Missing values inside an event carry no flow.
            part[i - from] = values[i] > -Float.MAX_VALUE / 2 ? values[i] : 0.0;
        }
        HecTime start;
        if (container.times != null && container.times.length > from) {
            start = new HecTime(1);
            start.set(container.times[from]);
        } else {
            start = container.getStartTime();
            start.addMinutes(from * container.interval);
        }
        segments.add(new InflowSegment(start, part, container.interval, container.units));
    }

    /** The events' segments, in time order. */
    public List<InflowSegment> getSegments() {
        return segments;
    }

    /** The events' statistics, in time order (one per segment). */
    public List<TimeSeriesStatistics> getTimeSteps() {
        return new ArrayList<>(segments);
    }

    /** Same as getTimeSteps. */
    public List<TimeSeriesStatistics> getSteps() {
        return getTimeSteps();
    }
}
