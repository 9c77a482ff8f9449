/*
 * Supplies LogInterpolatingFunction as a UnivariateInterpolator, passing the sample arrays through
 * without checking or copying them.
 */
package hms.model.data.math;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class LogInterpolator implements UnivariateInterpolator {

    @Override
    public UnivariateFunction interpolate(double[] xValues, double[] yValues) {
        return new LogInterpolatingFunction(xValues, yValues);
    }
}
