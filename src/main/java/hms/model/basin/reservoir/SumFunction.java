/*
 * Adds the two outflows that ControlledOutflowRoute computes at one value t, once with the flag
 * false and once with it true.
 */
package hms.model.basin.reservoir;

import hms.model.basin.DoubleFunction;

class SumFunction implements DoubleFunction {
	protected ControlledOutflowRoute delegate;
	public SumFunction(ControlledOutflowRoute delegate) {
		this.delegate = delegate;
	}
	@Override
	public double apply(final double t) {
		double A = delegate.computeOutflowAt(t, false);
		double B = delegate.computeOutflowAt(t ,true);
		// If either part is -Float.MAX_VALUE, that value is returned instead of a sum.
		if (A != -Float.MAX_VALUE && B != -Float.MAX_VALUE) return A+B;
		return -Float.MAX_VALUE;
	}
}
