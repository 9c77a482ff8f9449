package hms.model.basin.reservoir;

import hms.model.basin.DoubleFunction;

/**
 * Adapts an ControlledOutflowRoute to DoubleFunction, so its residual can be passed wherever a function of
 * one value is expected.
 */
class ForwardingFunction implements DoubleFunction {
	protected ControlledOutflowRoute delegate;
	public ForwardingFunction(ControlledOutflowRoute delegate) {
		this.delegate = delegate;
	}
	@Override
	public double apply(double t) {
		return delegate.computeResidual(t);
	}
	
}
