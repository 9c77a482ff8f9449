/*
 * Computes the variance of the absolute residuals over time steps whose observation is present,
 * which measures how evenly the error is spread rather than how large it is. With no present
 * observation the worst result is returned. It applies only to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class VarianceAbsoluteResidual extends Objective {

    VarianceAbsoluteResidual() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        // The bound comes from modeled, so observed must be at least as long as modeled.
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                stats.addValue(Math.abs(modeled[i] - observed[i]));
            }
        }
        final String name = getType().name();
        if (stats.getN() > 0) {
            // getVariance divides by n - 1 and gives 0 for a single value. Absolute residuals 1
            // and 3 have mean 2 and variance (1 + 1)/1 = 2.
            final double value = stats.getVariance();
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.VARIANCE_ABSOLUTE_RESIDUAL;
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
    public void writeReport(PrintWriter pw) {
        // The base report is written first, and this line then closes the objective's section.
        super.writeReport(pw);
        pw.println("End Objective Function:");
    }
}
