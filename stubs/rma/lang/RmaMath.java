// Stand-in for rma.lang.RmaMath (outside library, not served): small numeric helpers.
package rma.lang;

public final class RmaMath {
    private RmaMath() {
    }

    /** The value at x on the straight line through (x1, y1) and (x2, y2); y1 when x1 equals x2. */
    public static double linearInterpolate(double x1, double y1, double x2, double y2, double x) {
        if (x2 == x1) {
            return y1;
        }
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }
}
