/*
 * Sums the squared residuals (modeled minus observed) over time steps whose observation is
 * present. IndexAgreement also evaluates it to get its numerator. Before choosing a result, it
 * hands the count of present steps to setInterval and checkSampleCount. With no present
 * observation the worst result is returned. It applies to FLOW_ERROR and SWE_ERROR and is
 * minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class SumSquaredResiduals extends Objective {

    SumSquaredResiduals() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics stats = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                final double error = modeled[i] - observed[i];
                // Residuals 1 and -3 add 1 and 9, for a sum of 10.
                stats.addValue(error * error);
            }
        }
        final String name = getType().name();
        // Both calls receive the count before the zero test, even when it is zero, so every
        // evaluation reaches them, including those that end in the worst result.
        setInterval(stats.getN());
        checkSampleCount(stats.getN());
        if (stats.getN() > 0) {
            final double value = stats.getSum();
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.SUM_SQUARED_RESIDUALS;
    }

    @Override
    public boolean appliesTo(final ObjectiveType type) {
        // FLOW_ERROR and SWE_ERROR are the only types accepted.
        if (type
                .equals(
                        ObjectiveType.FLOW_ERROR
                ) ||
                type
                        .equals(
                                ObjectiveType.SWE_ERROR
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
