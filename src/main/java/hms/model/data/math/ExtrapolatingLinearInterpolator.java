package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * Interpolate data using a linear function, but extrapolate a new
 * y-value if a new x-value falls outside of the given x-values.
 *
 * Note that if x and y are given in reverse order, no exception will be thrown.
 */
public class ExtrapolatingLinearInterpolator implements UnivariateInterpolator {
    @Override
    public UnivariateFunction interpolate(double[] xs, double[] ys) {
        return new ExtrapolatingLinearFunction(xs, ys);
    }

    /**
     * Demonstrates extrapolation below and above the range. With these arrays, 5 gives 0.5, 15
     * gives 1.5, 27.5 gives 3.5 and 35 gives 5.
     */
    public static void main(String[] args) {
        double[] xs = new double[] {10.0, 20.0, 30.0};
        double[] ys = new double[] {1.0, 2.0, 4.0};

        UnivariateFunction f = new ExtrapolatingLinearInterpolator().interpolate(xs, ys);


        System.out.println("if x-value is " + 5.0 + " then y-value is " + f.value(5.0));
        System.out.println("if x-value is " + 10.0 + " then y-value is " + f.value(10.0));
        System.out.println("if x-value is " + 15.0 + " then y-value is " + f.value(15.0));
        System.out.println("if x-value is " + 25.0 + " then y-value is " + f.value(25.0));
        System.out.println("if x-value is " + 27.5 + " then y-value is " + f.value(27.5));
        System.out.println("if x-value is " + 35.0 + " then y-value is " + f.value(35.0));

        System.out.println("Testing done");
    }
}
