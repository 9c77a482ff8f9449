/*
 * Forwards each parameter-change callback from a linear deficit-constant loss rate to the matching
 * update method on its editor. The values passed in are ignored, and each update reads the current
 * value from the loss rate again.
 */
package hms.gui.loss.editor;

import hms.ParameterValue;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LinearDeficitListener;

class LinearDcListener extends LinearDeficitListener {
	/**
	 * The editor that receives the refreshes. It is fixed for the lifetime of the listener.
	 */
	final LinearDcComponents owner;

	LinearDcListener(LinearDcComponents owner, LinearDeficitConstantLoss lossRate) {
		// The loss rate goes to the parent listener type.
		super(lossRate);
		this.owner = owner;
	}

	@Override
	public void onInitialDeficitChanged(ParameterValue p) {
		this.owner.updateInitValue();
	}

	@Override
	public void onMaximumDeficitChanged(ParameterValue p) {
		this.owner.updateMaxValue();
	}

	@Override
	public void onPercolationRateChanged(ParameterValue p) {
		this.owner.updateConstValue();
	}

	@Override
	public void onDecayFactorChanged(ParameterValue p) {
		this.owner.updateDecayValue();
	}

	@Override
	public void onPercentImperviousChanged(ParameterValue p) {
		this.owner.updateImperviousValue();
	}
}
