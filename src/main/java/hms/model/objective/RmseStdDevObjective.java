/*
 * Divides the RMS error of the simulation by the population standard deviation of the observed
 * values, so the error is expressed relative to the spread of the observations. The RMS error
 * comes from a separate RmsError evaluation and is returned again as a second metric after the
 * ratio.
 */
package hms.model.objective;

import java.io.PrintWriter;

import hms.model.optimization.ObjectiveType;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

public class RmseStdDevObjective extends Objective {
    RmseStdDevObjective() {
    }

    @Override
    public ObjectiveResult evaluate (double[] simValues, double[] obsValues) {
        RmsError rmsError = new RmsError();
        String rmseName = rmsError.getType().name();
        // A primary value of -Float.MAX_VALUE is treated further down as no result.
        double rmse = rmsError.evaluate(simValues, obsValues).getPrimaryValue();

        SummaryStatistics obsStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                obsStat.addValue(obsValues[i]);
            }
        }

        String name = getType().name();
        if (obsStat.getN() < 1) {
            return ObjectiveResult.worst(name);
        }

        SummaryStatistics stdDevStat = new SummaryStatistics();
        for (int i = 0; i < simValues.length; i++) {
            if (obsValues[i] != -Float.MAX_VALUE) {
                double v = obsValues[i] - obsStat.getMean();
                // Summing squared deviations and dividing by the count gives the population
                // variance, not the sample variance.
                stdDevStat.addValue (v*v);
            }
        }

        if (rmse != -Float.MAX_VALUE) {
            // Example: RMS error 2 with observations 2 and 6 (mean 4) gives squared deviations 4
            // and 4, variance 4 and standard deviation 2, so 1.0.
            double out = rmse / Math.sqrt (stdDevStat.getSum() / stdDevStat.getN());
            return ObjectiveResult.of(Metric.of(name, out), Metric.of(rmseName, rmse));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RMSE_STANDARD_DEVIATION;
    }

    @Override
    public boolean appliesTo(ObjectiveType type) {
        if(type.equals(ObjectiveType.FLOW_ERROR)) {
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
