/*
 * Searches a single variable with the Brent optimizer over its constraint interval, starting at
 * its initial value. On a resumed run it starts from the last known value, inside an interval
 * narrowed by the value history. UnivariateObjective applies each trial value, runs the model,
 * records the evaluation and stops the search once the iteration limit is passed. After the
 * optimizer returns or fails, runSearch sets the final value and re-evaluates at the best point
 * when converged. It then writes the evaluations and saves the final stage and convergence.
 * validate requires exactly one variable and that it is unlocked.
 */
package hms.model.optimization;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.objective.ObjectiveFunctionError;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.univariate.BrentOptimizer;
import org.apache.commons.math3.optim.univariate.SearchInterval;
import org.apache.commons.math3.optim.univariate.UnivariateObjectiveFunction;
import org.apache.commons.math3.optim.univariate.UnivariateOptimizer;
import org.apache.commons.math3.optim.univariate.UnivariatePointValuePair;

public class UnivariateSearch extends ModelContext {

    /**
     * Both are package-private; a new optimizer is built by createOptimizer on every run, and the
     * objective is created once by getObjective and reused.
     */
    UnivariateOptimizer optimizer;
    UnivariateObjective objective;

    /**
     * Set only when optimize returns normally, so a search stopped by its limit or a failure
     * leaves it null.
     */
    private UnivariatePointValuePair bestPair = null;

    public UnivariateSearch(TrialProject project) {
        super(project);
    }

    @Override
    public SearchType getMethodType() {
        return SearchType.UNIVARIATE;
    }

    @Override
    public int validate(MessageLog log) {
        int count = super.validate(log);

        // Exactly one variable is allowed (error 17150), and it must not be locked (error 17152);
        // an empty list triggers only the first error.
        List parameters = getParameters();
        if (parameters.size() != 1) {
            log.addMessage(17150, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        if (!parameters.isEmpty() && ((OptimizationVariable)parameters.get(0)).isLocked()) {
            log.addMessage(17152, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }

    /**
     * Creates the Brent optimizer with the search tolerance as absolute tolerance.
     * 
     * @return the new optimizer
     */
    private UnivariateOptimizer createOptimizer() {
        double absTol = getTolerance().doubleValue();
        // 2 * ulp(1), which is 2^-51, is the smallest relative tolerance BrentOptimizer accepts.
        // The absolute tolerance from the settings must be strictly positive, or the constructor
        // throws.
        optimizer = new BrentOptimizer(2 * Math.ulp(1d), absTol);
        return optimizer;
    }

    protected UnivariateOptimizer getOptimizer() {
        return this.optimizer;
    }

    @Override
    protected boolean runSearch(OptimizationRun project) {
        GoalType goalType = getGoalType();
        bestPair = null;

        UnivariateObjective univariateObjective = getObjective();
        univariateObjective.clearEvaluations();
        UnivariateObjectiveFunction objective =  new UnivariateObjectiveFunction(univariateObjective);          

        // Evaluations are unlimited here because UnivariateObjective itself throws
        // TooManyIterationsException once its count passes the maximum iterations.
        int iterations = getMaxIterations().intValue();
        MaxIter maxIter = new MaxIter(iterations);
        MaxEval maxEval = MaxEval.unlimited();

        List parameters = getParameters();
        // Relies on validate having confirmed that the list holds exactly one unlocked variable.
        OptimizationVariable par = (OptimizationVariable)parameters.get(0);
        par.initValueHistory();

        double lowerBound = par.getMinConstraint().doubleValue();
        double upperBound = par.getMaxConstraint().doubleValue();
        double startValue;

        boolean restart = shouldRun();
        // A resumed run starts from the final value if defined, else the last value, else the
        // initial value. The interval is then cut at the history's extreme: when minimizing, with
        // constraints 0 to 10 and history values from 2 to 6, it becomes 0 to 6. SearchInterval
        // throws if the start falls outside the result or the lower bound is not below the upper.
        if (restart) {
            restoreState();
            if (par.getFinalValue().isDefined()) {
                startValue = par.getFinalValue().doubleValue();
            } 
            else if (par.getLastValue().isDefined()) {
                startValue = par.getLastValue().doubleValue();
            } 
            else {
                startValue = par.getInitialValue().doubleValue();
            }

            if (getGoalType().equals(GoalType.MINIMIZE)) {
                upperBound = par.getHistoryMax();
            } 
            else {
                lowerBound = par.getHistoryMin();
            }
        } 
        else {
            // A fresh run starts at the initial value within the full constraint range, with both
            // counters reset.
            startValue = par.getInitialValue().doubleValue();
            setIterationCount(0);
            setEvaluationCount(0);
        }

        SearchInterval searchInterval = new SearchInterval(lowerBound, upperBound, startValue);

        UnivariateOptimizer gradientOptimizer = createOptimizer();
        UnivariatePointValuePair bestPoint = null;
        boolean success = false;

        // Cleared before the call so that any exception leaves the search not converged.
        setConverged(false);
        try {
            beginSearch();
            bestPoint = gradientOptimizer.optimize(new OptimizationData[] { goalType, objective, maxIter, maxEval, searchInterval });
            success = true;
            setFinalIterationCount(getIterationCount());
        } 
        catch (TooManyIterationsException ex) {
            // The final count becomes the limit carried by the exception, which is the evaluation
            // number when UnivariateObjective threw it. For example, with a maximum of 50 it is
            // thrown at evaluation 51, so the final count is 51.
            setFinalIterationCount(ex.getMax().intValue());
            ErrorProcessor.notifyError(17151, new Object[] { getFinalIterationCount() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } 
        catch (ObjectiveFunctionError e) {
            // No warning is raised; only the console message records the failure.
            setFinalIterationCount(getIterationCount() - 1); //don't count failed evaluations
            System.out.println("Simulation failed due to problem computing the objective function");
        }

        setConverged(success);

        String project_problem = getProjectName();
        String trial_project = getTrialName();

        HecDouble value = new HecDouble(par.getFinalValue().getStoredValue());
        // Without a successful return the final value becomes undefined; unlike the differential
        // evolution search, there is no fallback to the best value seen so far.
        if (success && bestPoint != null) {
            value.set(par.scale(bestPoint.getPoint()));
            par.setFinalValue(value);
            bestPair = bestPoint;
        } 
        else {
            value.setUndefined();
            par.setFinalValue(value);
        }

        //make sure the model run data match the optimal parameters
        if (isConverged()) {
            univariateObjective.value(bestPair.getPoint());
        }

        par.writeEvaluationRecord(project_problem, trial_project);
        univariateObjective.writeEvaluations();

        // The run is saved as final, with its final iteration count and whether it converged.
        setStage(OptimizationStage.FINAL);
        saveProgress(getFinalIterationCount());
        saveConvergence(isConverged());

        // Returns true whatever the outcome; failures show only in the converged flag and the
        // warnings.
        return true;
    }

    @Override
    public HecDouble getBestValue() {
        // None until a search succeeds (one stopped at its iteration limit keeps none), as the simplex's.
        return (bestPair == null) ? null : new HecDouble(bestPair.getValue());
    }

    @Override
    public void writeReport(PrintWriter out)
    {
        super.writeReport(out);
        out.println("End Search Method: " );
    }

    /**
     * Created on first use and shared by runSearch and getObjectiveFunction.
     */
    protected UnivariateObjective getObjective() {
        if (objective == null) {
            objective = new UnivariateObjective(this);
        }
        return objective;
    }

    @Override
    protected BaseOptimizer getBaseOptimizer() {
        return getOptimizer();
    }

    @Override
    protected ObjectiveFunction2 getObjectiveFunction() {
        return getObjective();
    }
}
