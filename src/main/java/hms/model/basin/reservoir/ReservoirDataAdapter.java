package hms.model.basin.reservoir;

import hms.ParameterValue;

/**
 * Listener with empty handlers, so subclasses override only the events they need.
 */
public class ReservoirDataAdapter extends ReservoirListener {
    public ReservoirDataAdapter(SpecifiedOutflowRoute e) {
        super(e);
    }

    public void onFilePathChanged(String value) {
    }

    public void onElevationChanged(ParameterValue v) {
    }

    public void onAnnualInflowChanged(ParameterValue v) {
    }

    /** The route's outflow gage was changed. */
    public void onGageChanged(String gageName) {
    }

    /** The route's allowable discharge was changed. */
    public void onMaxReleaseChanged(ParameterValue value) {
    }

    /** The route's storage capacity was changed. */
    public void onMaxCapacityChanged(ParameterValue value) {
    }
}
