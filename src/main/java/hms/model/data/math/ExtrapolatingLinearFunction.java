/*
 * Evaluates a piecewise-linear curve through paired x and y samples. Below the first x it
 * continues the first segment's slope, and at or above the last x it continues the last segment's
 * slope. The arrays are stored by reference and checked on every value call, so bad input surfaces
 * at evaluation, not construction.
 */
package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class ExtrapolatingLinearFunction implements UnivariateFunction {

    private double[] x;
    private double[] y;

    public ExtrapolatingLinearFunction(double[] x, double[] y) {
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

        // Below range, step back from the first point along the first segment: with x {10,20,30}
        // and y {1,2,4}, value(5) gives 1 - 0.1*5 = 0.5.
        if (x_ < x[0]) {
            double delta_y = y[1] - y[0];
            double delta_x = x[1] - x[0];
            interpolated_y_ = y[0] - (delta_y / delta_x) * (x[0] - x_);
        }
        else if (x_ >= x[x.length - 1]) {
            // The last x itself lands here and yields y[last] exactly; with the same data,
            // value(35) gives 4 + 0.2*5 = 5.
            double delta_y = y[y.length - 1] - y[y.length - 2];
            double delta_x = x[x.length - 1] - x[x.length - 2];
            interpolated_y_ = y[y.length - 1] + (delta_y / delta_x) * (x_ - x[x.length - 1]);
        }
        else {
            int index_of_upper_x = 0;

            // Takes the first x greater than x_; because x_ < x[last] here, the break happens by
            // the last index at the latest, so index_of_upper_x is at least 1. value(25) picks
            // index 2 and gives 2 + 0.2*5 = 3; equal neighbouring x values make delta_x zero and
            // the division yield infinity or NaN.
            for (int i = 1; i < x.length; i++) {
                if (x_ < x[i]) {
                    index_of_upper_x = i;
                    break;
                }
            }

            double delta_y = y[index_of_upper_x] - y[index_of_upper_x - 1];
            double delta_x = x[index_of_upper_x] - x[index_of_upper_x - 1];

            double slope = delta_y / delta_x;

            interpolated_y_ = y[index_of_upper_x - 1] + (slope * (x_ - x[index_of_upper_x - 1]));

        }

        return interpolated_y_;
    }
}
