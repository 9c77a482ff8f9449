package hms.model.optimization;

import java.util.Iterator;
import java.util.List;

/**
 * This class is an Objective Function wrapper used by the differential
 * evolution search. It extends <code>ObjectiveFunction2</code> and applies the
 * values of a population member to the parameters of the trial.
 */
class PopulationObjective extends ObjectiveFunction2
{

    /**
     * @param search
     */
    PopulationObjective(DifferentialEvolutionSearch search) {
        // Parameters are read through the run at each evaluation.
        super(search);
    }

    /**
     * Applies the values of the given point to the parameters. Parameters that
     * are not part of the search record their initial value instead.
     */
    @Override
    protected void applyParameters(double[] values) {

        List parameters = getRun().getOptimizationVariables();

        int evaluation = getOptimizer().getEvaluationCount();
        getOptimizer().incrementEvaluationCount();
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable)iterator.next();
            int parIndex = place.getIndex();
            // Locked parameters are not applied but still get a history entry at their initial
            // value, so every parameter has a value for each evaluation number.
            if (parIndex < 0) {
                place.addHistoryValue(evaluation, place.getInitialValue().doubleValue());
            } else {
                // Point coordinates are indexed by the parameter's index, which counts only
                // unlocked parameters.
                applyValue(place, place.scale(values[parIndex]));
            }
        }

    }
}
