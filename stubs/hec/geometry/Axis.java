// Stand-in for hec.geometry.Axis (outside library, not served): one plot axis, its data range, shown range, limits and direction.
package hec.geometry;

public class Axis {
    private String name;
    private String label = "";
    private double min = 0.0;
    private double max = 1.0;
    private double dataMin = Double.NaN;
    private double dataMax = Double.NaN;
    private Double minimumLimit;
    private Double maximumLimit;
    private boolean fixed;
    private boolean reversed;
    private boolean logarithmic;

    public Axis(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /** Fixes the shown range. */
    public void setMinMax(double min, double max) {
        this.min = min;
        this.max = max;
        fixed = true;
    }

    public double getDataMin() {
        return dataMin;
    }

    public double getDataMax() {
        return dataMax;
    }

    /** Sets the range of the data; unless fixed, the shown range becomes it, widened to round numbers and kept within the limits. */
    public void setDataRange(double lo, double hi) {
        dataMin = lo;
        dataMax = hi;
        if (fixed) {
            return;
        }
        if (Double.isNaN(lo) || Double.isNaN(hi)) {
            lo = 0.0;
            hi = 1.0;
        }
        if (hi <= lo) {
            double pad = lo == 0.0 ? 1.0 : Math.abs(lo) * 0.1;
            lo -= pad;
            hi += pad;
        }
        if (!logarithmic) {
            double step = niceStep((hi - lo) / 5.0);
            lo = Math.floor(lo / step) * step;
            hi = Math.ceil(hi / step) * step;
        }
        if (minimumLimit != null) {
            lo = Math.max(lo, minimumLimit);
        }
        if (maximumLimit != null) {
            hi = Math.min(hi, maximumLimit);
        }
        min = lo;
        max = hi > lo ? hi : lo + 1.0;
    }

    /** A step of 1, 2 or 5 times a power of ten near raw. */
    public static double niceStep(double raw) {
        if (!(raw > 0.0) || Double.isInfinite(raw)) {
            return 1.0;
        }
        double p = Math.pow(10.0, Math.floor(Math.log10(raw)));
        double f = raw / p;
        return (f < 1.5 ? 1.0 : f < 3.5 ? 2.0 : f < 7.5 ? 5.0 : 10.0) * p;
    }

    public void setMinimumLimit(Double limit) {
        minimumLimit = limit;
    }

    public void setMaximumLimit(Double limit) {
        maximumLimit = limit;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isLogarithmic() {
        return logarithmic;
    }

    public void setLogarithmic(boolean logarithmic) {
        this.logarithmic = logarithmic && min > 0.0;
    }

    /** The fraction (0 at the start, 1 at the end) of the axis at which a value lies. */
    public double fraction(double value) {
        double f = logarithmic && value > 0.0 && min > 0.0 ? (Math.log(value) - Math.log(min)) / (Math.log(max) - Math.log(min))
                : (value - min) / (max - min);
        return reversed ? 1.0 - f : f;
    }

    /** The value at a fraction of the axis. */
    public double value(double fraction) {
        double f = reversed ? 1.0 - fraction : fraction;
        return logarithmic && min > 0.0 ? Math.exp(Math.log(min) + f * (Math.log(max) - Math.log(min))) : min + f * (max - min);
    }

    /** Number of label rows drawn under the tick marks (for time axes: e.g. hours over days). */
    private int ticLabelLevels = 1;

    public void setNumTicLabelLevels(int levels) {
        this.ticLabelLevels = Math.max(1, levels);
    }
}
