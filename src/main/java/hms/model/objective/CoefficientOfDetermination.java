/*
 * Squares the Pearson correlation computed by a fresh CorrelationCoefficient, so it inherits that
 * class's skipping of missing observations and its checks for empty input and a zero observed
 * mean. The result holds two metrics: the squared value under this type's name, then the
 * correlation itself under the correlation's type name. It is offered only for FLOW_ERROR and only
 * when the goal is to maximize.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

import hms.model.optimization.ObjectiveType;

public class CoefficientOfDetermination extends Objective {

    CoefficientOfDetermination() {
    }

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        final CorrelationCoefficient corrCoeff = new CorrelationCoefficient();
        final String corrName = corrCoeff.getType().name();
        // Only the primary value of the correlation result is kept. A correlation of -0.8 gives
        // 0.64, so a strong inverse match scores as high as a direct one.
        final double corCoeff = corrCoeff.evaluate(modeled, observed).getPrimaryValue();
        // No usable correlation gives no usable determination, not the worst value squared.
        if (corCoeff == -Float.MAX_VALUE) {
            return ObjectiveResult.worst(getType().name());
        }
        final double coeffDetermination = corCoeff * corCoeff;
        final String name = getType().name();
        // The determination is listed before the correlation it was derived from, and both are
        // returned together.
        return ObjectiveResult
                .of(
                        Metric.create(name, coeffDetermination),
                        Metric.create(corrName, corCoeff)
                );
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.COEFFICIENT_OF_DETERMINATION;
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
        // The base report is written first, and this line then closes the objective's section.
        super.writeReport(pw);
        pw.println("End Objective Function:");
    }
}
