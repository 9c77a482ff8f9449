/*
 * Measures how much each residual (modeled minus observed) follows the residual one step earlier.
 * It walks adjacent pairs from the second step on and keeps only pairs whose two observations are
 * both present. For each kept pair it adds the product of the two residuals to a running sum while
 * collecting modeled and observed values in separate statistics. The sum, averaged over the
 * observed count, is divided by the product of the modeled and observed standard deviations.
 * Without a usable pair the worst result is returned. It applies to FLOW_ERROR and is minimized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class FirstLagAutocorrelation extends Objective {

    FirstLagAutocorrelation() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        // ji needs no count of its own, because lpi.getN() is used as its divisor below.
        double ji = 0.0;
        final SummaryStatistics ki = new SummaryStatistics(); // modeled values
        final SummaryStatistics lpi = new SummaryStatistics(); // observed values
        // Starting at 1 lets each step look back at i - 1 safely. Fewer than two steps means no
        // pair and so the worst result.
        for (int i = 1; i < modeled.length; i++) {
            // skip pairs with a missing observation
            if (observed[i] != -3.4028234663852886E38 &&
                    observed[i - 1] != -3.4028234663852886E38) {
                // rt1 is the residual at step i and rt1plus1 the residual at step i - 1. Their
                // product does not depend on order, so ji is the same either way.
                final double rt1 = modeled[i] - observed[i];
                final double rt1plus1 = modeled[i - 1] - observed[i - 1];
                ji += rt1 * rt1plus1;
                ki.addValue(modeled[i]);
                lpi.addValue(observed[i]);
                // the first time step is only added alongside the second
                if (i == 1) {
                    // Step 0 enters the statistics only when the pair (0,1) is kept. If either of
                    // those observations is missing, step 0 is never counted.
                    ki.addValue(modeled[i - 1]);
                    lpi.addValue(observed[i - 1]);
                }
            }
        }
        final String name = getType().name();
        // The divisor counts observed values, not pairs. Pairs (0,1) and (1,2) give lpi.getN() = 3
        // but only two products in ji.
        if (lpi.getN() > 0) {
            // A constant modeled or observed series has a standard deviation of zero, so the
            // quotient becomes infinite or NaN rather than the worst result.
            final double value = (ji / lpi.getN()) / (ki.getStandardDeviation() * lpi.getStandardDeviation());
            return ObjectiveResult.of(Metric.create(name, value));
        }
        return ObjectiveResult.worst(name);
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.FIRST_LAG_AUTOCORRELATION;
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
