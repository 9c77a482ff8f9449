/*
 * Evaluates straight-line interpolation between the two samples that bracket the input, with no
 * extrapolation. Inputs below the first x or above the last x return -Float.MAX_VALUE. The arrays
 * are kept by reference and validated on every call.
 */
package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class NonMonotonicLinearFunction implements UnivariateFunction {

    private double[] x;
    private double[] y;

    public NonMonotonicLinearFunction(double[] x, double[] y) {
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
        // An exact hit on the last x returns its y directly, since the search below only finds an
        // x strictly above x_.
        if (x_ == x[x.length - 1])
            interpolated_y_ = y[y.length - 1];
        else if (x_ >= x[0] && x_ < x[x.length - 1]) {
            int index_of_upper_x = 0;

            // The first x greater than x_ closes the bracket; with x {10,20,30} and y {1,2,4},
            // value(15) uses index 1 and gives 1 + 0.1*5 = 1.5.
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
