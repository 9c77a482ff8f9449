package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Observer of a gate control that receives pattern name and opening changes.
 */
public class GateControlListener2 extends HydraulicObserver {

	/**
	 * Constructor
	 * @param control The gate control to listen to
	 */
	public GateControlListener2(GateControl control) {
		// All methods are no-ops so subclasses override only the events they need.
		super(control);
	}
	/**
	 * Receives the name of a new pattern.
	 * The default implementation does nothing.
	 * @param name The name of the pattern
	 */
	public void onPatternNameChanged(String name) {
	}

	/**
	 * Receives a new gate opening value.
	 * The default implementation does nothing.
	 * @param param The updated parameter
	 */
	public void onGateOpeningChanged(ParameterValue param) {
	}

}
