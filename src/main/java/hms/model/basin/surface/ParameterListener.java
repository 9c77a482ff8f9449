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
		onInitialValueChanged(value);
	}

	public void onGageChanged(String value) {
		onPercentTableChanged(value);
	}

	// Same changes under the names the initial loss editor listens for.
	public void onInitialValueChanged(ParameterValue value) {
	}

	public void onPercentTableChanged(String name) {
	}
}
