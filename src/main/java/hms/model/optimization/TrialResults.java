package hms.model.optimization;

/**
 * What the results of an optimization trial hold, as the explorer lists them under the trial: the
 * objective function and optimized parameter tables, the observed data and objective function
 * graphs of a search, and the convergence statistics of a Markov chain sampling.
 */
public class TrialResults {

    private final TrialProject trial;

    public TrialResults(TrialProject trial) {
        this.trial = trial;
    }

    public TrialProject getTrial() {
        return trial;
    }

    /** @return true when the trial was computed with an objective function */
    public boolean hasObjectiveFunction() {
        return trial.isComputed() && trial.getObjective() != null;
    }

    /** @return true when the computed trial optimized at least one parameter */
    public boolean hasOptParams() {
        return trial.isComputed() && !trial.getEnabledVariables().isEmpty();
    }

    /** @return true when the computed trial compared against an observed series */
    public boolean hasObservedData() {
        return trial.isComputed() && trial.getTimeSeriesType() != null
                && trial.getTimeSeriesType() != ObjectiveType.UNDEFINED;
    }

    /**
     * @return true when the computed trial has an objective value each iteration (a Markov chain sampling: the chains'
     * mean likelihood)
     */
    public boolean hasObjectiveGraph() {
        return hasObjectiveFunction();
    }

    /** @return true when the computed trial sampled Markov chains, whose convergence is recorded */
    public boolean hasConvergence() {
        return trial.isComputed() && trial.getSearchType() == SearchType.MARKOV;
    }
}
