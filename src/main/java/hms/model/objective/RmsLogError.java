/*
 * Computes the root mean square of the differences between the base-10 logarithms of modeled and
 * observed values at time steps whose observation is present. Errors therefore count by ratio
 * rather than size: being off by a factor of ten counts as 1 at any magnitude. With no present
 * observation the worst result is returned. It applies only to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class RmsLogError extends Objective {

    RmsLogError() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                // Math.log10 gives negative infinity for zero and NaN for a negative value, so
                // either one in a present step makes the result non-finite.
                final double error = Math.log10(modeled[i]) - Math.log10(observed[i]);
                stats.addValue(error * error);
            }
        }
        final String name = getType().name();
        if (stats.getN() > 0) {
            // Modeled {10, 100} against observed {100, 100} gives log differences -1 and 0, a mean
            // square of 0.5, and a result of about 0.71.
            final double value = Math.sqrt(stats.getSum() / stats.getN());
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RMS_LOGS;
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
