/*
 * Forwards edits of a nonlinear Boussinesq baseflow context to the owning InitialBaseflow, whose
 * updateValue recomputes the current initial baseflow and sends it to listeners. getBaseflow
 * returns the context held by the superclass for InitialBaseflow to compare. detach clears the
 * owner before detaching the superclass.
 */
package hms.model.blend;

import hms.ParameterValue;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.RecessionModelEditor;

class NlBoussinesqDelegate extends RecessionModelEditor implements BaseflowDelegate {
	final InitialBaseflow baseflow;
	private InitialBaseflow owner;

	NlBoussinesqDelegate(final InitialBaseflow rib, final ModelContext bf, final InitialBaseflow owner) {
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
	public void onEditFinished() {
		this.owner.updateValue();
	}

	@Override
	public void onInitialFlowRatioEdited(final ParameterValue val) {
		this.owner.updateValue();
	}

	@Override
	public void onThresholdFlowEdited(final ParameterValue val) {
		this.owner.updateValue();
	}
}
