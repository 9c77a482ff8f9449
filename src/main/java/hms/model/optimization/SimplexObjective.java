package hms.model.optimization;

import java.util.List;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Objective function for the simplex search. Applies the current point to
 * the variables before each point evaluation.
 */
class SimplexObjective extends ObjectiveFunction2 {

    SimplexObjective(SimplexSearch search) {
        super(search);
    }

    /**
     * Starts a search: the evaluations of an earlier search are dropped.
     */
    void initialize() {
        clearEvaluations();
    }

    /**
     * Ends a search: the evaluations are written to the trial's DSS file.
     */
    void cleanUp() {
        writeEvaluations();
    }

    @Override
    protected void applyParameters(double[] point) {

        // apply the point to the optimization variables
        getOptimizer().incrementEvaluationCount();
        TrialProject trial = getRun();
        double transform = 1.0;
        List<OptimizationVariable> variables =
                trial.getOptimizationVariables();
        int entry = getOptimizer().getEvaluationCount();
        for (OptimizationVariable var : variables) {
            int arrayIndex = var.getIndex();

            if (arrayIndex < 0) {
                // locked values keep their initial value in the history
                var.addHistoryValue(entry, var.getInitialValue().getValue().value());
                continue;
            }
            // apply the current value to each parameter
            double value = var.applyScale(point[arrayIndex]);
            // Per-variable penalties multiply, so a single out-of-range variable can move the
            // combined factor away from 1.
            transform *= penalty(var, point[arrayIndex]);
            applyValue(var, value);
        }

        // a penalty factor within 0.00001 of 1.0 is treated as no penalty
        if (Math.abs(transform - 1.0) > 0.00001) {
            // For minimization the penalty is doubled to push the value higher. For maximization
            // it is inverted to push the value lower.
            if (getOptimizer().getGoalType() == GoalType.MINIMIZE) {
                transform *= 2.0;
            }
            else if (getOptimizer().getGoalType() == GoalType.MAXIMIZE) {
                transform = 1.0 / transform;
            }
            else {
                transform *= 2.0;
            }
        }
        getOptimizer().setPenaltyFactor(transform);
    }

}
