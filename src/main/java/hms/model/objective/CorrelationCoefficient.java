/*
 * Computes the Pearson correlation between modeled and observed values over the time steps whose
 * observation is present. A first pass finds both means from the same paired steps. A second pass
 * sums the cross products and the squared deviations about those means, and the cross sum divided
 * by the product of the roots of the two squared sums becomes the single metric. No present
 * observation, or an observed mean of exactly zero, gives the worst result instead. It applies
 * only to FLOW_ERROR and is maximized.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class CorrelationCoefficient extends Objective {

    CorrelationCoefficient() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics obssi = new SummaryStatistics();
        final SummaryStatistics modssi = new SummaryStatistics();
        // The loop bound comes from modeled, so observed must be at least as long or indexing
        // fails; any extra observed values are ignored.
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                obssi.addValue(observed[i]);
                modssi.addValue(modeled[i]);
            }
        }
        final String name = getType().name();
        // The worst result built in any of these three checks is returned, so the computation
        // stops there.
        if (obssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        if (modssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        final double expMean = obssi.getMean();
        // Only an exact zero observed mean is turned away; means near zero go on to the second
        // pass.
        if (expMean == 0.0) {
            return ObjectiveResult.worst(name);
        }
        final double modMean = modssi.getMean();
        final SummaryStatistics ji = new SummaryStatistics();
        final SummaryStatistics ki = new SummaryStatistics();
        final SummaryStatistics li = new SummaryStatistics();
        // The same skip test as the first pass keeps the deviations paired with means taken from
        // the same steps.
        for (int i = 0; i < modeled.length; i++) {
            if (observed[i] != -3.4028234663852886E38) {
                ji.addValue((observed[i] - expMean) * (modeled[i] - modMean));
                ki.addValue((modeled[i] - modMean) * (modeled[i] - modMean));
                li.addValue((observed[i] - expMean) * (observed[i] - expMean));
            }
        }
        // A constant series gives a zero variance sum and so infinity or NaN.
        final double coeffCorrelation = ji.getSum() / (Math.sqrt(ki.getSum()) * Math.sqrt(li.getSum()));
        // For modeled {1,2,3} and observed {2,4,6} the means are 2 and 4, the cross sum is 4, the
        // squared sums are 2 and 8, and the result is 4 / (sqrt 2 * sqrt 8) = 1.
        return ObjectiveResult.of(Metric.create(name, coeffCorrelation));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.CORRELATION_COEFFICIENT;
    }

    @Override
    public boolean appliesTo(final ObjectiveType type) {
        return type
                .equals(
                        ObjectiveType.FLOW_ERROR
                );
    }

    @Override
    public boolean supportsGoalType(final GoalType goalType) {
        // Only maximizing is accepted, since values nearer 1 mean the two series move together
        // more closely.
        return goalType
                .equals(
                        GoalType.MAXIMIZE
                );
    }
}
