package hms.model.optimization.sampling;

import hms.ParameterValue;
import hms.model.optimization.ModelContext;
import hms.model.optimization.ParameterObserver;

/**
 * Observer of the settings of a Markov chain search. Default (no function) implementations are
 * provided so that subclasses only override the methods they need.
 */
public class ConvergenceObserver extends ParameterObserver {

    public ConvergenceObserver(ModelContext search) {
        super(search);
    }

    public void onMinimumIterations(ParameterValue value) {}

    public void onPopulationSize(ParameterValue value) {}

    public void onInitialSampleSize(ParameterValue value) {}

    public void onConvergenceThreshold(ParameterValue value) {}

    public void onPostEquilibriumSampleSize(ParameterValue value) {}
}
