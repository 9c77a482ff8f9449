package hms.model.basin.hydraulics;

import hms.model.basin.DoubleFunction;

/**
 * A function whose value is read from another element.
 */
public class DelegatingFunction implements DoubleFunction {

    /** The element that will supply the offset values */
    protected BasinElement function;

    /**
     * Constructor
     * @param delegate The element whose offset value will be returned.
     */
    public DelegatingFunction(BasinElement delegate) {
        function = delegate;
    }

    /**
     * @see hms.model.basin.DoubleFunction#apply(double)
     */
    @Override
    public double apply(double value) {
        // Each call reads the delegate afresh, so the result follows later changes to that
        // element.
        return function.getOffsetValue(value);
    }

}
