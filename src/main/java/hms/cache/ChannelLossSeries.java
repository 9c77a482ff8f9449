package hms.cache;

import java.util.Map;

/**
 * Channel loss time series
 */
public class ChannelLossSeries extends ElementData {
    private final Map<Long, Double> channelLosses;

    /**
     * Public constructor.
     *
     * @param builder the builder.
     */
    public ChannelLossSeries(ChannelLossSeriesBuilder builder) {
        super(builder);
        // The map is shared with the builder, not copied; later putChannelLosses calls on that
        // builder change this object.
        this.channelLosses = builder.channelLosses;
    } // end of (constructor)

} // end of 'ChannelLossSeries'
