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
}
