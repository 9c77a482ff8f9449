/*
 * Forwards edits of a bounded recession baseflow state to the owning InitialBaseflow, whose
 * updateValue recomputes the current initial baseflow and sends it to its listeners. getBaseflow
 * returns the state held by the superclass, which InitialBaseflow compares when deciding whether
 * to rebuild the delegate. detach clears the owner before detaching the superclass.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.BoundedRecessionListener;

class BoundedRecessionDelegate extends BoundedRecessionListener implements BaseflowDelegate {
	final InitialBaseflow baseflow;
	private InitialBaseflow owner;

	BoundedRecessionDelegate(final InitialBaseflow rib, final BoundedRecession bf, final InitialBaseflow owner) {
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
