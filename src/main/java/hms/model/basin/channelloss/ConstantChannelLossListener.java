/*
 * Receives rate and fraction change callbacks from a constant channel loss; both callbacks are
 * empty here.
 */
package hms.model.basin.channelloss;

import hms.ParameterValue;

public class ConstantChannelLossListener extends ChannelLossListener {
public ConstantChannelLossListener(final ConstantChannelLoss channelLoss) {
    super(channelLoss);
}

public void onRateChanged(final ParameterValue value) {

}

public void onFractionChanged(final ParameterValue value) {

}
}
