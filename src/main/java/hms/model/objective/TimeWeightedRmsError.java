/*
 * Computes a root mean square error in which each squared residual is scaled by the square of a
 * weight that grows linearly with the step's position, so later steps count more. The squared
 * residuals are weighted and collected over present observations. Their sum is divided by the
 * number of present steps and the square root taken. No present observation, or fewer than two
 * time steps, gives the worst result. It applies only to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class TimeWeightedRmsError extends Objective {

    TimeWeightedRmsError() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        final SummaryStatistics obssi = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                obssi.addValue(observed[i]);
            }
        }
        for (int i = 0; i < modeled.length; i++) {
            if (observed[i] != -3.4028234663852886E38) {
                final double error = modeled[i] - observed[i];
                // The weight uses the array position divided by the step count less one, so it
                // runs from 0 at the first step to 1 at the last, gaps or not.
                final double weight = (double) i / (modeled.length - 1);
                // With five steps, step 4 has weight 1 and step 2 has weight 0.5, so a residual of
                // 2 at step 2 adds 4 * 0.25 = 1. Step 0 always adds zero to the sum but still adds
                // one to the count.
                stats.addValue(error * error * (weight * weight));
            }
        }
        final String name = getType().name();
        // The length test is needed because a single step makes the weight 0/0, which is NaN; that
        // value is computed but discarded here.
        if (stats.getN() > 0 && modeled.length > 1) {
            final double value = Math.sqrt(stats.getSum() / stats.getN());
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.TIME_WEIGHTED_RMS_ERROR;
    }

    @Override
    public boolean appliesTo(final ObjectiveType type) {
        if (type
                .equals(
                        ObjectiveType.FLOW_ERROR
                )
        ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsGoalType(final GoalType goalType) {
        if (goalType
                .equals(
                        GoalType.MINIMIZE
                )
        ) {
            return true;
        }
        return false;
    }

    @Override
    public void writeReport(final PrintWriter pw) {
        super.writeReport(pw);
        pw.println("End Objective Function:");
    }
}
