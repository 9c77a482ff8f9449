/*
 * Adds up the absolute residuals (modeled minus observed) over time steps whose observation is
 * present, and returns that total as the single metric. With no present observation the worst
 * result is returned instead. It applies only to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class SumAbsoluteResiduals extends Objective {

    SumAbsoluteResiduals() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                // Taking absolute values stops over- and under-prediction from cancelling:
                // residuals 2 and -2 add to 4, not 0.
                stats.addValue(Math.abs(modeled[i] - observed[i]));
            }
        }
        final String name = getType().name();
        // With no present step the sum would be zero and would read as a perfect fit under
        // minimizing, so the worst result is used instead.
        if (stats.getN() > 0) {
            final double value = stats.getSum();
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS;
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
