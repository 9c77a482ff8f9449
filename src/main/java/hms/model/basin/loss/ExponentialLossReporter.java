/*
 * Listens to an ExponentialLoss and fans each parameter callback out to two hooks; every hook here
 * has an empty body, so a subclass decides what each one does.
 */
package hms.model.basin.loss;

import hms.ParameterValue;

public class ExponentialLossReporter extends BasinListenerBase {

	public ExponentialLossReporter(ExponentialLoss method) {
		super(method);
	}

	/**
	 * These four base step hooks are overridden empty, so precipExponentChanged and
	 * startLossCoeffChanged, which end in finishStep and resetStep, reach only their on...Changed
	 * hook unless a subclass overrides these as well.
	 */
	@Override
	public void writeStep(ParameterValue par) {
		
	}

	@Override
	public void readStep(ParameterValue par) {
		
	}

	@Override
	public void finishStep(ParameterValue par) {
		
	}

	@Override
	public void resetStep(ParameterValue par) {
		
	}

	// The callbacks ExponentialLoss sends, one per parameter. Each hands the new value on to the
	// forms the panel adapter (step names) and the table listener (on...Changed names) override.
	public void initialLossChanged(ParameterValue par) {
		// In each callback the on...Changed hook runs first, then the step hook: initial loss
		// pairs with prepareStep, ratio with computeStep, exponent with finishStep, start
		// coefficient with resetStep, impervious area with imperviousStep.
		onInitialLossChanged(par);
		prepareStep(par);
	}

	public void lossCoeffRatioChanged(ParameterValue par) {
		onLossCoefficientRatioChanged(par);
		computeStep(par);
	}

	public void precipExponentChanged(ParameterValue par) {
		onPrecipExponentChanged(par);
		finishStep(par);
	}

	public void startLossCoeffChanged(ParameterValue par) {
		onStartLossCoefficientChanged(par);
		resetStep(par);
	}

	public void percentImperviousChanged(ParameterValue par) {
		onPercentImperviousChanged(par);
		imperviousStep(par);
	}

	public void onInitialLossChanged(ParameterValue par) {
	}

	public void onLossCoefficientRatioChanged(ParameterValue par) {
	}

	public void onPrecipExponentChanged(ParameterValue par) {
	}

	public void onStartLossCoefficientChanged(ParameterValue par) {
	}

	public void onPercentImperviousChanged(ParameterValue par) {
	}

	public void prepareStep(ParameterValue par) {
	}

	public void computeStep(ParameterValue par) {
	}

	public void imperviousStep(ParameterValue par) {
	}

}
