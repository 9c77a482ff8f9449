package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;

/**
 * Base listener for one reservoir adjustment. Every callback does nothing by default, so
 * subclasses override only the events they need.
 */
public class AdjustmentListener {
    public AdjustmentListener(ReservoirAdjustment owner) {
	_owner = owner;
	// A null owner creates an unattached listener that never receives events.
	if (_owner != null) {
	    _owner.addListener(this);
	}
    }

    /**
     * Detach the listener from the adjustment. Each listener should figure out
     * when it needs to detach itself from the adjustment.
     */
    public void detach() {
	// Calling this more than once is harmless, because the owner is cleared after the first call.
	if (_owner != null) {
	    _owner.removeListener(this);
	    _owner = null;
	}
    }

    public String getElementName() {
	// Only valid while attached; the owner is null after detach.
	return _owner.getName();
    }

    public void onStageGageNameChanged(String newStageGageName) {
    }

    public void onMinimumChanged(ParameterValue min) {
    }

    public void onMaximumChanged(ParameterValue max) {
    }

    public void onDefaultChanged(ParameterValue value) {
    }

    public void onAdjustedInitialChanged(ParameterValue value) {
    }

    public void onAdjustedForecastChanged(ParameterValue value) {
    }

    public void onResetChanged(boolean adjustStageOnForecast) {
    }

    public void onValueChanged(HecDouble value) {
    }

    /**
     * The adjusted record this adjustment listener is attached to.
     */
    private ReservoirAdjustment _owner;
}
