/*
 * Interpolates smoothly through sample points whose x values strictly increase, using a cubic
 * Hermite curve on each segment with one slope per point chosen so the curve does not overshoot
 * between points. The constructor copies both arrays and computes the slopes once. Interpolate
 * then finds the segment holding a query x, starting from the segment it used last, and evaluates
 * the cubic there, or extends a straight line beyond the ends when extrapolation is enabled.
 */
package hms.util;

/**
 * Monotone cubic Hermite interpolation through a set of points with
 * increasing x values.
 */
public class MonotoneCubicSpline {
    private double[] tangents;
    private double[] xs;
    private double[] ys;
    /** index of the end of the segment last used by interpolate. */
    private int segment;
    public MonotoneCubicSpline (double[] x, double[] y){
        initialize(x, y);
    }

    private void initialize(double[] x, double[] y) {
        int count = x.length;
        xs = new double[count];
        System.arraycopy(x, 0, xs, 0, count);
        ys = new double[count];
        System.arraycopy(y, 0, ys, 0, count);
        tangents = new double[count];
        segment = 1;
        computeTangents(xs, ys);
    }

    private void computeTangents(double[] x, double[] y) {
        int n = x.length;
        // At least two points are needed, and every x step must be positive, otherwise
        // IllegalArgumentException is thrown.
        if (n < 2) throw new IllegalArgumentException();
        double h0 = x[1] - x[0];
        if (h0 <= 0)throw new IllegalArgumentException();
        // s1 is the current segment slope, s0 the previous one
        double s1 = (y[1] - y[0]) / h0;
        tangents[0]=s1;
        // With two points only the first tangent is set and the second stays 0, so interpolate
        // treats that case as one straight line along the first point's tangent.
        if (n<=2) return;
        boolean sameSign = true;
        double s0 = 0;
        // Point k's tangent is the harmonic mean of the slopes on either side, 1/(0.5/s0a +
        // 0.5/s1a); slopes 1 and 3 give 1.5. For k 0 the first two slopes are read (i is forced to
        // 1), k 1 reuses them, and each later step shifts s1 into s0.
        for (int k=0; k<n; k++){
            double s0a, s1a;
            tangents[k] = 0;
            int i = k;
            if (k<n-1){
                if (k != 1){
                    sameSign = true;
                    if (k==0){
                        i = 1;
                    }
                    s0 = s1;
                    double hi = x[i+1] - x[i];
                    if (hi <= 0) throw new IllegalArgumentException();
                    s1 = (y[i+1] - y[i]) / hi;
                }
                s0a = s0;
                s1a = s1;
                if (!((s0 < 0 && s1 < 0) || (s0 > 0 && s1 > 0))){
                    sameSign = false;
                    // Interior points whose adjacent slopes differ in sign, or where one is zero,
                    // keep tangent 0, which flattens the curve at local peaks and troughs.
                    if (k > 0) continue;
                }
                if (k==0){
                    s1a = s0;
                    // The first point has no left segment, so the mirrored slope 2*s0 - s1 stands
                    // in for it. This is replaced by 1/(2/s0 - 1/s1) when the slopes share a sign
                    // and the first is smaller; slopes 1 and 2 give 2/3 instead of 0.
                    s0a = 2 * s0 - s1;
                    if (sameSign){
                        if (Math.abs(s0) < Math.abs(s1) && s0 != 0 && s1!=0){
                            double temp = (2.0 / s0) - (1.0 / s1);
                            if (temp == 0) temp = 0.000001;
                            s0a = 1.0 / temp;
                        }
                    }
                }
            }else{
                // The last point mirrors the same rule, using the final slope s1 and the slope
                // before it.
                s0a = s1;
                s1a = 2 * s1  - s0;
                if (sameSign){
                    if (Math.abs(s1) < Math.abs(s0) && s0!=0 && s1!=0){
                        double temp = (2.0 / s1) - (1.0 / s0);
                        if (temp == 0) temp = 0.000001;
                        s1a = 1.0 / temp;
                    }
                }
            }
            if (s0a==0 || s1a==0)continue;
            double updated = 0.5 / s0a + 0.5 / s1a;
            if (updated == 0) continue;
            tangents[k] = 1.0 / updated;
        }
    }

    public double interpolate(double xi, boolean enableExtrapolation){
        int count = xs.length;
        double sn = tangents[0];
        if (xi < xs[0]) {
            if (enableExtrapolation) {
                return extrapolateLinear(0, xi);
            }else{
                throw new IllegalArgumentException();
            }
        }
        if (xi > xs[count-1]) {
            if (enableExtrapolation) {
                // Above the range the last point's tangent is used, except with two points, whose
                // second tangent is 0.
                return extrapolateLinear(count == 2 ? 0 : count-1, xi);
            }else{
                throw new IllegalArgumentException();
            }
        }

        if (count == 2) return extrapolateLinear(0, xi);
        // Tries each segment at most once, starting from the cached one and wrapping back to 1; an
        // xi of NaN matches none and falls through to NaN.
        for (int k=1; k<count; k++){
            if (xs[segment-1] <= xi && xi <= xs[segment]){

                int i = segment - 1;
                double h = xi - xs[i];
                double hi = xs[i+1] - xs[i];
                double delta = ys[i+1] - ys[i];
                // Cubic Hermite form: at h = hi it reduces to ys[i+1], and its slopes at the two
                // ends equal tangents[i] and tangents[i+1].
                double qxi = ys[i] + tangents[i]*h + (3*delta/hi-2.0*tangents[i]-tangents[i+1])/hi*Math.pow(h, 2.0) + (tangents[i]+tangents[i+1]-2.0*delta/hi)/Math.pow(hi, 2.0)*Math.pow(h, 3.0);
                double dqxi = tangents[i] + 2*(3*delta/hi-2.0*tangents[i]-tangents[i+1])/hi*h + 3.0*(tangents[i]+tangents[i+1]-2.0*delta/hi)/Math.pow(hi,2)*Math.pow(h, 2.0);
                return qxi;

            }else{
                segment++;
                if (segment > count-1) segment = 1;
            }

        }
        return Double.NaN;
    }

    /**
     * Straight line through point index with that point's tangent; y 2 at x 0 with tangent 1.5 and
     * value -2 gives -1.
     */
    private double extrapolateLinear(int index, double value) {
        double sn = tangents[index];
        double valueX = xs[index];
        double valueY = ys[index];
        double deltaX = value - valueX;
        return valueY + deltaX * sn;

    }
}
