/*
 * Computes an index of agreement: one minus the sum of squared residuals divided by the summed
 * squares of each step's potential error about the observed mean. The residual sum comes from a
 * new SumSquaredResiduals, which skips missing observations with the same test used here. One pass
 * then finds the mean of the present observations, and a second builds the denominator. The result
 * lists the index and then the residual sum. With no present observation the worst result is
 * returned. It applies only to FLOW_ERROR and is maximized.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class IndexAgreement extends Objective {

    IndexAgreement() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        // Dependencies:
        final SumSquaredResiduals ssr = new SumSquaredResiduals();
        final String ssrName = ssr.getType().name();
        // Evaluating SumSquaredResiduals also passes its count of present steps to setInterval and
        // checkSampleCount.
        final double sumSqResiduals = ssr.evaluate(modeled, observed).getPrimaryValue();
        final SummaryStatistics obssi = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                obssi.addValue(observed[i]);
            }
        }

        final String name = getType().name();
        // Both counts cover the same present steps, so this also catches the case where
        // SumSquaredResiduals gave its worst value.
        if (obssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        final double obsMean = obssi.getMean();

        // Denominator: potential error around the observed mean
        final SummaryStatistics xij = new SummaryStatistics();

        for (int i = 0; i < modeled.length; i++) {
            if (observed[i] != -3.4028234663852886E38) {
                // For observed {1,3} and modeled {2,2} the mean is 2 and each X is 0 + 1 = 1, so
                // the denominator is 2. The residual sum is also 2, so the index is 1 - 2/2 = 0.
                final double X = Math.abs(modeled[i] - obsMean) + Math.abs(observed[i] - obsMean);
                xij.addValue(X * X);
            }
        }

        // The denominator is zero only when every present modeled and observed value equals the
        // mean. The residual sum is then zero too, and the index is NaN.
        final double index = 1.0 - (sumSqResiduals / xij.getSum());
        return ObjectiveResult.of(Metric.create(name, index), Metric.create(ssrName, sumSqResiduals));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.INDEX_AGREEMENT;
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
