/*
 * Computes a relative efficiency score: one minus the sum of squared residuals, each divided by
 * its own observation, over the sum of squared deviations of the observations from their mean,
 * each divided by that mean. A first pass finds the mean of the present observations. A second
 * pass sums both terms, skipping missing observations the same way. With no present observation
 * the worst result is returned. It applies only to FLOW_ERROR and is maximized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class RelativeNashSutcliffe extends Objective {

    RelativeNashSutcliffe() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics obssi = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                obssi.addValue(observed[i]);
            }
        }
        final String name = getType().name();
        if (obssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        final double obsMean = obssi.getMean();
        final SummaryStatistics sumSquared = new SummaryStatistics();
        final SummaryStatistics devSquared = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            if (observed[i] != -3.4028234663852886E38) {
                // A zero observation makes s infinite, or NaN when the modeled value is also zero,
                // and the index follows.
                final double s = (modeled[i] - observed[i]) / observed[i];
                sumSquared.addValue(s * s);
                // If every present observation equals the mean, each X is zero and the denominator
                // is zero. The index is then negative infinity, or NaN when the residuals are zero
                // as well.
                final double X = (observed[i] - obsMean) / obsMean;
                devSquared.addValue(X * X);
            }
        }
        // For observed {1,3} and modeled {2,2} the mean is 2. The squared relative residuals are 1
        // and 1/9, the squared relative deviations are 1/4 each, and the index is 1 -
        // (10/9)/(1/2), about -1.22.
        final double index = 1.0 - (sumSquared.getSum() / devSquared.getSum());
        return ObjectiveResult.of(Metric.create(name, index));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RELATIVE_NASH_SUTCLIFFE;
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
                        GoalType.MAXIMIZE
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
