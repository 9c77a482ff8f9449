/*
 * Reloads a KWaveTransformRow's plane values from the model when the kinematic-wave reach reports
 * a change to the plane index this listener was built with.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.transform.ReachUpdatable;

/**
 * Reloads the row values when its plane changes in the model.
 */
class PlaneListener extends ReachUpdatable {

    final int plane;
    final KWaveTransformRow owner;

    PlaneListener(KWaveTransformRow owner, KinematicWave reach, int plane) {
        super(reach);
        this.owner = owner;
        this.plane = plane;
    }

    @Override
    public void onReachChanged(int p) {
        // Other plane indices are ignored, and nothing is reloaded while the row's updating flag
        // is set; each segment value is copied into the row as text, so every getter here must
        // return non-null.
        if (plane == p && !owner.updating) {
            PlaneSegment segment = owner.getParams();
            owner.setLength(segment.getLength().toString());
            owner.setSlope(segment.getSlope().toString());
            owner.setRoughness(segment.getRoughness().toString());
            owner.setPercentArea(segment.getPercentArea().toString());
            owner.setRoutingSteps(segment.getRoutingSteps().toString());
        }
    }

}
