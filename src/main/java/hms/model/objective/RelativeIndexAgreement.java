/*
 * Computes a relative index of agreement. Each step's residual is divided by that step's
 * observation, and each step's potential error is divided by the observed mean, before squaring. A
 * first pass finds the mean of the present observations. A second pass sums both squared relative
 * terms, and the index is one minus their ratio. With no present observation the worst result is
 * returned. It applies only to FLOW_ERROR and is maximized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class RelativeIndexAgreement extends Objective {

    RelativeIndexAgreement() {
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
        final SummaryStatistics abssumSquared = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            if (observed[i] != -3.4028234663852886E38) {
                // A zero observation makes s infinite, or NaN when the modeled value is also zero,
                // and the index follows.
                final double s = (modeled[i] - observed[i]) / observed[i];
                sumSquared.addValue(s * s);
                // This term divides by the mean rather than the step's own observation, so only a
                // zero mean makes it infinite or NaN.
                final double X = (Math.abs(modeled[i] - obsMean) + Math.abs(observed[i] - obsMean)) / obsMean;
                abssumSquared.addValue(X * X);
            }
        }
        // For observed {1,3} and modeled {2,2} the mean is 2 and s is 1 and -1/3, so the numerator
        // is 10/9. Each X is 1/2, so the denominator is 1/2, and the index is 1 - 20/9, about
        // -1.22.
        final double index = 1.0 - (sumSquared.getSum() / abssumSquared.getSum());
        return ObjectiveResult.of(Metric.create(name, index));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RELATIVE_INDEX_AGREEMENT;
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
