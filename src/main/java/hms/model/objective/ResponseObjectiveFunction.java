/*
 * Provides an objective for the FLOW_VOLUME, PEAK_FLOW, PRECIPITATION_TOTAL and PEAK_STAGE types,
 * and for maximizing only. Its evaluate reads neither array and always returns the worst result
 * under its own type name.
 */
package hms.model.objective;

import java.io.PrintWriter;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

import hms.model.optimization.ObjectiveType;

/**
 * With no explicit constructor the default one is used, and it is package-private because the
 * class is.
 */
class ResponseObjectiveFunction extends Objective {

    @Override
    public ObjectiveResult evaluate(final double[] modeled, final double[] observed) {
        // no value is computed for response objectives
        return ObjectiveResult.worst(getType().name());
    }

    @Override
    public ObjectiveStatistic getType() {
        return ObjectiveStatistic.RESPONSE_OBJECTIVE_FUNCTION;
    }

    @Override
    public boolean appliesTo(final ObjectiveType type) {
        // Any of the four listed types is accepted; every other type, FLOW_ERROR included, is
        // refused.
        return type
                .equals(
                        ObjectiveType.FLOW_VOLUME
                ) ||
                type
                        .equals(
                                ObjectiveType.PEAK_FLOW
                        ) ||
                type
                        .equals(
                                ObjectiveType.PRECIPITATION_TOTAL
                        ) ||
                type
                        .equals(
                                ObjectiveType.PEAK_STAGE
                        );
    }

    @Override
    public boolean supportsGoalType(final GoalType goalType) {
        return goalType
                .equals(
                        GoalType.MAXIMIZE
                );
    }

    @Override
    public void writeReport(final PrintWriter pw) {
        // The base report is written first, and this line then closes the objective's section.
        super.writeReport(pw);
        pw.println("End Objective Function:");
    }
}
