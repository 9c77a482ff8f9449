/*
 * Wraps the arrays in a NonMonotonicLinearFunction, and main prints sample evaluations as a quick
 * manual check.
 */
package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Interpolate data using a linear function, but without requiring that
 * x be monotonically increasing.
 */
public class NonMonotonicLinearInterpolator implements UnivariateInterpolator {

    @Override
    public UnivariateFunction interpolate(double[] xValues, double[] yValues) {
        // The arrays are passed by reference; validation happens later, in value.
        return new NonMonotonicLinearFunction(xValues, yValues);
    }

    /**
     * Expected output for these samples: 10 gives 1.0, 15 gives 1.5, 25 gives 3.0 and 27.5 gives
     * 3.5. All four lie inside the sampled range, so none returns the out-of-range result.
     */
    public static void main(String[] args) {
        double[] xs = new double[] {10.0, 20.0, 30.0};
        double[] ys = new double[] {1.0, 2.0, 4.0};

        UnivariateFunction f = new NonMonotonicLinearInterpolator().interpolate(xs, ys);


        System.out.println("if x-value is " + 10.0 + " then y-value is " + f.value(10.0));
        System.out.println("if x-value is " + 15.0 + " then y-value is " + f.value(15.0));
        System.out.println("if x-value is " + 25.0 + " then y-value is " + f.value(25.0));
        System.out.println("if x-value is " + 27.5 + " then y-value is " + f.value(27.5));

        System.out.println("Testing done");
    }
}
