package hms.gui.basin.table;

import hms.model.basin.ChannelShape;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ReachUpdatable;

/**
 * Copies the values of one kinematic wave channel (subcollector or collector) back into its
 * table row when the channel changes in the model.
 */
class KWaveReachUpdater extends ReachUpdatable {

    final KWaveReachModel owner;
    final int reachType;

    KWaveReachUpdater(KWaveReachModel owner, KinematicWave reach, int reachType) {
        super(reach);
        this.owner = owner;
        this.reachType = reachType;
    }

    /**
     * Reacts only to changes on this row's channel, and not while the row is writing its own
     * values back in dispose.
     */
    public void onReachChanged(int p) {
        if (reachType == p && !owner.updating) {
            ChannelSegment segment = owner.getReachData();
            owner.setLength(segment.getLength().toString());
            owner.setSlope(segment.getSlope().toString());
            owner.setManningsN(segment.getManningsN().toString());
            owner.setSubReaches(segment.getSubReaches().toString());
            // A circular shape keeps its diameter in the width value.
            if (segment.getShape().equals(ChannelShape.CIRCULAR)) {
                owner.setDiameter(segment.getWidth().toString());
            } else {
                owner.setWidth(segment.getWidth().toString());
            }
            owner.setSideSlope(segment.getSideSlope().toString());
        }
    }
}
