package hms.model.basin.loss;

import hms.ParameterValue;

/**
 * Receives the ExponentialLoss through the base constructor; every step callback is empty, so
 * registering it has no effect on a step.
 */
public class ExponentialLossReporter extends BasinListenerBase {

	public ExponentialLossReporter(ExponentialLoss method) {
		super(method);
	}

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

}
