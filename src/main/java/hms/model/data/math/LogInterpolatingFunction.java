/*
 * Interpolates between samples along straight lines in log-log space, which within each bracket is
 * the power law y = y0 * (x/x0)^slope. Inputs below the first x or above the last x are not
 * extrapolated and come back as -Float.MAX_VALUE. The arrays are held by reference and validated
 * on each call.
 */
package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class LogInterpolatingFunction implements UnivariateFunction {

    private double[] x;
    private double[] y;

    public LogInterpolatingFunction(double[] x, double[] y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double value(double x_) {

        if (x == null)
            throw new IllegalArgumentException("X array data is null");
        if (x.length < 2)
            throw new IllegalArgumentException("X array data has less than two values");
        if (y == null)
            throw new IllegalArgumentException("Y array data is null");
        if (y.length < 2)
            throw new IllegalArgumentException("Y array data has less than two values");
        if (x.length != y.length)
            throw new IllegalArgumentException("X and Y array size mismatch");

        double interpolated_y_ = -Float.MAX_VALUE;

        // The last point is handled on its own because the bracket search below needs an x
        // strictly greater than x_.
        if (x_ == x[x.length - 1])
            interpolated_y_ = y[y.length - 1];
        else if (x_ >= x[0] && x_ < x[x.length - 1]) {
            int index_of_upper_x = 0;

            for (int i = 1; i < x.length; i++) {
                if (x_ < x[i]) {
                    index_of_upper_x = i;
                    break;
                }
            }

            // With x {10,100} and y {1,100}, slope is ln100/(ln100-ln10) = 2, so value(20) =
            // 1*(20/10)^2 = 4; zero or negative samples or inputs make Math.log return -Infinity
            // or NaN.
            double delta_y = Math.log(y[index_of_upper_x])
                    - Math.log(y[index_of_upper_x - 1]);
            double delta_x = Math.log(x[index_of_upper_x])
                    - Math.log(x[index_of_upper_x - 1]);

            double slope = delta_y / delta_x;

            interpolated_y_ = Math.exp(Math
                    .log(y[index_of_upper_x - 1])
                    + (slope * ((Math.log(x_) - Math
                    .log(x[index_of_upper_x - 1])))));
        }

        return interpolated_y_;
    }
}
