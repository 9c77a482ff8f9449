package hms.model.basin.hydraulics;

import hms.model.basin.DoubleFunction;

/**
 * A function that delegates evaluation to an opening curve.
 */
public class DelegatingFunction2 implements DoubleFunction {
    /**
     * Delegate that evaluates the function.
     */
    protected OpeningCurve delegate;

    /**
     * Constructs the delegating function with the given delegate.
     * @param delegate   the delegate that evaluates the function.
     */
    public DelegatingFunction2(OpeningCurve delegate) {
        this.delegate = delegate;
    }

    /**
     * Gets the value from the delegate at the given value.
     *
     * @param value test value
     * @return test value processed by the delegate
     */
    @Override
    public double apply(double value) {
        // Each call reads the delegate field at that time, so a subclass replacing the field
        // changes the results.
        return delegate.valueAt(value);
    }
}
