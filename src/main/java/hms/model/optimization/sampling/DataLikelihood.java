package hms.model.optimization.sampling;

import hms.model.optimization.ModelContext;
import hms.model.optimization.ObjectiveFunction2;
import hms.model.optimization.OptimizationVariable;

/**
 * Likelihood of a state of a Markov chain: the state's values are applied to the unlocked
 * variables, the model is run and the objective function compares computed and observed series.
 */
class DataLikelihood extends ObjectiveFunction2 {

    DataLikelihood(ModelContext search) {
        super(search);
    }

    @Override
    protected void applyParameters(double[] values) {
        for (OptimizationVariable variable : getRun().getOptimizationVariables()) {
            if (!variable.isLocked()) {
                applyValue(variable, values[variable.getIndex()]);
            }
        }
    }
}
