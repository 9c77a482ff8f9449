/*
 * Holds one point's parameter values and an index, together with running statistics of values
 * added for it, whose mean getMean reads back.
 */
package hms.model.optimization.sampling;

import hms.model.optimization.evolution.RunningStatistics;

/**
 * Represents a single sample from a space of parameters.
 */
public class Sample {

    private double[] values;
    private int index;
    private RunningStatistics stats;

    protected Sample() {}

    /**
     * Copies both the values array and the statistics, so later changes to the copy do not reach
     * the source; other must have values set.
     */
    public Sample(Sample other) {
        values = other.getValues().clone();
        stats = new RunningStatistics(other.getStats());
        index = other.getIndex();
    }

    protected int getIndex() {
        return index;
    }

    protected void setIndex(int value) {
        index = value;
    }

    protected double[] getValues() {
        return values;
    }

    /**
     * The array is kept as given, so changes made through either the caller's array or this sample
     * show in both.
     */
    protected void setValues(double[] value) {
        values = value;
    }

    /**
     * The statistics are created on first use, so getMean on a new sample returns NaN.
     */
    private RunningStatistics getStats() {
        if (stats == null)
            stats = new RunningStatistics();
        return stats;
    }

    public double getValue(int parameterIndex) {
        return values[parameterIndex];
    }

    protected void setValue(int parameterIndex, double value) {
        values[parameterIndex] = value;
    }

    public double getMean() {
        return getStats().getMean();
    }

    public void addValue(double value) {
        getStats().addValue(value);
    }
}
