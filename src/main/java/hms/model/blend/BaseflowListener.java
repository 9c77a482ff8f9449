/*
 * Receives change notices from one InitialBaseflow: the constructor registers with it, and dispose
 * unregisters once and clears the link. Every callback here does nothing, so a subclass overrides
 * only the notices it needs. getElementName reads through the owner, so it needs a listener that
 * is not yet disposed.
 */
package hms.model.blend;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;

public class BaseflowListener {
	private InitialBaseflow owner;

	public BaseflowListener(final InitialBaseflow baseflow) {
		this.owner = baseflow;
		this.owner.addListener(this);
	}

	public void dispose() {
		if (this.owner != null) {
			this.owner.removeListener(this);
			this.owner = null;
		}
	}

	public String getElementName() {
		return this.owner.getElementName();
	}

	public void onFlowGageChanged(final String gageName) {
	}

	public void onMinimumChanged(final ParameterValue minimum) {
	}

	public void onMaximumChanged(final ParameterValue value) {
	}

	public void onDefaultChanged(final ParameterValue value) {
	}

	public void onAdjustedChanged(final ParameterValue value) {
	}

	public void onFlowRatioChanged(final ParameterValue value) {
	}

	public void onValueComputed(final HecDouble value) {
	}
}
