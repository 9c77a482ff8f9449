package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Observer of an adjustable gate control. Registers with the control when created; detach
 * leaves it. Each change event hands on to the other form under which observers take it; the
 * handlers do nothing by default, so subclasses override only the events they need.
 */
public class GateControlObserver extends HydraulicObserver {

	public GateControlObserver(AdjustableGateControl control) {
		super(control);
	}

	public void onInitialPercentChanged(ParameterValue percent) {
	}

	/** Hands the change on to onInitialOpeningChanged. */
	public void onInitialGateOpeningChanged(ParameterValue opening) {
		onInitialOpeningChanged(opening);
	}

	public void onInitialOpeningChanged(ParameterValue opening) {
	}

	public void onMaxOpeningChanged(ParameterValue opening) {
	}

	public void onMinTimeChanged(ParameterValue hours) {
	}

	public void onGatePriorityChanged(int priority) {
	}
}
