package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel loss time series builder.
 */
public class ChannelLossSeriesBuilder extends TimeSeriesBuilder {
    /**
     * Keyed by epoch milliseconds; a repeated time keeps the last value put.
     */
    final Map<Long, Double> channelLosses = new HashMap<>();

    /**
     * Put the channel loss values.
     *
     * @param times the times.
     * @param values the values.
     * @return this builder.
     */
    public ElementBuilder putChannelLosses(HecTimeArray times, HecDoubleArray values) {

        // Each call replaces earlier losses rather than appending.
        this.channelLosses.clear();
        // The length comes from times; values must hold at least as many entries, and extra values
        // are ignored.
        int length = times.numberElements();
        for (int index = 0; index < length; ++index)
            this.channelLosses.put(times.element(index).getTimeInMillis(), values.element(index).value());
        return this;
    } // end of 'putChannelLosses'

    /**
     * Build the channel loss series data.
     *
     * @return a channel loss series.
     */
    public ChannelLossSeries buildChannelLossSeries() {
        return new ChannelLossSeries(this);
    } // end of 'buildChannelLossSeries'

    /**
     * Both build methods return the same channel loss series type.
     */
    @Override
    public ElementData build2() {
        return buildChannelLossSeries();
    } // end of 'build2'

    @Override
    public SeriesData build() {
        return buildChannelLossSeries();
    } // edn of 'build'
} // end of 'ChannelLossSeriesBuilder'
