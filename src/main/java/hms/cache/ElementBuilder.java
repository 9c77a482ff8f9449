/*
 * Collects up to four value series, each keyed by sample time in milliseconds, and passes itself
 * to a SeriesData constructor. Each load method clears its own map and refills it from paired time
 * and value arrays. Only the primary load also records the sample times, in their original order,
 * in the times array. Every setter and load returns the builder so calls can be chained. build()
 * hands the builder itself to SeriesData, so the loads should come first.
 */
package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

public class ElementBuilder {

    /**
     * Index of this series, set through setSeriesIndex and left at 0 otherwise.
     */
    int seriesIndex = 0;
    /** Unit system of the loaded values: 1 English, 2 SI. */
    int unitSystem = 0;
    /**
     * Sample times of the primary series in load order. This stays null until loadPrimarySeries
     * runs, and the other loads never change it.
     */
    long[] times;
    /**
     * Keys are epoch milliseconds. If a time repeats, the later value replaces the earlier one, so
     * the map can hold fewer entries than times.
     */
    final Map<Long, Double> primaryValues = new HashMap<>();
    final Map<Long, Double> secondaryValues = new HashMap<>();
    final Map<Long, Double> tertiaryValues = new HashMap<>();
    final Map<Long, Double> quaternaryValues = new HashMap<>();


    public ElementBuilder setSeriesIndex(final int seriesIndex) {
        this.seriesIndex = seriesIndex;
        return this;
    }

    /**
     * Expects valueData to have an element for every index of timeData. For example, times t0, t0,
     * t1 give a times array of length 3 but only two map entries, and the second value at t0 wins.
     */
    public ElementBuilder loadPrimarySeries(final HecTimeArray timeData, final HecDoubleArray valueData) {
        this.primaryValues.clear();

        long timeInMillis = 0L;
        int numberSamples = timeData.numberElements();
        this.times = new long[numberSamples];
        for (int i = 0; i < numberSamples; i++) {
            timeInMillis = timeData.element(i).getTimeInMillis();
            this.primaryValues.put(timeInMillis, valueData.element(i).value());

            // store the time for this sample
            times[i] = timeInMillis;
        }
        return this;
    }

    /**
     * Keys need not match the primary times, since each series is stored only by its own sample
     * times.
     */
    public ElementBuilder loadSecondarySeries(final HecTimeArray timeData, final HecDoubleArray valueData) {
        this.secondaryValues.clear();
        int numberSamples = timeData.numberElements();
        for (int i = 0; i < numberSamples; i++) {
            this.secondaryValues.put(timeData.element(i).getTimeInMillis(), valueData.element(i).value());
        }
        return this;
    }

    public ElementBuilder loadTertiarySeries(final HecTimeArray timeData, final HecDoubleArray valueData) {
        this.tertiaryValues.clear();
        int numberSamples = timeData.numberElements();
        for (int i = 0; i < numberSamples; i++) {
            this.tertiaryValues.put(timeData.element(i).getTimeInMillis(), valueData.element(i).value());
        }
        return this;
    }

    public ElementBuilder loadQuaternarySeries(final HecTimeArray timeData, final HecDoubleArray valueData) {
        this.quaternaryValues.clear();
        int numberSamples = timeData.numberElements();
        for (int i = 0; i < numberSamples; i++) {
            this.quaternaryValues.put(timeData.element(i).getTimeInMillis(), valueData.element(i).value());
        }
        return this;
    }

    /**
     * Passes the builder itself rather than a copy, so SeriesData works from whatever fields are
     * set on it at this point.
     */
    public SeriesData build() {
        return new SeriesData(this);
    }
}
