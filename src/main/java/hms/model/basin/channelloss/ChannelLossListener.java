/*
 * Base listener that registers itself with a channel loss on construction and receives its change
 * callbacks until detached.
 */
package hms.model.basin.channelloss;

public class ChannelLossListener {
public ChannelLossListener(final ReachFlowEvent owner) {
    this.channelLoss = owner;
    this.channelLoss.addListener(this);
}

public void detach() {
    if (channelLoss != null) {
        this.channelLoss.removeListener(this);
        this.channelLoss = null;
    }
}

public void onChannelLossChanged() {

}

protected ReachFlowEvent channelLoss;
}
