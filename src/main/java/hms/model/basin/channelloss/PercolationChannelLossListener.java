/*
 * Receives percolation rate change callbacks from a channel loss; the callback is empty here.
 */
package hms.model.basin.channelloss;

import hms.ParameterValue;

public class PercolationChannelLossListener extends ChannelLossListener {
public PercolationChannelLossListener(final ReachFlowEvent channelLoss) {
    super(channelLoss);
}

public void onRateChanged(final ParameterValue value) {
}
}
