package hms.model.optimization;

import hms.model.objective.ObjectiveResult;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.exception.TooManyIterationsException;

/**
 * This class is an Objective Function wrapper used by the <code>
 * BrentOptimizer</code> of the single-parameter search.
 * 
 * It extends <code>ObjectiveFunction2</code> and uses its shared methods to
 * apply the parameter value and record the <code>ObjectiveResult</code> of
 * each evaluation.
 */
class UnivariateObjective extends ObjectiveFunction2 implements UnivariateFunction {

    /**
     * Instantiates the objective for the given search.
     * 
     * @param search
     */
    UnivariateObjective(UnivariateSearch search) {
        super(search);
    }

    /** 
    * Computes the objective function value at the given point.
    * 
    * @param x the point at which the function must be evaluated
    * @return the objective function value at the specified point
    */
    @Override
    public double value(double x) {
        // The optimizer supplies an unscaled point; it is scaled into parameter units before being
        // applied.
        applyValue(getSearchVariable().scale(x));
        getOptimizationRun().runIterations();

        ObjectiveResult result = getOptimizer().getObjectiveResult();
        // The iteration count doubles as the evaluation number, since each Brent step makes one
        // evaluation.
        int evaluation = getOptimizer().getIterationCount();
        recordEvaluation(evaluation, result);

        //write objective evaluations at selected interval
        int interval = 25;
        // Every 25th evaluation (25, 50, 75, ...) writes records and saves progress so an
        // interrupted run can be restarted; evaluation 0 never saves.
        if (evaluation > 0 && (evaluation % interval == 0)) {

            ModelContext context = getOptimizer();
            String project_problem = context.getProjectName();
            String trial_project = context.getTrialName();

            getSearchVariable().writeEvaluationRecord(project_problem, trial_project);
            writeEvaluations();

            //this is an intermediate save 
            context.setStage(OptimizationStage.INTERMEDIATE);
            context.getResultStore().writeResults();
            context.saveProgress(evaluation);
        }

        int maxEvaluations = getOptimizer().getMaxIterations().intValue();
        // This check replaces the optimizer's own evaluation limit, which is set unlimited; the
        // result of the evaluation that crosses the limit is recorded but not returned.
        if (evaluation > maxEvaluations) {
            throw new TooManyIterationsException(evaluation);
        }

        return result.getPrimaryValue();

    }

    @Override
    protected void applyParameters(double[] parameters) {
        // The single-parameter path goes through value(double) instead, so the array form is never
        // used for this objective.
        throw new UnsupportedOperationException();
    }

    private OptimizationVariable getSearchVariable() {
        return getRun().getOptimizationVariables().get(0);
    }

    /**
     * Apply a given value to the search parameter.
     * 
     * @param value
     */
    private void applyValue(double value) {
        // Evaluation bookkeeping is prepared before the value is applied, and progress is set to
        // complete since each evaluation is a single model run.
        getOptimizer().prepareEvaluation();
        applyValue(getSearchVariable(), value);
        getOptimizer().setProgress(1.0);
    }
}
