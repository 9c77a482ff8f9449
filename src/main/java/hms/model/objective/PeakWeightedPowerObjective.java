/*
 * Computes a residual sum in which each step's absolute error is raised to a power between 1 and 2
 * that grows with the observed value, so misses at high observations weigh more. A first pass
 * gathers the observed range, and a second sums the weighted errors; steps whose observation
 * equals -Float.MAX_VALUE are skipped in both.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class PeakWeightedPowerObjective extends Objective {
    PeakWeightedPowerObjective() {
    }

    @Override
    public ObjectiveResult evaluate(double[] simValues, double[] obsValues) {
        SummaryStatistics obsStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                obsStat.addValue(obsValues[i]);
            }
        }

        String name = getType().name();
        // With no usable observation there is no range to normalize against, so the worst result
        // is returned.
        if (obsStat.getN() < 1) {
            return ObjectiveResult.worst(name);
        }

        SummaryStatistics peakStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                // Scales each observation to 0..1 over the observed range; if all observations are
                // equal, each scales to 0.
                double normalizedObs = normalize (obsValues[i], obsStat.getMin(), obsStat.getMax());
                double residual = simValues[i] - obsValues[i];
                // Example: observations 0, 5, 10 with simulations 2, 5, 13 give exponents 1, 1.5,
                // 2 and terms 2, 0, 9, summing to 11.
                peakStat.addValue(Math.pow(Math.abs(residual), normalizedObs + 1));
            }
        }

        double out = peakStat.getSum();
        return ObjectiveResult.of(Metric.of(name, out));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.PEAK_WEIGHTED_VARIABLE_POWER;
    }

    @Override
    public boolean appliesTo(ObjectiveType type) {
        return (type.equals(ObjectiveType.FLOW_ERROR) || (type.equals(ObjectiveType.SWE_ERROR)));
    }

    @Override
    public boolean supportsGoalType(GoalType goal) {
        // A sum of powered absolute errors is never negative and is zero at a perfect fit, so it
        // is minimized.
        return goal.equals(GoalType.MINIMIZE);
    }

    @Override
    public void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        writer.println("End Objective Function:");
    }

    private static double normalize(double value, double min, double max) {
        return max == min ? 0 : (value - min)/ (max - min);
    }
}
