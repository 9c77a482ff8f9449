/*
 * Runs a differential evolution search over the unlocked optimization variables of a trial and
 * stores the best point found as their final values. runSearch applies the initial value of each
 * locked variable and gives it index -1, gives the unlocked ones consecutive indexes, and builds
 * the bounds from their constraints. It then resumes from the saved generation history when
 * shouldRun allows, or otherwise generates a seeded random population, and hands both to the
 * optimizer with the iteration and evaluation budgets. shouldRun and isUpToDate compare the
 * modification time of each setting with the saved time of the history. The minimum iterations,
 * population size and seed settings notify RunRecorder observers when they change; loadRecords
 * reads them with notifying turned off, and writeXml saves the current population.
 */
package hms.model.optimization;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.cache.GenerationHistory;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.evolution.DifferentialEvolutionOptimizer;
import hms.model.optimization.evolution.PairConvergenceChecker;
import hms.model.optimization.evolution.RunRecorder;
import hms.model.objective.ObjectiveFunctionError;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.exception.TooManyIterationsException;
import org.apache.commons.math3.optim.BaseOptimizer;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.MultivariateOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.jdom.Element;

/**
 * This is the differential evolution search method of an optimization trial.
 */
public class DifferentialEvolutionSearch extends ModelContext implements hms.model.optimization.search.ExtendedModel {

    /**
     * Replaced by a new optimizer on every runSearch call and null before the first one; writeXml
     * writes no population while it is null.
     */
    private DifferentialEvolutionOptimizer optimizer;

    /**
     * Created on first use by getObjective and then kept for later runs, which clear its
     * evaluations before they start.
     */
    private PopulationObjective objective;

    /**
     * Smallest number of iterations before the optimizer may report convergence; its range is 1 to
     * 1E06 and it defaults to 1. It is also compared with the saved iteration count when deciding
     * whether a run must resume.
     */
    private ParameterValue minimumIterations;

    /**
     * Compared with the saved time of the generation history; any setting at or after that time
     * means the history no longer matches all settings.
     */
    private HecTime minimumIterationsTime;

    /**
     * Number of members in each generation, in the range 2 to 100 and 30 by default; it also sets
     * the evaluation budget in runSearch.
     */
    private ParameterValue populationSize;

    private HecTime populationSizeTime;

    /**
     * The square root of 2^-53, about 1.05e-8, handed to PairConvergenceChecker as its first
     * threshold, with the search tolerance as the second.
     */
    private final static double SQRT_EPSILON = Math.sqrt(Math.pow(2.0, -53.0));

    /**
     * Set from the optimizer after each run whatever its outcome; null before the first run, and
     * getBestValue then returns null.
     */
    private PointValuePair bestPoint;

    //The random seed must be stored to reproduce results
    private long seed;

    /**
     * Changes with the String seed setter, and shouldRun and isUpToDate compare it with the
     * history's saved time.
     */
    private HecTime seedTime;

    /**
     * Every setting starts with a modification time of now, so a history saved before this object
     * was built counts as older than none of them.
     */
    public DifferentialEvolutionSearch(TrialProject project) {
        super(project);
        optimizer = null;
        minimumIterations = new ParameterValue(1.0, 1E06, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        minimumIterations.setValue(1.0, 0);
        minimumIterationsTime = new HecTime(10);
        minimumIterationsTime.setCurrent();
        populationSize = new ParameterValue(2.0, 100.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
        populationSize.setValue(30.0, 0);
        populationSizeTime = new HecTime(10);
        populationSizeTime.setCurrent();
        bestPoint = null;
        // Taken from the clock in milliseconds, so two new searches get different populations
        // unless a seed is set or loaded.
        seed = System.currentTimeMillis();
        seedTime = new HecTime(10);
        seedTime.setCurrent();
    }

    @Override
    public SearchType getMethodType() {
        return SearchType.DIFFERENTIALEVOLUTION;
    }
    
    /**
     * Tests for valid certain settings for the search method
     * 
     * @param log
     *            List for validation messages
     * @return int number of errors
     */
    @Override
    public int validate(MessageLog log) {
        // Differential evolution needs at least two variables; with fewer, error 17125 is logged
        // and counted alongside the base class's errors.
        int count = super.validate(log);

        if (getVariableCount() < 2) {
            log.addMessage(17125, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        return count;
    }    
    
    @Override
    protected void copySettings(ModelContext other) {
        super.copySettings(other);
        // Only another differential evolution search has the extra settings; from any other method
        // only the base settings are copied.
        if (other.getMethodType().equals(SearchType.DIFFERENTIALEVOLUTION)) {
            DifferentialEvolutionSearch project = (DifferentialEvolutionSearch) other;
            setMinimumIterations(project.getMinimumIterations().getStoredValue());
            setPopulationSize(project.getPopulationSize().getStoredValue().value());
            setSeed(project.getSeed());
        }
    }

    @Override
    protected boolean runSearch(OptimizationRun project) {
        // Cleared first so that a run failing before the optimizer returns never reports the best
        // point of an earlier run.
        bestPoint = null;
        // The tolerance serves as the checker's second threshold here and again below as both the
        // absolute and the relative tolerance of the optimizer.
        double strategy = getTolerance().doubleValue();
        optimizer = new DifferentialEvolutionOptimizer(new PairConvergenceChecker(SQRT_EPSILON, strategy));

        //objective variables
        GoalType goalType = getGoalType();
        PopulationObjective populationObjective = getObjective();
        // Evaluations recorded by an earlier run are dropped so that writeEvaluations at the end
        // reports only this run.
        populationObjective.clearEvaluations();

        //Setup constraints, initial guesses and normalize variables (parameters)

        List parameters = getParameters();
        //count the parameters that are not locked
        int activeCount = 0;
        // First pass: each locked variable gets its initial value applied once and index -1, so
        // every later loop and PopulationObjective skip it. Only the unlocked variables are
        // counted, and that count sets the length of every point.
        Iterator iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable) iterator.next();
            // Every variable, locked or not, starts a fresh value history for this run.
            place.initValueHistory();
            if (place.isLocked()) {
                getObjective().applyValue(place, place.getInitialValue().doubleValue());
                place.setIndex(-1);
            } else {
                activeCount++;
            }
        }

        //initialize the bound vectors and the variable's index
        double[] lowerBound = new double[activeCount];
        // Second pass: indexes follow list order among the unlocked variables. For example, with A
        // locked and B and C unlocked, B gets index 0 and C gets index 1, and both bound arrays
        // have length 2.
        double[] upperBound = new double[activeCount];
        int index = 0;
        iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable) iterator.next();
            if (!place.isLocked()) {
                lowerBound[index] = place.getMinConstraint().getStoredValue().value();
                upperBound[index] = place.getMaxConstraint().getStoredValue().value();
                place.setIndex(index);
                index++;
            }
        }
        //final bounds for optimization
        SimpleBounds optimizationBounds = new SimpleBounds(lowerBound, upperBound);
        
        // Offset 0 and scale 1 make scale() return its argument unchanged, so the optimizer works
        // in the same units as the stored constraint bounds above.
        normalizeParameters();

        //objective functions used by the optimizer
        ObjectiveFunction objectiveFunction = new ObjectiveFunction(populationObjective);
        MaxIter maxIterations;
        MaxEval maxEvaluations;
        // Decides between resuming from the saved generation history and starting over.
        boolean restart = shouldRun();
        if (restart) {
            restoreState();
            // Only the iterations left are allowed; for example, a maximum of 100 with 40 already
            // done gives MaxIter(60). Evaluations allow one population per iteration plus one
            // more, less those already used: a population of 30 and a maximum of 100 give 3030,
            // and with 1230 used that leaves 1800.
            maxIterations = new MaxIter(getMaxIterations().intValue() - getIterationCount());
            maxEvaluations = new MaxEval(populationSize.intValue() * (getMaxIterations().intValue() + 1) - getEvaluationCount());
            //restart from the saved population
            GenerationHistory history = getGenerationHistory();
            // A resumed run starts from the population of the last saved run, so the seeded
            // generator is not used.
            optimizer.setInitialPoints(history.getLastRun().getPopulation());
        } else {
            // A fresh run restarts both counters, which the budgets and the final counts depend
            // on.
            setIterationCount(0);
            setEvaluationCount(0);
            maxIterations = new MaxIter(getMaxIterations().intValue());
            maxEvaluations = new MaxEval(populationSize.intValue() * (getMaxIterations().intValue() + 1));
            //for the initial run the population must be generated
            PopulationGenerator populationGenerator = new PopulationGenerator(seed, populationSize.intValue(), activeCount,
                    lowerBound, upperBound);
            optimizer.setInitialPoints(populationGenerator.generatePopulation());
        }

        double absoluteTolerance = getTolerance().doubleValue();
        int minIterations = getMinimumIterations().intValue();

        PointValuePair optimizedPoint = null;
        boolean success = false;
        // Cleared before the call so that any exception leaves the search marked as not converged;
        // only a normal return from optimize sets success.
        setConverged(false);
        try {
            beginSearch();

            optimizer.setPopulationSize(populationSize.intValue());
            optimizer.setSeed(seed);

            optimizer.setAbsoluteTolerance(absoluteTolerance);
            optimizer.setRelativeTolerance(absoluteTolerance);
            optimizer.setMinIterations(minIterations);

            // Each evaluation goes through PopulationObjective, which applies the point to the
            // variables and increments the evaluation count.
            optimizedPoint = optimizer.optimize(objectiveFunction, goalType, optimizationBounds, maxIterations, maxEvaluations);
            success = true;
            setFinalIterationCount(getIterationCount());
            setFinalEvaluationCount(getEvaluationCount());
        } 
        catch (TooManyIterationsException ex) {
            // The final iteration count becomes the limit carried by the exception, and warning
            // 17126 is raised with the current iteration count.
            setFinalIterationCount(ex.getMax().intValue());
            setFinalEvaluationCount(getEvaluationCount());
            ErrorProcessor.notifyError(17126, new Object[] { getIterationCount() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } 
        catch (TooManyEvaluationsException ex) {
            //the evaluation count should be reduced by one in this case
            setFinalEvaluationCount(getEvaluationCount() - 1);
            setFinalIterationCount(getIterationCount());
            // The warning reports the evaluation count before it is reduced.
            ErrorProcessor.notifyError(17127, new Object[] { getEvaluationCount() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } 
        catch (ObjectiveFunctionError e) {
            // No warning is raised for this failure; only the console message records it, and the
            // search stays not converged.
            setFinalIterationCount(getIterationCount() - 1); //don't count failed evaluations
            setFinalEvaluationCount(getEvaluationCount() - 1); //don't count failed evaluations
            System.out.println("Simulation failed due to problem computing the objective function");
        }

        // Converged means only that optimize returned normally, not that any tolerance check was
        // met in the exception paths.
        setConverged(success);

        TrialProject trialProject = getProject();
        String project_problem = trialProject.getProjectName();
        String trial_project = trialProject.getTrialName();

        PointValuePair optimizedPoint2 = null;

        // When optimize threw, optimizedPoint is null and the best point the optimizer had found
        // so far serves as the fallback result.
        bestPoint = optimizer.getBestPoint();
        if (optimizedPoint == null) {
            optimizedPoint2 = bestPoint;
        }

        // Locked variables get an empty final value and no evaluation record. Each unlocked one
        // takes its own coordinate from the returned point, or else from the fallback best point,
        // or is left undefined when neither exists.
        iterator = parameters.iterator();
        while (iterator.hasNext()) {
            OptimizationVariable parameter = (OptimizationVariable) iterator.next();

            int parIndex = parameter.getIndex();
            if (parIndex < 0) {
                parameter.setFinalValue(new HecDouble());
                continue;
            }

            HecDouble value = new HecDouble(parameter.getFinalValue().getStoredValue());
            if (optimizedPoint != null) {
                value.set(parameter.scale(optimizedPoint.getPoint()[parIndex]));
                parameter.setFinalValue(value);
            } else if (optimizedPoint2 != null) {
                value.set(parameter.scale(optimizedPoint2.getPoint()[parIndex]));
                parameter.setFinalValue(value);
            } else {
                value.setUndefined();
                parameter.setFinalValue(value);
            }
            parameter.writeEvaluationRecord(project_problem, trial_project);

        }

        //make sure the model run data match the optimal parameters
        if (isConverged()) {
            populationObjective.value(bestPoint.getPoint());
        }

        populationObjective.writeEvaluations();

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
        // The stored value carries the optimizer's goal sign, so multiplying by it restores the
        // objective's own sign for maximization. None until the search ends (results stored while
        // it runs have none yet), as the simplex's.
        return (bestPoint == null) ? null : new HecDouble(bestPoint.getValue().doubleValue() * optimizer.getGoalSign());
    }

    /** The iterations held by the saved generation history a resumed search goes on from. */
    @Override
    public int getRestoredIterations() {
        return getGenerationHistory().getIterationCount();
    }

    /**
     * True when the saved history makes a new run unnecessary. Project and run times must not be
     * newer than the history. If every setting is older, the result is true. Otherwise, for a
     * search that has not converged, the tolerance must be unchanged and the maximum iterations at
     * most the saved count (past 50, maximum 40: up to date with note 17055). For a converged one,
     * the tolerance must be no smaller and the saved count at least the minimum iterations.
     */
    @Override
    protected boolean isUpToDate() {

        boolean upToDate = false;

        GenerationHistory history = getGenerationHistory();
        HecTime minimumTime = history.getSavedTime();
        if (minimumTime.isDefined()) {
            // A side effect even when the result is false: the iteration count is taken from the
            // history whenever the history has a saved time.
            setIterationCount(history.getIterationCount());

            if (!getProjectTime().greaterThan(minimumTime) && !getRunTime().greaterThan(minimumTime)) {

                // all settings are older than the history file
                if (getToleranceTime().lessThan(minimumTime) && getMaxIterationsTime().lessThan(minimumTime) && getMinimumIterationsTime().lessThan(minimumTime) && getGoalTypeTime().lessThan(minimumTime)
                        && getPopulationSizeTime().lessThan(minimumTime) && getSeedTime().lessThan(minimumTime)) {
                    upToDate = true;
                } else // at least one setting is not older than the history file
                {
                    double presentStrategy = getTolerance().doubleValue();
                    double pastStrategy = history.getLastRun().getTolerance();
                    int pastIteration = history.getLastRun().getIteration();

                    // A changed tolerance on an unconverged search never counts as up to date,
                    // because the saved population was built toward the old one.
                    if (!isConverged()) {

                        if (presentStrategy == pastStrategy) {

                            int maximumIterations = getMaxIterations().intValue();
                            if (maximumIterations <= pastIteration) {
                                Object[] args = new Object[] { Integer.toString(pastIteration),
                                        Integer.toString(maximumIterations) };

                                reportMessage(17055, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                                upToDate = true;
                            }
                        }
                    } else
                    {

                        int presentMinimumIterations = getMinimumIterations().intValue();

                        if (presentStrategy >= pastStrategy && pastIteration >= presentMinimumIterations) {
                            upToDate = true;
                        }
                    }
                }
            }

        }
        return upToDate;
    }

    /**
     * True when the run should resume from the saved history instead of starting over. It returns
     * false at once if the project or run time is newer than the history. If every setting is
     * older, it resumes. Otherwise, an unconverged search with the same tolerance resumes when the
     * maximum iterations exceed the saved count (saved 50, maximum 80: resume). A converged search
     * resumes when the tolerance is tightened or the minimum iterations exceed the saved count.
     */
    @Override
    protected boolean shouldRun() {
        boolean shouldRun = false;

        GenerationHistory history = getGenerationHistory();
        HecTime minimumTime = history.getSavedTime();

        if (getProjectTime().greaterThan(minimumTime) || getRunTime().greaterThan(minimumTime)) {
            return false;
        }

        if (minimumTime.isDefined()) {
            // Sets the iteration count from the history as a side effect, even when the method
            // then returns false.
            setIterationCount(history.getIterationCount());

            // all settings are older than the history file
            if (getToleranceTime().lessThan(minimumTime) 
                    && getMaxIterationsTime().lessThan(minimumTime) 
                    && getMinimumIterationsTime().lessThan(minimumTime) 
                    && getGoalTypeTime().lessThan(minimumTime)
                    && getPopulationSizeTime().lessThan(minimumTime) 
                    && getSeedTime().lessThan(minimumTime)) {
                shouldRun = true;
            } else // at least one setting is not older than the history file
            {
                double presentStrategy = getTolerance().doubleValue();
                double pastStrategy = history.getLastRun().getTolerance();
                int pastIteration = history.getLastRun().getIteration();

                if (!isConverged()) {

                    if (presentStrategy == pastStrategy) {

                        int maximumIterations = getMaxIterations().intValue();
                        if (maximumIterations > pastIteration) {
                            shouldRun = true;
                        }
                    } 
                } 
                else
                {

                    int presentMinimumIterations = getMinimumIterations().intValue();

                    if (presentStrategy < pastStrategy || presentMinimumIterations > pastIteration) {
                        shouldRun = true;
                    }
                }
            }
        }

        // Disabling restart forces a fresh run even when every check above passed.
        if (shouldRun && !isRestartDisabled()) {
            return true;
        } 
        else {
            return false;
        }

    }

    public synchronized ParameterValue getMinimumIterations() {
        return this.minimumIterations;
    }

    /**
     * Returns 0 without any notification when the value is unchanged; otherwise it returns the
     * result of checking the new value against the 1 to 1E06 range.
     */
    public int setMinimumIterations(HecDouble value) {
        if (this.minimumIterations.getStoredValue().equals(value)) {
            return 0;

        }
        this.minimumIterations.setValue(value);
        int returnValue = this.minimumIterations.checkRange();
        this.notifyMinimumIterationsChanged(minimumIterations);
        return returnValue;
    }

    /**
     * Empty text, or text matching the current value when case is ignored, changes nothing and
     * returns 0. Other text is parsed using the decimal separator setting, and the result of that
     * parse is returned.
     */
    public int setMinimumIterations(String value) {
        if (this.minimumIterations.toString().equalsIgnoreCase(value) || value.isEmpty()) {
            return 0;
        }
        int digits = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int returnValue = this.minimumIterations.setValue(value, digits);
        this.notifyMinimumIterationsChanged(minimumIterations);
        return returnValue;
    }

    private void updateMinimumIterationsTime() {
        this.minimumIterationsTime.setCurrent();
    }

    protected HecTime getMinimumIterationsTime() {
        return this.minimumIterationsTime;
    }

    private HecTime getPopulationSizeTime() {
        return this.populationSizeTime;
    }

    public ParameterValue getPopulationSize() {
        return this.populationSize;
    }

    /**
     * An exact comparison with the stored value skips unchanged values, so the project is marked
     * modified only on a real change.
     */
    public void setPopulationSize(double value) {
        if (this.populationSize.getStoredValue().value() == value) {
            return;
        }

        this.populationSize.setValue(value, 0);
        this.notifyPopulationSizeChanged(populationSize);
    }

    /**
     * Text is parsed using the decimal separator setting, then the modification time is renewed
     * before observers are told.
     */
    public void setPopulationSize(String value) {
        if (this.populationSize.toString().equalsIgnoreCase(value)) {
            return;
        }

        int digits = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        this.populationSize.setValue(value, digits);

        this.updatePopulationSizeTime();

        this.notifyPopulationSizeChanged(populationSize);
    }

    private void updatePopulationSizeTime() {
        this.populationSizeTime.setCurrent();
    }

    public long getSeed() {
        return this.seed;
    }

    private HecTime getSeedTime() {
        return this.seedTime;
    }

    /**
     * Synchronized like the String setter, so the compare-and-set of the seed is not interleaved
     * between callers.
     */
    public synchronized void setSeed(long value) {
        if (this.seed == value) {
            return;
        }
        this.seed = value;

        this.notifySeedChanged(this.seed);
    }

    /**
     * Long.parseLong throws NumberFormatException on text that is not a whole number, before any
     * state has changed.
     */
    public synchronized void setSeed(String value) {

        long tempSeed = Long.parseLong(value);

        if (this.seed == tempSeed) {
            return;
        }
        this.seed = tempSeed;

        this.updateSeedTime();

        this.notifySeedChanged(this.seed);
    }

    private void updateSeedTime() {
        this.seedTime.setCurrent();
    }

    /**
     * After the base settings, adds one Population element holding a Point for each member, with
     * the member's objective value as the value attribute, as the optimizer holds it. The text of
     * each Point lists the scaled coordinates of the unlocked variables in list order, for example
     * "1.5, 0.2", using the indexes of the last run.
     */
    @Override
    protected void writeXml(Element parent) {
        super.writeXml(parent);
        List population = (optimizer == null) ? null : optimizer.getPopulation();
        if (population == null) {
            return;
        }

        Element populationElement = new Element("Population");
        parent.addContent(populationElement);

        List parameters = getParameters();
        Iterator iterator = population.iterator();
        while (iterator.hasNext()) {
            PointValuePair pair = (PointValuePair) iterator.next();
            Element point = new Element("Point");
            populationElement.addContent(point);
            point.setAttribute("value", Double.toString(pair.getValue().doubleValue()));
            StringBuilder buffer = new StringBuilder();

            final double[] pointRef = pair.getPointRef();
            Iterator parameterIterator = parameters.iterator();
            while (parameterIterator.hasNext()) {
                OptimizationVariable place = (OptimizationVariable) parameterIterator.next();
                int parIndex = place.getIndex();
                if (parIndex < 0) {
                    continue;
                }
                buffer.append(place.scale(pointRef[parIndex]));
                buffer.append(", ");
            }
            int length = buffer.length();
            // Strips the final ", " separator; when there are no unlocked variables the buffer is
            // empty and the Point gets no text.
            if (length > 2) {
                point.addContent(buffer.substring(0, length - 2));
            }
        }
    }

    /**
     * Does nothing at all while notifying is off, not even renewing the modification time; that is
     * how loadRecords avoids stamping loaded values. Each RunRecorder gets onInitialize with a new
     * ParameterValue built from the setting.
     */
    private void notifyMinimumIterationsChanged(ParameterValue minimum_iterations) {
        if (!isNotifying()) {
            return;
        }

        this.updateMinimumIterationsTime();
        List observers = getListeners();

        ParameterValue minimumIterations = new ParameterValue(minimum_iterations);

        Iterator iterator = observers.iterator();
        while (iterator.hasNext()) {
            RunRecorder observer = (RunRecorder) iterator.next();
            observer.onInitialize(minimumIterations);
        }
    }

    /**
     * Marks the project modified whether or not notifying is on, then passes a new ParameterValue
     * built from the size to onFinish of each RunRecorder.
     */
    private void notifyPopulationSizeChanged(ParameterValue population_size) {
        TrialProject project = this.getProject();
        project.markModified();

        List observers = getListeners();

        ParameterValue populationSize = new ParameterValue(population_size);

        Iterator iterator = observers.iterator();
        while (iterator.hasNext()) {
            RunRecorder observer = (RunRecorder) iterator.next();
            observer.onFinish(populationSize);
        }
    }

    /**
     * Marks the project modified whether or not notifying is on, then passes the new seed to
     * onSeed of each RunRecorder.
     */
    private void notifySeedChanged(long seed) {
        TrialProject project = this.getProject();
        project.markModified();

        List observers = getListeners();
        Iterator iterator = observers.iterator();
        while (iterator.hasNext()) {
            RunRecorder observer = (RunRecorder) iterator.next();
            observer.onSeed(seed);
        }
    }

    /**
     * @return the registered observers that are run recorders
     */
    private List<RunRecorder> getListeners() {
        // The list is filled while holding the lock on parameterObservers, so callers can iterate
        // the result, and observers can register or leave meanwhile, without holding that lock.
        List observers = new ArrayList<RunRecorder>();

        synchronized (parameterObservers) {
            Iterator iterator = parameterObservers.iterator();
            while (iterator.hasNext()) {
                Object observer = (ParameterObserver) iterator.next();
                if (observer instanceof RunRecorder) {
                    observers.add((RunRecorder) observer);
                }
            }
        }

        return observers;
    }

    /**
     * Loads the search method settings from the parsed lines up to the end of
     * the search method.
     */
    @Override
    public void loadRecords(List<ParsedLine> list) {
        super.loadRecords(list);

        // With notifying off, the minimum iterations setter leaves its time and observers alone.
        // The population size and seed setters still mark the project modified and call their
        // observers.
        setNotifying(false);
        Iterator iterator = list.iterator();
        // One scratch value is reused for parsing every numeric token.
        ParameterValue epsilon = new ParameterValue();
        while (iterator.hasNext()) {
            ParsedLine token = (ParsedLine) iterator.next();
            if (token.used) {
                if (token.key.equalsIgnoreCase("EndSearchMethod")) {
                    break;
                }
                continue;
            }

            if (token.key.compareToIgnoreCase("MinimumIterations") == 0) {
                epsilon.setValue(token.value, 2);
                setMinimumIterations(epsilon.getStoredValue());
                token.used = true;
                continue;
            }

            if (token.key.equalsIgnoreCase("PopulationSize")) {
                epsilon.setValue(token.value, 2);
                setPopulationSize(epsilon.getStoredValue().value());
                token.used = true;
                continue;
            }

            if (token.key.equalsIgnoreCase("InitialSeed")) {
                setSeed(Long.parseLong(token.value));
                token.used = true;
                continue;
            }

            // An unused EndSearchMethod is claimed here so that later readers see the end of this
            // section as handled.
            if (token.key.equalsIgnoreCase("EndSearchMethod")) {
                token.used = true;
                break;
            }
        }
        setNotifying(true);
    }

    @Override
    public void writeReport(PrintWriter out) {
        super.writeReport(out);
        ParameterValue minimumIterations = this.getMinimumIterations();
        // The modification date and time are printed only when both the value and the time are
        // defined, and the time is converted for display first.
        if (minimumIterations.isDefined()) {
            out.println("     Minimum Iterations: " + minimumIterations.format(2));

            HecTime dateTime = this.getMinimumIterationsTime();
            if (dateTime.isDefined()) {
                dateTime = FileUtil.toDisplayTime(dateTime);
                out.println("     Minimum Iterations Modified Date: " + dateTime.date());
                out.println("     Minimum Iterations Modified Time: " + dateTime.time());

            }
        }

        ParameterValue populationSize = this.getPopulationSize();
        if (populationSize.isDefined()) {
            out.println("     Population Size: " + populationSize.format(2));
        }

        // The seed is always printed because it cannot be undefined.
        out.println("     Initial Seed: " + this.getSeed());

        out.println("End Search Method: " );
    }

    /**
     * Created on first use so that runSearch, getObjectiveFunction and the base class all share
     * one objective.
     */
    protected PopulationObjective getObjective() {
        if (objective == null) {
            objective = new PopulationObjective(this);

        }
        return objective;
    }

    /** 
    * Resets the offset and scale of every parameter of the trial so that
    * values are used as they are.
     */
    private void normalizeParameters() {
        // Iterates the project's optimization variables, so locked variables are reset as well.
        Iterator iterator = getProject().getOptimizationVariables().iterator();
        while (iterator.hasNext()) {
            OptimizationVariable place = (OptimizationVariable) iterator.next();
            place.setOffset(0.0);
            place.setScale(1.0);
        }
    }

    /**
     * Null until runSearch has created an optimizer.
     */
    protected MultivariateOptimizer getOptimizer() {
        return this.optimizer;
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
