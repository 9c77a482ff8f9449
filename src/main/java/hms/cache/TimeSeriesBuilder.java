package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.model.basin.TimeValueSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assembles the data for an {@link ElementData}.
 */
public class TimeSeriesBuilder extends ElementBuilder {

	final List<TimeValueSeries> elements = new ArrayList<>();

	final Map<Long, Double> values = new HashMap<>();

	public TimeSeriesBuilder addElement(TimeValueSeries timeSeries) {
		elements.add(timeSeries);
        return this;
	}

	/**
	 * Assigns a set of values.
	 * @param times The reference times of the values.
	 * @param data The values at the matching times.
	 * @return This TimeSeriesBuilder instance, so you can chain puts.
	 */
	public TimeSeriesBuilder putValues(HecTimeArray times, HecDoubleArray data) {
        // data must hold at least as many entries as times. A time already present is overwritten,
        // so the last put for a moment wins.
        int size = times.numberElements();
        for (int i = 0; i < size; i++) {
            values.put(times.element(i).getTimeInMillis(), data.element(i).value());
        }
		return this;
	}

	/**
	 * Each build shares this builder's collections, so later changes here reach every ElementData
	 * already built.
	 */
	public ElementData build2() {
		return new ElementData(this);
	}

	@Override
	public SeriesData build() {
		return build2();
	}

	public SeriesData buildSeriesData() {
		return build();
	}

	public ElementData buildElementData() {
		return build2();
	}

}
