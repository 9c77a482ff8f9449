/*
 * Computes a root mean square error in which each squared residual is weighted by (observed + mean
 * observed) / (2 * mean observed), giving steps above the observed mean more weight. The mean
 * comes from a first pass over non-missing observations, and the second pass reuses it, skipping
 * the same -Float.MAX_VALUE steps.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class PeakWeightedRmsObjective extends Objective {

    PeakWeightedRmsObjective() {
    }

    @Override
    public ObjectiveResult evaluate (double[] simValues, double[] obsValues) {
        SummaryStatistics obsStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                obsStat.addValue(obsValues[i]);
            }
        }

        String name = getType ().name ();
        if (obsStat.getN() < 1) {
            return ObjectiveResult.worst (name);
        }

        SummaryStatistics peakStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                double residual = simValues[i] - obsValues[i];
                // Example: observations 2 and 6 (mean 4) with simulations 3 and 4 give weights
                // 0.75 and 1.25 and terms 0.75 and 5; sqrt(5.75 / 2) is about 1.70.
                peakStat.addValue(residual * residual * (obsValues[i] + obsStat.getMean())/(2*obsStat.getMean()));
            }
        }

        // peakStat.getN() equals the usable observation count, which the check above keeps at one
        // or more.
        double out = Math.sqrt(peakStat.getSum() / peakStat.getN());
        return ObjectiveResult.of (Metric.of (name, out));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.PEAK_WEIGHTED_RMS_ERROR;
    }

    @Override
    public boolean appliesTo(ObjectiveType type) {
        if(type.equals(ObjectiveType.FLOW_ERROR) || (type.equals(ObjectiveType.SWE_ERROR))) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsGoalType(GoalType goal) {
        if(goal.equals(GoalType.MINIMIZE)) {
            return true;
        }
        return false;
    }

    @Override
    public void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        writer.println("End Objective Function:");
    }
}
