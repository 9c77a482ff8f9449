package hms.model.optimization;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.cache.ConvergenceResult;
import hms.cache.GenerationHistory;
import hms.cache.OptimizationRecord;
import hms.model.basin.BasinElement2;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveResult;
import hms.model.objective.ObjectiveStatistic;
import hms.model.project.AnalysisRunner;
import hms.model.transform.SimulationModel;
import hms.model.transform.Transform;
import hms.model.transform.TransformFactory;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.jdom.Element;

/**
 * The search method of an optimization trial. Joins the trial and its compute (OptimizationRun)
 * to the search (SimplexSearch, DifferentialEvolutionSearch, UnivariateSearch, MarkovChainSearch):
 * holds the settings every search shares (maximum iterations, tolerance), the iteration and
 * evaluation counts, the stage and convergence of the search, and reads and writes the common
 * part of the "Search Method" block of the trial file.
 */
public abstract class ModelContext {

    private TrialProject trial;
    private OptimizationRun run;

    private ParameterValue maxIterations;
    private HecTime maxIterationsTime;
    private ParameterValue tolerance;
    private HecTime toleranceTime;
    private HecTime goalTypeTime;

    private int iterationCount;
    private int evaluationCount;
    /** An objective was computed since the iteration count last moved on to the next evaluation. */
    private boolean evaluated;
    private int finalIterationCount;
    private int finalEvaluationCount;
    private int savedIterations;
    private int checkpoint;
    private HecDouble finalObjectiveValue;
    private ObjectiveResult lastResult;
    private double penaltyFactor = 1.0;

    private OptimizationStage stage;
    private boolean complete;
    private boolean converged;
    private boolean successful;
    private boolean restart;
    private boolean notifying;
    private String units;

    protected final List<ParameterObserver> parameterObservers = new ArrayList<>();
    private final List<SearchObserver> searchObservers = new ArrayList<>();

    protected ModelContext(TrialProject trial) {
        this.trial = trial;
        maxIterations = new ParameterValue();
        maxIterations.set(50.0, 0);
        maxIterationsTime = new HecTime(10);
        tolerance = new ParameterValue();
        tolerance.set(0.01, 2);
        toleranceTime = new HecTime(10);
        goalTypeTime = new HecTime(10);
        stage = OptimizationStage.UNKNOWN;
        finalObjectiveValue = new HecDouble();
        notifying = true;
        restart = false;
        units = "";
    }

    // ------------------------------------------------------------------ what each search gives

    public abstract SearchType getMethodType();

    /**
     * Runs the search over the compute of the trial.
     *
     * @return true when the search ran to an end
     */
    protected abstract boolean runSearch(OptimizationRun run);

    public abstract HecDouble getBestValue();

    /**
     * @return the optimizer of the math library that runs the search; none for a search that runs
     *         its own iterations
     */
    protected BaseOptimizer getBaseOptimizer() {
        return null;
    }

    protected abstract ObjectiveFunction2 getObjectiveFunction();

    protected ObjectiveFunction2 getOwner() {
        return getObjectiveFunction();
    }

    /**
     * @return true when the stored results of an earlier search still answer the present settings
     *         (the trial was not changed after it was computed)
     */
    protected boolean isUpToDate() {
        return complete && !restart && trial.isUpToDate();
    }

    /**
     * @return true when the search can go on from the state an earlier search saved
     */
    protected boolean shouldRun() {
        return false;
    }

    // ------------------------------------------------------------------ trial and run

    public TrialProject getTrial() {
        return trial;
    }

    public TrialProject getProject() {
        return trial;
    }

    public TrialProject getTrialProject() {
        return trial;
    }

    public String getTrialName() {
        return trial.getName();
    }

    /** Its callers hand it on as the DSS file of the evaluation records: the trial's DSS file. */
    public String getProjectName() {
        return trial.getProjectName();
    }

    public OptimizationRun getOptimizationRun() {
        return run;
    }

    public OptimizationRun getRun() {
        return run;
    }

    public SearchType getSearchType() {
        return getMethodType();
    }

    public List<OptimizationVariable> getVariables() {
        return trial.getOptimizationVariables();
    }

    public List<OptimizationVariable> getParameters() {
        return getVariables();
    }

    public int getParameterCount() {
        return getVariables().size();
    }

    protected int getVariableCount() {
        return getParameterCount();
    }

    public ObjectiveType getObjectiveType() {
        return trial.getTimeSeriesType();
    }

    public GoalType getGoalType() {
        return trial.getGoalType();
    }

    protected HecTime getGoalTypeTime() {
        return goalTypeTime;
    }

    protected ConvergenceResult getResult() {
        return trial.getConvergenceResult();
    }

    public ConvergenceResult getResultStore() {
        return trial.getConvergenceResult();
    }

    protected HecTime getProjectTime() {
        return trial.getLastModified();
    }

    protected HecTime getRunTime() {
        return trial.getLastModified();
    }

    /** As getProjectTime: the Markov search takes a trial changed after its stored result as not up to date and searches anew. */
    protected HecTime getStartTime() {
        return trial.getLastModified();
    }

    protected HecTime getEndTime() {
        return trial.getLastModified();
    }

    protected HecTime getRunStartTime() {
        return trial.getStartTime();
    }

    protected HecTime getRunEndTime() {
        return trial.getEndTime();
    }

    // ------------------------------------------------------------------ settings

    public ParameterValue getMaxIterations() {
        return maxIterations;
    }

    /** The value a search starts with; the trial is not told, as the search may not be its own yet. */
    public void setMaxIterations(HecDouble value) {
        maxIterations.set(value.value(), 0);
        maxIterationsTime.setCurrent();
    }

    /**
     * The text form the trial editor writes. An empty text, or one equal to the current value,
     * leaves the value unchanged.
     */
    public int setMaxIterations(String value) {
        if (value == null || value.isEmpty() || maxIterations.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        int returnValue = maxIterations.setValue(value, ProjectDataRegistry.getSettings().getDecimalSeparatorMode());
        maxIterationsTime.setCurrent();
        trial.markModified();
        return returnValue;
    }

    protected ParameterValue getMaxEvolutions() {
        return getMaxIterations();
    }

    protected void setMaxEvolutions(HecDouble value) {
        setMaxIterations(value);
    }

    protected HecTime getMaxIterationsTime() {
        return maxIterationsTime;
    }

    public ParameterValue getTolerance() {
        return tolerance;
    }

    public void setTolerance(HecDouble value) {
        tolerance.set(value.value(), 2);
        toleranceTime.setCurrent();
        trial.markModified();
    }

    /**
     * The text form the trial editor writes. An empty text, or one equal to the current value,
     * leaves the value unchanged.
     */
    public int setTolerance(String value) {
        if (value == null || value.isEmpty() || tolerance.toString().equalsIgnoreCase(value)) {
            return 0;
        }
        int returnValue = tolerance.setValue(value, ProjectDataRegistry.getSettings().getDecimalSeparatorMode());
        toleranceTime.setCurrent();
        trial.markModified();
        return returnValue;
    }

    protected HecTime getToleranceTime() {
        return toleranceTime;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = (units == null) ? "" : units;
    }

    protected void setNotifying(boolean flag) {
        notifying = flag;
    }

    protected boolean isNotifying() {
        return notifying;
    }

    /**
     * Takes the common settings (maximum iterations, tolerance) from another search, as when the
     * search method of a trial is switched.
     */
    protected void copySettings(ModelContext other) {
        maxIterations = new ParameterValue(other.maxIterations);
        tolerance = new ParameterValue(other.tolerance);
        maxIterationsTime = new HecTime(other.maxIterationsTime);
        toleranceTime = new HecTime(other.toleranceTime);
        units = other.units;
    }

    /**
     * @return the number of problems found with the common settings
     */
    public int validate(MessageLog log) {
        int count = 0;
        if (!maxIterations.isDefined() || maxIterations.intValue() < 1) {
            log.report(17003, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        if (!tolerance.isDefined() || tolerance.doubleValue() <= 0.0) {
            log.report(17004, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        return count;
    }

    // ------------------------------------------------------------------ counts and state

    public int getIteration() {
        return iterationCount;
    }

    /** @return the number (from 1) of the evaluation being applied or just computed */
    public int getCurrentIteration() {
        return iterationCount + 1;
    }

    protected int getIterations() {
        return iterationCount;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    protected void setIterationCount(int count) {
        iterationCount = count;
    }

    public int getEvaluationCount() {
        return evaluationCount;
    }

    protected void setEvaluationCount(int count) {
        evaluationCount = count;
    }

    protected void incrementEvaluationCount() {
        evaluationCount++;
        nextEvaluation();
    }

    /** Moves the iteration count past the last computed evaluation, once a new one begins. */
    private void nextEvaluation() {
        if (evaluated) {
            iterationCount++;
            evaluated = false;
        }
    }

    /**
     * @param factor multiplies the next objective value, to steer the search away from values
     *               outside the constraints
     */
    protected void setPenaltyFactor(double factor) {
        penaltyFactor = factor;
    }

    public int getFinalIterationCount() {
        return finalIterationCount;
    }

    protected void setFinalIterationCount(int count) {
        finalIterationCount = count;
    }

    public int getFinalEvaluationCount() {
        return finalEvaluationCount;
    }

    protected void setFinalEvaluationCount(int count) {
        finalEvaluationCount = count;
    }

    public int getTotalSteps() {
        return maxIterations.intValue();
    }

    public int getSavedIterations() {
        return savedIterations;
    }

    protected void setCheckpoint(int iteration) {
        checkpoint = iteration;
        savedIterations = iteration;
    }

    public OptimizationStage getStatus() {
        return stage;
    }

    protected void setStage(OptimizationStage value) {
        stage = value;
    }

    public boolean isComplete() {
        return complete;
    }

    protected void setComplete(boolean flag) {
        complete = flag;
    }

    public boolean isConverged() {
        return converged;
    }

    protected void setConverged(boolean flag) {
        converged = flag;
    }

    protected boolean isSuccessful() {
        return successful;
    }

    protected void setSuccessful(boolean flag) {
        successful = flag;
    }

    public void setRestart(boolean flag) {
        restart = flag;
    }

    protected boolean isRestartDisabled() {
        return restart;
    }

    /**
     * @return true when this search goes on from the saved state of an earlier one
     */
    public boolean isResuming() {
        return !restart && savedIterations > 0 && shouldRun();
    }

    protected boolean isAborted() {
        return run != null && run.hasFailed();
    }

    protected HecDouble newHecDouble() {
        return new HecDouble();
    }

    protected HecDouble getBestObjectiveValue() {
        return (lastResult == null) ? new HecDouble() : new HecDouble(lastResult.getPrimaryValue());
    }

    protected void setFinalObjectiveValue(HecDouble value) {
        finalObjectiveValue = value;
    }

    public HecDouble getFinalObjectiveValue() {
        return finalObjectiveValue;
    }

    // ------------------------------------------------------------------ running

    /**
     * Runs the search for the compute: skips it when the stored results still answer the
     * settings, else counts from zero (or from the saved state) and hands on to the search.
     *
     * @return false when the search failed
     */
    public boolean prepareRun(OptimizationRun run) {
        this.run = run;
        if (getVariables().isEmpty()) {
            return false;
        }
        if (!restart && isUpToDate()) {
            // the run's final compute takes the values the search's last evaluation applied (its optimized ones)
            getVariables().forEach(variable -> getObjectiveFunction().applyValue(variable, variable.getLastValue().doubleValue()));
            // a Markov run makes no final compute (its evaluations computed the flows): one searched in the session computes them
            if (getMethodType() == SearchType.MARKOV && getStatus() != OptimizationStage.UNKNOWN) {
                run.runIterations();
            }
            return true;
        }
        if (!isResuming()) {
            iterationCount = 0;
            evaluated = false;
            evaluationCount = 0;
            savedIterations = 0;
            converged = false;
            complete = false;
        }
        stage = OptimizationStage.INTERMEDIATE;
        return runSearch(run);
    }

    /**
     * Compares the computed and observed series at the trial location; the evaluation is counted
     * once the next one begins (getIterationCount is the index of this one until then).
     */
    public ObjectiveResult computeObjective() {
        evaluated = true;
        BasinElement2 element = run.getBasinModel().getElement(trial.getLocationName());
        double[] simulated = element.getOutflowSeries().getValues();
        double[] observed = element.getObservedFlowSeries().getValues();
        // As Objective.evaluate reads its series: only the steps within the objective's start and end time, transformed.
        Objective objective = trial.getObjective();
        if (objective.getStartTime().isDefined() && objective.getEndTime().isDefined()) {
            int[] times = element.getOutflowSeries().toTimeSeriesContainer().times;
            int first = 0, last = times.length;
            while (first < last && times[first] < objective.getStartTime().getMinutes()) first++;
            while (last > first && times[last - 1] > objective.getEndTime().getMinutes()) last--;
            simulated = Arrays.copyOfRange(simulated, first, last);
            observed = Arrays.copyOfRange(observed, first, last);
        }
        // As Objective.evaluate: an observed value missing switches the transform to none.
        boolean missing = Arrays.stream(observed).anyMatch(value -> !new HecDouble(value).isDefined());
        Transform transform = TransformFactory.create(missing ? SimulationModel.NONE : objective.getDataTransformation(), observed);
        lastResult = objective.evaluate(transform.transform(simulated), transform.transform(observed));
        // An objective with no usable result reports -MAX (the worst when maximizing); a minimizing search takes +MAX.
        if (lastResult.getPrimaryValue() == -Float.MAX_VALUE && getGoalType() == GoalType.MINIMIZE) lastResult.scaleFirst(-1.0);
        // Percent bias is signed (under-simulation negative); the search minimizes its size.
        if (objective.getType() == ObjectiveStatistic.PERCENT_BIAS && lastResult.getPrimaryValue() < 0) lastResult.scaleFirst(-1.0);
        lastResult.scaleFirst(penaltyFactor);
        penaltyFactor = 1.0;
        for (SearchObserver observer : new ArrayList<>(searchObservers)) {
            observer.onIteration(iterationCount + 1);
        }
        return lastResult;
    }

    public ObjectiveResult getObjectiveResult() {
        return computeObjective();
    }

    /**
     * Readies the compute for one more evaluation: the plan shows no progress yet.
     */
    protected void prepareEvaluation() {
        nextEvaluation();
        setProgress(0.0);
    }

    /**
     * @param fraction the part of the present evaluation done, 0 to 1
     */
    protected void setProgress(double fraction) {
        AnalysisRunner plan = trial.getOptimizationPlan();
        plan.setSecondCount((int) Math.round(fraction * 100.0));
    }

    /**
     * Shows the iteration on the compute plan and tells the search observers.
     */
    protected void reportIteration(int iteration) {
        trial.getOptimizationPlan().setFirstCount(iteration);
        for (SearchObserver observer : new ArrayList<>(searchObservers)) {
            observer.onIteration(iteration);
        }
    }

    protected void startSearch() {
        for (SearchObserver observer : new ArrayList<>(searchObservers)) {
            observer.onStart();
        }
    }

    protected void beginSearch() {
        startSearch();
    }

    protected void restoreState() {
        iterationCount = savedIterations;
    }

    protected void restoreSearchState() {
        restoreState();
    }

    protected void saveProgress(int iterations) {
        savedIterations = iterations;
        getResultStore().writeResults();
    }

    protected void saveConvergence(boolean flag) {
        converged = flag;
        complete = true;
        stage = OptimizationStage.FINAL;
    }

    /** @return the DSS file the search writes its records to. */
    public String getPathPrefix() {
        return trial.getDssFile();
    }

    /** @return the F part of the records the search writes. */
    public String getPathSuffix() {
        return trial.getOptimPathname();
    }

    /**
     * @return the paired data record named kind of this trial in its DSS file
     */
    public HecPairedData getPairedData(String kind) {
        HecPairedData pd = new HecPairedData();
        pd.setDSSFileName(trial.getDssFile());
        pd.setPathname("/" + trial.getLocationName() + "/" + kind + "/" + trial.getOptimPathname() + "/");
        return pd;
    }

    protected void reportMessage(int id, Object[] args, ErrorLevel level, ErrorDestination where) {
        ErrorProcessor.notifyError(id, args, level, where);
    }

    protected void report(int id, Object[] args, ErrorLevel level, ErrorDestination where) {
        reportMessage(id, args, level, where);
    }

    // ------------------------------------------------------------------ observers

    public void addParameterObserver(ParameterObserver observer) {
        synchronized (parameterObservers) {
            parameterObservers.add(observer);
        }
    }

    public void removeParameterObserver(ParameterObserver observer) {
        synchronized (parameterObservers) {
            parameterObservers.remove(observer);
        }
    }

    protected boolean hasObservers() {
        synchronized (parameterObservers) {
            return !parameterObservers.isEmpty();
        }
    }

    public void addSearchObserver(SearchObserver observer) {
        searchObservers.add(observer);
    }

    public void removeSearchObserver(SearchObserver observer) {
        searchObservers.remove(observer);
    }

    // ------------------------------------------------------------------ file

    /**
     * Reads the common lines of the "Search Method" block; each search reads its own after.
     */
    public void loadRecords(List<ParsedLine> lines) {
        boolean wasNotifying = notifying;
        notifying = false;
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            String key = line.key;
            if (key.equalsIgnoreCase("EndSearchMethod")) {
                break;
            }
            if (key.equalsIgnoreCase("MaximumIterations")) {
                maxIterations.setValue(line.value, 0);
                line.used = true;
            } else if (key.equalsIgnoreCase("Tolerance")) {
                tolerance.setValue(line.value, 2);
                line.used = true;
            } else if (key.equalsIgnoreCase("Units")) {
                units = line.value;
                line.used = true;
            }
        }
        notifying = wasNotifying;
    }

    /**
     * Writes the common lines of the "Search Method" block; each search adds its own and the end.
     */
    public void writeReport(PrintWriter out) {
        out.println("     Maximum Iterations: " + maxIterations.format(0));
        out.println("     Tolerance: " + tolerance.format(2));
        if (!units.isEmpty()) {
            out.println("     Units: " + units);
        }
    }

    /**
     * Appends the search results to the convergence results of the trial.
     */
    protected void writeXml(Element parent) {
        Element search = new Element("Search");
        search.setAttribute("type", getMethodType().toString());
        search.setAttribute("iterations", Integer.toString(getFinalIterationCount()));
        search.setAttribute("converged", Boolean.toString(isConverged()));
        parent.addContent(search);
    }

    /**
     * The population the last run of the search saved with its results, with the time the results
     * were computed and the iterations done; an undefined time when no population was saved.
     */
    protected GenerationHistory getGenerationHistory() {
        ConvergenceResult result = getResultStore();
        OptimizationRecord record = (result == null) ? null : result.getSearch();
        if (record == null || record.getResults() == null) {
            return new GenerationHistory();
        }
        List<PointValuePair> saved = record.getResults();
        double[][] population = new double[saved.size()][];
        for (int i = 0; i < population.length; i++) {
            population[i] = saved.get(i).getPoint();
        }
        GenerationHistory.Generation last = new GenerationHistory.Generation(population,
                record.getTolerance().value(), record.getIterations());
        return new GenerationHistory(new HecTime(result.getExecutionTime()), record.getIterations(), last);
    }
}
