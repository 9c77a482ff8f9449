package hms.model.basin;

/**
 * Listener for changes to a computation point: its calibration variables and graphs. Registers
 * with the point when created. Default (no function) implementations are provided so that
 * subclasses only override the methods they need.
 */
public class ComputationPointListener {
    private ComputationPoint point;

    /**
     * For subclasses that register with their point themselves.
     */
    protected ComputationPointListener() {
    }

    public ComputationPointListener(ComputationPoint point) {
        this.point = point;
        point.addListener(this);
    }

    /** The point was disposed; it drops its listeners itself. */
    public void dispose() {
        point = null;
    }

    public void onCalibrationVariableAdded(CalibrationVariable variable, int set) {
    }

    public void onCalibrationVariableRemoved(CalibrationVariable variable, int set) {
    }

    public void onCalibrationVariableChanged(CalibrationVariable variable, int set) {
    }

    public void onGraphAdded(DataDisplayManager graph) {
    }

    public void onGraphRemoved(DataDisplayManager graph) {
    }

    public void onGraphChanged(DataDisplayManager graph) {
    }
}
