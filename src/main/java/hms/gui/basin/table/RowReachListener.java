package hms.gui.basin.table;

import hms.model.basin.ChannelShape;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ReachUpdatable;

/**
 * Copies the values of a kinematic wave transform's main channel back into its table row when
 * the channel changes in the model.
 */
class RowReachListener extends ReachUpdatable {

    /** The segment number of the main channel, as the row reads it. */
    private static final int CHANNEL = 3;

    final KWaveTransformRow owner;
    private final KinematicWave reach;

    RowReachListener(KWaveTransformRow owner, KinematicWave source, KinematicWave reach) {
        super(source);
        this.owner = owner;
        this.reach = reach;
    }

    /**
     * Reacts only to changes on the main channel, and not while the row is writing its own values
     * back in dispose.
     */
    public void onReachChanged(int p) {
        if (p == CHANNEL && !owner.updating) {
            ChannelSegment segment = reach.getSegment(CHANNEL);
            owner.setLength(segment.getLength().toString());
            owner.setSlope(segment.getSlope().toString());
            owner.setSubReaches(segment.getSubReaches().toString());
            owner.setManningsN(reach.getManningsN().toString());
            // Circular channels keep their diameter in the segment's width value.
            if (segment.getShape().equals(ChannelShape.CIRCULAR)) {
                owner.setDiameter(segment.getWidth().toString());
            } else {
                owner.setWidth(segment.getWidth().toString());
            }
            owner.setSideSlope(segment.getSideSlope().toString());
        }
    }
}
