/*
 * Supplies a TransformObserver whose display callbacks all have empty bodies, so calling any
 * method here does nothing and a subclass overrides only those it needs.
 */
package hms.model.basin.transform;

import hms.ParameterValue;

public class ReachUpdatable extends TransformObserver {

    public ReachUpdatable(KinematicWave kinematicWave) {
        super(kinematicWave);
    }

    public void setEditable(boolean editable) {
    }

    public void setVisible(boolean visible) {
    }

    public void setLabel(String label) {
    }

    public void setLengthValue(ParameterValue pv) {
    }

    public void setSlopeValue(ParameterValue pv) {
    }

    public void setRoughnessValue(ParameterValue pv) {
    }

    public void setPlaneNumber(int planeNumber) {
    }

    public void setStepCount(int stepCount) {
    }

    /** A value of the given plane changed. */
    public void onReachChanged(int plane) {
    }

}
