package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Callback base with empty handlers; subclasses override the change events they need.
 */
public class ParameterListener extends RegisteredElement {

	public ParameterListener(PercentInfiltration client) {
		super(client);
	}

	public void onParameterChanged(ParameterValue value) {
	}

	public void onGageChanged(String value) {
	}
}
