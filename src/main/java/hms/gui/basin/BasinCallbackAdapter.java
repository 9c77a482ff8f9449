/*
 * Forwards the step callbacks of an ExponentialLossReporter to text-update calls on an
 * ExponentialLossPanel: prepareStep updates the range, computeStep the ratio, finishStep the
 * exponent, resetStep the coefficient and imperviousStep the impervious value.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.ExponentialLossReporter;

class BasinCallbackAdapter extends ExponentialLossReporter {

	/**
	 * Set to null by detach. The callbacks then fail on the null panel, and their caught
	 * NullPointerException makes each one do nothing.
	 */
	private ExponentialLossPanel panel;

    final ExponentialLossPanel owner;

	public BasinCallbackAdapter(ExponentialLossPanel owner, ExponentialLossPanel panel, ExponentialLoss loss) {
		super(loss);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public void detach() {
		super.detach();

		panel = null;
	}

	@Override
	public void prepareStep(ParameterValue value) {
		// The empty catch covers a callback that arrives after detach.
		try {
			panel.updateRangeText();
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void computeStep(ParameterValue value) {
		try {
			panel.updateRatioText();
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void finishStep(ParameterValue value) {
		try {
			panel.updateExponentText();
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void resetStep(ParameterValue value) {
		try {
			panel.updateCoefText();
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void imperviousStep(ParameterValue value) {
		try {
			panel.updateImperviousText();
		} catch (NullPointerException npe) {
		}
	}
}
