/*
 * Computes the root mean square of the residuals (modeled minus observed) over time steps whose
 * observation is present. One pass gathers the squared residuals; their sum is then divided by
 * their count and the square root taken. With no present observation the worst result is returned.
 * It applies only to FLOW_ERROR and is minimized, since zero means an exact match.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class RmsError extends Objective {

    RmsError() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        // The bound comes from modeled, so observed must be at least as long as modeled.
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                final double error = modeled[i] - observed[i];
                stats.addValue(error * error);
            }
        }
        final String name = getType().name();
        // A count of zero would divide zero by zero, so that case takes the worst result instead.
        if (stats.getN() > 0) {
            // For residuals 1 and -3 the squares sum to 10, the mean square is 5, and the result
            // is sqrt 5, about 2.24.
            final double value = Math.sqrt(stats.getSum() / stats.getN());
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RMS_ERROR;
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
