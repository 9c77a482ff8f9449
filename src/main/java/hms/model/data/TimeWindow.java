/*
 * Holds a grid series with start and end times, built through TimeWindowBuilder. It averages the
 * series values at given points, counting undefined values as missing and returning NaN when no
 * value is defined.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.util.FileUtil;

import java.time.LocalDateTime;

public class TimeWindow {
    private final FloatGrid series;
    private final LocalDateTime startTime;
    private final LocalDateTime endTime;

    TimeWindow(TimeWindowBuilder builder) {
        series = builder.series;
        startTime = builder.startTime;
        endTime = builder.endTime;
    }

    public static TimeWindowBuilder builder() {
        return new TimeWindowBuilder();
    }

    /**
     * Both times come from fresh HecTime objects and the series is null. The subclass's
     * averageValues returns NaN without touching the series.
     */
    public static TimeWindow createEmpty() {
        TimeWindowBuilder builder = TimeWindow.builder().setStartTime(new HecTime()).setEndTime(new HecTime()).setSeries((FloatGrid)null);
        return new EmptyTimeWindow(builder);
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public float averageValues(int[] points) {
        int numElements = points.length;
        if (numElements == 0) {
            return Float.NaN;
        }
        if (series == null) {
            return Float.NaN;
        }
        // One point skips the loop; an undefined value there becomes NaN.
        if (numElements == 1) {
            float tmp = series.getValue(points[0], 1);
            if (!FileUtil.isDefinedValue(tmp)) {
                tmp = Float.NaN;
            }
            return tmp;
        }
        // Undefined values are skipped; if none are defined the mean is NaN. For example, 2 and 4 average
        // to 3.
        double sum = 0;
        int count = 0;
        for (int point : points) {
            float value = series.getValue(point, 1);
            if (FileUtil.isDefinedValue(value)) {
                sum += value;
                count++;
            }
        }
        if (count == 0) {
            return Float.NaN;
        }
        sum /= count;
        float result = (float)sum;
        // The mean is checked again after the cast to float and becomes NaN if undefined.
        if (!FileUtil.isDefinedValue(result)) {
            result = Float.NaN;
        }
        return result;
    }

    public GridDefinition getDataSet() {
        return series.getGrid();
    }
}
