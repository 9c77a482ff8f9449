/*
 * Keeps a named series' values keyed by each time's milliseconds, so that lookups match exact
 * instants only, and returns each lookup as an HecDouble carrying the flow precision from the
 * project settings.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.data.ProjectDataRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of a named time series, looked up by time.
 */
public class TimeValueSeries {

    private final String seriesName;
    private final Map<Long, Double> valuesByTime;

    public TimeValueSeries(String fullName, HecTimeArray times, HecDoubleArray values) {
        this.seriesName = fullName;
        this.valuesByTime = new HashMap<>();
        int numElements = times.numberElements();
        // The times and values are read pairwise; a repeated time keeps the later value.
        for (int i = 0; i < numElements; i++) {
            valuesByTime.put(times.element(i).getTimeInMillis(), values.element(i).value());
        }
    }

    public HecDouble getValue(HecTime time) {
        HecDouble result = new HecDouble();
        // A missing time and a stored NaN are treated alike: no value is set on the result.
        double value = valuesByTime.getOrDefault(time.getTimeInMillis(), Double.NaN);
        if (!Double.isNaN(value)) {
            result.set(value);
        }
        result.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
        return result;
    }
}
