// Stand-in for rma.util.RMAConst (outside library, not served): tests for the undefined-value markers used in data arrays.
package rma.util;

public final class RMAConst {
    /** Values at or below this (such as -Float.MAX_VALUE) mark missing data. */
    public static final double UNDEFINED_LIMIT = -1.0e38;

    private RMAConst() {
    }

    public static boolean isUndefinedValue(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) || value <= UNDEFINED_LIMIT;
    }

    public static boolean isValidValue(Double value) {
        return value != null && !isUndefinedValue(value);
    }
}
