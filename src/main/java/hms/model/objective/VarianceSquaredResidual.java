/*
 * Computes the variance of the squared residuals over time steps whose observation is present, so
 * a few large misses raise it much more than many small ones. With no present observation the
 * worst result is returned. It applies only to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class VarianceSquaredResidual extends Objective {

    VarianceSquaredResidual() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                final double error = modeled[i] - observed[i];
                // The squares are what the variance is taken over, not the signed residuals.
                stats.addValue(error * error);
            }
        }
        final String name = getType().name();
        if (stats.getN() > 0) {
            // getVariance divides by n - 1 and gives 0 for one value. Squared residuals 1 and 9
            // have mean 5 and variance (16 + 16)/1 = 32.
            final double value = stats.getVariance();
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.VARIANCE_SQUARED_RESIDUAL;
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
