/*
 * Forwards changes to a linear reservoir baseflow host (its mode, or a layer's value or rate) to
 * the owning InitialBaseflow, whose updateValue recomputes the current initial baseflow and sends
 * it to listeners. getBaseflow returns the host held by the superclass, which InitialBaseflow
 * compares when deciding whether to rebuild. detach clears the owner before detaching the
 * superclass.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.TriState;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.RecessionHost;
import hms.model.basin.recession.RecessionHostAdapter;

class LinearReservoirDelegate extends RecessionHostAdapter implements BaseflowDelegate {
	final InitialBaseflow baseflow;
	private InitialBaseflow owner;

	LinearReservoirDelegate(final InitialBaseflow rib, final RecessionHost host, final InitialBaseflow owner) {
		super(host);
		this.baseflow = rib;
		this.owner = owner;
	}

	@Override
	public void detach() {
		this.owner = null;
		super.detach();
	}

	@Override
	public BaseflowState getBaseflow() {
		return super.owner;
	}

	@Override
	public void setMode(final TriState mode) {
		this.owner.updateValue();
	}

	@Override
	public void setLayerValue(final int layer, final ParameterValue value) {
		this.owner.updateValue();
	}

	@Override
	public void setLayerRate(final int layer, final ParameterValue value) {
		this.owner.updateValue();
	}
}
