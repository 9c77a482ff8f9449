/*
 * Forwards changes to a recession baseflow state to the owning InitialBaseflow, whose updateValue
 * recomputes the current initial baseflow and sends it to listeners. getBaseflow returns the state
 * held by the superclass, which InitialBaseflow compares when deciding whether to rebuild. detach
 * clears the owner before detaching the superclass.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.recession.RecessionModelListener;

class RecessionDelegate extends RecessionModelListener implements BaseflowDelegate {
	final InitialBaseflow baseflow;
	private InitialBaseflow owner;

	RecessionDelegate(final InitialBaseflow rib, final RecessionBaseflow bf, final InitialBaseflow owner) {
		super(bf);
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
	public void onInitialChangeDone() {
		this.owner.updateValue();
	}

	@Override
	public void onInitialBaseflowChanged(final ParameterValue val) {
		this.owner.updateValue();
	}

	@Override
	public void onInitialFlowRatioChanged(final ParameterValue val) {
		this.owner.updateValue();
	}
}
