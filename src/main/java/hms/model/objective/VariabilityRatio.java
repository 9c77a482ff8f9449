/*
 * Divides the mean-to-standard-deviation ratio of the modeled values by the same ratio of the
 * observed values, both taken over steps whose observation is present. One pass fills both
 * statistics. A chain of checks then returns the worst result when there is no present step or
 * when a divisor used below is zero. It applies only to FLOW_ERROR and is maximized.
 */
package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

public class VariabilityRatio extends Objective {

    VariabilityRatio() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final SummaryStatistics obssi = new SummaryStatistics();
        final SummaryStatistics modssi = new SummaryStatistics();
        for (int i = 0; i < modeled.length; i++) {
            // skip missing observations
            if (observed[i] != -3.4028234663852886E38) {
                obssi.addValue(observed[i]);
                modssi.addValue(modeled[i]);
            }
        }
        final String name = getType().name();
        if (obssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        if (modssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        final double expMean = obssi.getMean();
        if (expMean == 0.0) {
            return ObjectiveResult.worst(name);
        }
        // SummaryStatistics reports a standard deviation of zero for a single value, so one
        // present step ends here.
        final double expStdDev = obssi.getStandardDeviation();
        if (expStdDev == 0.0) {
            return ObjectiveResult.worst(name);
        }
        final double expCV = expMean / expStdDev;
        if (expCV == 0.0) {
            return ObjectiveResult.worst(name);
        }

        final double modMean = modssi.getMean();
        final double modStdDev = modssi.getStandardDeviation();
        // This guards the division below; a zero modeled mean is not rejected and simply gives a
        // result of 0.
        if (modStdDev == 0.0) {
            return ObjectiveResult.worst(name);
        }

        // For modeled {2,4} and observed {1,3} both standard deviations are about 1.414. The
        // ratios are about 2.12 and 1.41, so the result is 1.5.
        return ObjectiveResult
                .of(Metric
                        .create(name, (modMean / modStdDev) / expCV)
                );
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.VARIABILITY_RATIO;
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
        return goalType
                .equals(
                        GoalType.MAXIMIZE
                );
    }
}
