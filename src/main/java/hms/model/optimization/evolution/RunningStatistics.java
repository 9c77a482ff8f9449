/*
 * Updates the count, the mean and the second to fourth central moment sums one value at a time, so
 * no values are kept. getMean and getStandardDeviation read from these, and the copy constructor
 * duplicates the whole state.
 */
package hms.model.optimization.evolution;

/**
 * Accumulates running statistics (mean, central moments, minimum and maximum) of a stream of values.
 */
public class RunningStatistics {

    private double min = Double.POSITIVE_INFINITY;
    private double max = Double.NEGATIVE_INFINITY;
    private long count;
    private double mean;
    private double m2;
    private double m3;
    private double m4;

    public RunningStatistics() {
    }

    public RunningStatistics(RunningStatistics other) {
        min = other.min;
        max = other.max;
        count = other.count;
        mean = other.mean;
        m2 = other.m2;
        m3 = other.m3;
        m4 = other.m4;
    }

    public double getMean() {
        return count > 0 ? mean : Double.NaN;
    }

    double getStandardDeviation() {
        // Uses an n - 1 divisor, and fewer than two values give NaN; for the values 2 and 4, m2 is
        // 2 and the result is sqrt(2), about 1.414.
        return count < 2 ? Double.NaN : Math.sqrt(m2 / (count - 1));
    }

    public void addValue(double value) {
        ++count;
        final double delta = value - mean;
        final double n = delta / count;
        final double n2 = n * n;
        final double s = delta * n * (count - 1);
        mean += n;
        // m4 and m3 are updated before m2 because their formulas need the old m2 and m3.
        m4 += s * n2 * (count * count - 3 * count + 3) + 6 * n2 * m2 - 4 * n * m3;
        m3 += s * n * (count - 2) - 3 * n * m2;
        m2 += s;
        // A NaN value is written into both min and max, since comparisons with NaN are always
        // false.
        boolean hasNaholes = Double.isNaN(value);
        if (value < min || hasNaholes)
            min = value;
        if (value > max || hasNaholes)
            max = value;
    }
}
