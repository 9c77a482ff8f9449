package hms.model.met.evap;

import hms.ParameterValue;

/**
 * ET observer for gage name and parameter changes; both notifications are ignored.
 */
public class EtGageObserver extends EtComponent {

	/**
	 * The element is handed to the EtComponent constructor, and both notification hooks below are
	 * left empty.
	 */
	public EtGageObserver(MetDrynessRecord element) {
		super(element);
	}

	public void onGageChanged(String gageName) {
	}

	public void onParameter(ParameterValue pv) {
	}
}
