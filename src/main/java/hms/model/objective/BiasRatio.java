package hms.model.objective;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import hms.model.optimization.ObjectiveType;

/**
 * Modeled mean divided by observed mean over the same observed steps; 1 means no volume bias.
 */
public class BiasRatio extends Objective {

    BiasRatio() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        // mean original flow = observed
        // mean predicted flow = modeled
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
        // Both sets are filled together, so this check matches the one above.
        if (modssi.getN() < 1) {
            return ObjectiveResult.worst(name);
        }
        final double expMean = obssi.getMean();
        // A zero observed mean would make the ratio infinite or NaN.
        if (expMean == 0.0) {
            return ObjectiveResult.worst(name);
        }
        // Example: modeled mean 11 over observed mean 10 gives 1.1.
        final double value = modssi.getMean() / expMean;
        return ObjectiveResult.of(Metric.create(name, value));
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.BIAS_RATIO;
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
