/*
 * Holds a 25-point daily shade curve, one sample per hour from hour 0 to 24, and turns it into a
 * piecewise-linear function of minute of day. Samples are set first; then buildInterpolator fixes
 * the curve and drops the samples, after which valueAtMinute reads it.
 */
package hms.model.basin.snow;

import java.util.Arrays;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;

public class ShadeCurve {

    private final int index;
    // hourly samples, hour 0 through hour 24
    private double[] samples;
    private UnivariateFunction interpolator;

    public ShadeCurve(int index, ShadeType type) {
        this.index = index;
        this.samples = new double[25];
        if (type.equals(ShadeType.FULL_SUN)) {
            Arrays.fill(samples, 1.0);
        } else if (type.equals(ShadeType.TOTAL_SHADE)) {
            Arrays.fill(samples, 0.0);
        }
        this.interpolator = null;
    }

    /**
     * Writes hourly sample 0 to 24; after buildInterpolator the samples are gone and the call does
     * nothing.
     */
    public void setSample(int minute, double value) {
        if (this.samples == null) {
            return;
        }
        this.samples[minute] = value;
    }

    public void buildInterpolator() {
        if (this.interpolator != null) {
            return;
        }
        // knots at every hour, expressed in minutes
        double[] knots = new double[25];
        // Knots are 0, 60, …, 1440 minutes: samples 0.5 at hour 1 and 1.0 at hour 2 give 0.75 at
        // minute 90.
        for (int i = 0; i < 25; ++i) {
            knots[i] = 60.0d * i;
        }
        this.interpolator = new LinearInterpolator().interpolate(knots, samples);
        this.samples = null;
    }

    public double valueAtMinute(int minute) {
        // buildInterpolator must be called before using
        // intermediate minutes
        if (minute < 0 || minute > 24 * 60) {
            // Minutes outside 0 to 1440 read as 1.0, the full-sun value.
            return 1.0d;
        }
        return this.interpolator.value(minute);
    }
}
