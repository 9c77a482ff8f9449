/*
 * Runs a Markov chain Monte Carlo search over the optimization variables. An initial sample is
 * drawn and scored, then a population of chains evolves by differential proposals, and each
 * candidate is kept or dropped by a log acceptance test on the sum-of-squared-residuals likelihood
 * and the log prior density. Every 25th evolution stores the current generation in the project's
 * chain history, and from the minimum iteration count on, a per-variable scale reduction statistic
 * decides equilibrium. After equilibrium, further evolutions are recorded to the output store.
 * shouldRun and isUpToDate compare setting timestamps and a stored statistic with a prior result
 * to resume or skip a run, and the setters notify convergence observers.
 */
package hms.model.optimization.sampling;

import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.cache.ConvergenceMarker;
import hms.cache.ConvergenceResult;
import hms.cache.MarkovItem;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveFunctionError;
import hms.model.objective.ObjectiveStatistic;
import hms.model.optimization.ModelContext;
import hms.model.optimization.ObjectiveFunction2;
import hms.model.optimization.ObjectiveType;
import hms.model.optimization.OptimizationRun;
import hms.model.optimization.OptimizationStage;
import hms.model.optimization.OptimizationVariable;
import hms.model.optimization.ParameterObserver;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.random.Well19937c;
import org.jdom.Element;

/**
 * Settings live in ParameterValue fields, along with the modified times of the threshold and of
 * the post-equilibrium sample size. The chain history and the output store are held by the trial
 * project, not by this object. Accept and reject counts are zeroed only when a run starts fresh.
 */
public class MarkovChainSearch extends ModelContext
{

    /**
     * Number of chains, one sample per chain in each generation. validate requires it to be at
     * least the variable count and no larger than the initial sample size.
     */
    private ParameterValue populationSize;
    /**
     * Number of states drawn and scored by initializeChains before any evolution, and the sample
     * count isUpToDate expects a reusable sample to have.
     */
    private ParameterValue initialSampleSize;
    /**
     * Number of generations to record after equilibrium. Each one costs 25 evolutions, and zero
     * skips post-equilibrium sampling.
     */
    private ParameterValue postEquilibriumSampleSize;
    /**
     * shouldRun and isUpToDate need this to be earlier than a prior result's execution time before
     * they treat that result as current.
     */
    private HecTime sampleSizeModifiedTime;
    private ParameterValue minimumIterations;
    /**
     * A variable's scale reduction statistic must not exceed this for the chains to count as
     * converged.
     */
    private ParameterValue convergenceThreshold;
    /**
     * Touched on each threshold change and compared with a prior result's execution time, like
     * sampleSizeModifiedTime.
     */
    private HecTime thresholdModifiedTime;

    /**
     * Created on first use by getObjectiveFunction and reused after that.
     */
    private ObjectiveFunction2 likelihoodFunction;

    /**
     * Counted only before equilibrium. getAcceptanceRate divides by them.
     */
    private int acceptCount;
    private int rejectCount;
    /**
     * Latest evolution number, which getIterations also reports. shouldRun and isUpToDate may set
     * it from a prior result.
     */
    private int numberEvolutions;
    /**
     * Evolution count at which the convergence loop ended, capped at the maximum evolutions.
     */
    private int evolutionsAtEquilibrium;
    /**
     * While this is false, evolve tests the chains for equilibrium and counts accepts and rejects.
     * Once it is true, evolve records stored generations to the output store instead.
     */
    private boolean equilibrated;

    /**
     * Reseeded from the clock by seedRandom at the start of each run.
     */
    private RandomGenerator random;

    public MarkovChainSearch(TrialProject trial)
    {
        super(trial);
        // Ranges: minimum iterations 2000 to 50000 (default 2000), population 4 to 100 (no
        // default: a proposal draws two chains besides its own), initial
        // sample 100 to 5000 (default 500), post-equilibrium sample 0 to 100000, threshold 1.0 to
        // 2.0 (default 1.2). Maximum evolutions default to 5000.
        minimumIterations = new ParameterValue(2000.0, 50000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
        minimumIterations.setValue(2000.0, 0);
        populationSize = new ParameterValue(4.0, 100.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
        initialSampleSize = new ParameterValue(100.0, 5000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
        initialSampleSize.setValue(500.0, 0);
        postEquilibriumSampleSize = new ParameterValue(0.0, 100000.0, 1, UnitDimension.NON_DIMENSIONAL, "", "");
        // Both modified times start at construction time. A freshly built search therefore treats
        // any earlier result as changed, until loadRecords restores the stored times.
        sampleSizeModifiedTime = new HecTime(10);
        sampleSizeModifiedTime.setCurrent();
        convergenceThreshold = new ParameterValue(1.0, 2.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
        convergenceThreshold.setValue(1.2, 1);
        thresholdModifiedTime = new HecTime(10);
        thresholdModifiedTime.setCurrent();
        setMaxEvolutions(new HecDouble(5000.0, 0));
    }

    @Override
    public SearchType getMethodType()
    {
        return SearchType.MARKOV;
    }

    @Override
    public int validate(MessageLog log)
    {
        // Adds one issue for each failed check to the superclass's count and reports each with its
        // own message number. Each setting is checked in turn for being set, then for a nonzero
        // status, then against a related setting.
        int issueCount = super.validate(log);
        Object[] args = new Object[0];
        ParameterValue value = getPopulationSize();
        if(!value.isSet())
        {
            log.report(17250, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else if(value.getStatus() != 0)
        {
            log.report(17251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        {
            int dimension = getDimension();
            // Example: six variables with a population of 5 fails this check.
            if(value.getIntValue() < dimension)
            {
                log.report(17252, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++issueCount;
            }
        }
        value = getInitialSampleSize();
        if(!value.isSet())
        {
            log.report(17253, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        if(value.getStatus() != 0)
        {
            log.report(17254, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        if(getPopulationSize().isSet() && value.getIntValue() < getPopulationSize().getIntValue())
        {
            log.report(17255, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        }
        value = getMinimumIterations();
        if(!value.isSet())
        {
            log.report(17260, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        if(value.getStatus() != 0)
        {
            log.report(17261, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        {
            ParameterValue maxValue = getMaxEvolutions();
            // An unset maximum skips this comparison. A maximum below the minimum would leave
            // runSearch's convergence loop without a single pass.
            if(maxValue.isSet() && maxValue.getIntValue() < value.getIntValue())
            {
                log.report(17262, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++issueCount;
            }
        }
        value = getConvergenceThreshold();
        if(!value.isSet())
        {
            log.report(17256, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        if(value.getStatus() != 0)
        {
            log.report(17257, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        }
        ObjectiveType objType = getObjectiveType();
        // Only a flow error objective using the sum of squared residuals passes. That is the only
        // statistic for which evolve runs its acceptance test.
        if(!objType.equals(ObjectiveType.FLOW_ERROR))
        {
            Object[] values = new Object[1];
            values[0] = objType.getDisplayName();
            log.report(17258, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issueCount;
        } else
        {
            Objective objFunction = getProject().getObjective();
            ObjectiveStatistic stat = objFunction.getType();
            switch(stat)
            {
                case SUM_SQUARED_RESIDUALS:
                    break;

                default:
                    Object values[] = new Object[1];
                    values[0] = objFunction.getType().getDisplayName();
                    log.report(17259, values, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++issueCount;
                    break;
            }
        }
        return issueCount;
    }

    @Override
    protected void copySettings(ModelContext otherContext)
    {
        super.copySettings(otherContext);
        // Copies only from another Markov search. Each value goes through its setter, so a changed
        // value marks the project modified and notifies observers.
        if(otherContext.getMethodType().equals(SearchType.MARKOV))
        {
            MarkovChainSearch context = (MarkovChainSearch) otherContext;
            setPopulationSize(context.getPopulationSize().getValue());
            setInitialSampleSize(context.getInitialSampleSize().getValue());
            setMinimumIterations(context.getMinimumIterations().getValue());
            setPostEquilibriumSampleSize(context.getPostEquilibriumSampleSize().getValue());
            setConvergenceThreshold(context.getConvergenceThreshold().getValue());
        }
    }

    @Override
    protected boolean runSearch(OptimizationRun run)
    {
        int iteration = 0;
        int minIterations = getMinimumIterations().getIntValue();
        int maxIterations = getMaxEvolutions().getIntValue();
        // Order matters here: transforms are rebuilt and indices assigned before any sample is
        // scored or indexed, and the generator is seeded before the first draw.
        initializeVariables();
        setIndices();
        seedRandom();
        // A resumable prior result continues from its stored evolution count with the project's
        // existing chains. Otherwise the counters are zeroed, an initial sample is drawn or
        // reused, the chains and output are cleared, and the convergence flag is set false.
        if(shouldRun())
        {
            ConvergenceMarker convergenceMarker = (ConvergenceMarker) getResult().getSearch();
            iteration = convergenceMarker.getCount();
            getChains();
        }
        else {
            acceptCount = 0;
            rejectCount = 0;
            initializeChains();
            resetChains();
            updateEquilibrium(false);
        }
        // Sets the progress total from getTotalSteps, which calls shouldRun again, and then starts
        // the search.
        prepareSearch();
        // evolve only tests convergence while this flag is false.
        setEquilibrated(false);
        // Both loops number evolutions from 1. This loop passes iteration + 1 and then increments,
        // while the next loop increments first, so the count continues without a gap. Example: a
        // minimum of 2000 starting at 0 evolves 1 to 2000 here, and the next loop continues at
        // 2001.
        for(; iteration < minIterations; ++iteration)
        {
            evolve(iteration + 1);
            setNumberEvolutions(iteration + 1);
            // From evolution 400 on, progress is reported every 25 evolutions, as in the loop
            // below.
            if((iteration + 1) >= 400 && (iteration + 1) % 25 == 0)
            {
                setStage(OptimizationStage.INTERMEDIATE);
                getRun().reportProgress();
                reportIteration(iteration + 1);
            }
            // A cancelled run returns before the equilibrium flag, post-equilibrium sampling and
            // chain finishing, and leaves the chains as they stand.
            if(run.isCancelled())
                return false;
        }
        // Ends when the verdict that evolve passes to setConverged through updateEquilibrium
        // reports convergence, or when the maximum evolutions is reached. Convergence is only
        // tested on every 25th evolution.
        while(!isConverged() && iteration < maxIterations)
        {
            ++iteration;
            evolve(iteration);
            setNumberEvolutions(iteration);
            if(iteration >= 400 && iteration % 25 == 0)
            {
                setStage(OptimizationStage.INTERMEDIATE);
                getRun().reportProgress();
                reportIteration(iteration);
            }
            if(run.isCancelled())
                return false;
        }
        // The iteration count can exceed the maximum when the minimum loop or a resumed count runs
        // past it, so the recorded count is capped. Example: minimum 2000, maximum 5000, converged
        // at 3100 records 3100.
        if(iteration > maxIterations)
            setEvolutionsAtEquilibrium(maxIterations);
        else
            setEvolutionsAtEquilibrium(iteration);
        setEquilibrated(true);
        // Runs after the flag is set, so evolve records to the output store instead of testing
        // convergence.
        sampleAfterEquilibrium(run);
        finishChains();
        setStage(OptimizationStage.FINAL);
        getRun().reportProgress();
        reportIteration(iteration);
        setConverged(isConverged());
        return true;
    }

    private void sampleAfterEquilibrium(OptimizationRun run)
    {
        // Zero or less returns before the output store is cleared, leaving it as it was.
        int sampleCount = getPostEquilibriumSampleSize().getIntValue();
        if(sampleCount <= 0)
            return;
        // Evolution numbers continue from the chain history length. Example: a length of 3100 and
        // a sample size of 4 runs evolutions 3101 to 3200 and records at 3125, 3150, 3175 and
        // 3200.
        int iteration = getChains().getLength();
        SearchOutput outputResults = getOutputStore();
        // Cleared so the store holds only the generations recorded in this pass.
        outputResults.clear();
        int iterationCount = 0;
        // Only every 25th evolution counts as a recorded sample
        while(iterationCount < sampleCount)
        {
            ++iteration;
            evolve(iteration);
            setNumberEvolutions(iteration);
            if(iteration % 25 == 0)
            {
                // Saving at each recorded sample, not only at the end, keeps the saved output up
                // to date if the run is cancelled part way.
                saveFinalState();
                setStage(OptimizationStage.INTERMEDIATE);
                getRun().reportProgress();
                reportIteration(iteration);
                ++iterationCount;
            }
            if(run.isCancelled())
                break;
        }
        // A cancelled pass skips the final save.
        if(!run.isCancelled())
            saveFinalState();
    }

    /**
     * Before equilibrium the chains' convergence decides whether the search goes on.
     */
    private void updateEquilibrium(boolean converged)
    {
        setConverged(converged);
    }

    private void prepareSearch()
    {
        getProject().getOptimizationPlan().setSecondTotal(getTotalSteps());
        startSearch();
    }

    /** @return the number of variables, the dimension of the chains' states. */
    private int getDimension()
    {
        return getVariables().size();
    }

    private int getEvolutionsAtEquilibrium()
    {
        return evolutionsAtEquilibrium;
    }

    private void setEvolutionsAtEquilibrium(int iteration)
    {
        evolutionsAtEquilibrium = iteration;
    }

    private boolean isEquilibrated()
    {
        return equilibrated;
    }

    private void setEquilibrated(boolean isEquilibrated)
    {
        equilibrated = isEquilibrated;
    }

    //************************************************************
    // Setup Support
    //************************************************************

    private void setIndices()
    {
        // Indices follow list order from 0 to n - 1, and locked variables get one too.
        // proposeState, isInBounds and logDensity use these positions in each sample's values.
        List variables = getVariables();
        int index = 0;
        Iterator iter = variables.iterator();
        while(iter.hasNext())
        {
            OptimizationVariable currentVariable = (OptimizationVariable)iter.next();
            currentVariable.setIndex(index);
            ++index;
        }
    }

    private void initializeChains()
    {
        List variables = getVariables();
        ChainHistory chainHistory = getChains();
        SearchOutput outputStore = getOutputStore();

        SampleCollection chainSamples = chainHistory.getSampleCollection();
        // A current sample is kept, and only the plan's total steps are set to the sample size.
        // Otherwise the history is rebuilt with one chain per population member.
        if(isUpToDate(chainSamples))
        {
            int sampleSize = getInitialSampleSize().getIntValue();
            getRun().getOptimizationPlan().setTotalSteps(sampleSize);
        } else
        {
            chainHistory.reset();
            chainHistory.setChainCount(getPopulationSize().getIntValue());
            outputStore.clear();
            int sampleSize = getInitialSampleSize().getIntValue();
            chainHistory.initialize(variables, sampleSize);
            chainSamples = chainHistory.getSampleCollection();
            ObjectiveFunction2 likelihoodFunction = getObjectiveFunction();
            // This scoring loop has no catch, so anything the likelihood throws here leaves
            // runSearch. evolve, by contrast, counts such failures as rejections.
            for(int index = 0; index < sampleSize; index++)
            {
                Sample currentState = chainSamples.getSample(index);
                double value = likelihoodFunction.value(currentState.getValues());
                currentState.addValue(value);
            }
            chainHistory.finishInitialization();
        }
    }

    private void resetChains()
    {
        getChains().clear();
        getOutputStore().clear();
    }

    //************************************************************
    // Initialization
    //************************************************************

    private void initializeVariables()
    {
        java.util.List variables = getVariables();
        OptimizationVariable currentVariable;
        for(Iterator iter = variables.iterator(); iter.hasNext(); )
        {
            currentVariable = (OptimizationVariable)iter.next();
            // Only free variables rebuild their transforms, and this happens before any log
            // density is taken.
            if(!currentVariable.isLocked()) currentVariable.rebuildTransform();
        }
    }

    /**
     * The stored sample is reused only if every check passes: sample count and width, simulation
     * window and interval, each variable's constraints and lock state, and the met and basin
     * timestamps. The first failing check returns false.
     */
    private boolean isUpToDate(SampleCollection chainSamples)
    {
        int expectedCount = getInitialSampleSize().getIntValue();
        if(chainSamples.getSampleCount() != expectedCount)
            return false;
        Sample firstSample = chainSamples.getSample(0);
        if(firstSample == null)
            return false;
        List variables = getVariables();
        double values[] = firstSample.getValues();
        // Width is compared with the count of all variables, locked ones included.
        if(values.length != variables.size())
            return false;
        TrialProject trial = getProject();
        ConvergenceResult result = trial.getConvergenceResult();
        if(!DataUtil.getCollator().equals(trial.getStartDate(), result.getStartDate()))
            return false;
        if(!DataUtil.getCollator().equals(trial.getEndDate(), result.getEndDate()))
            return false;
        if(!trial.getStartTime().equalTo(result.getStartTime()))
            return false;
        if(!trial.getEndTime().equalTo(result.getEndTime()))
            return false;
        // The trial's time interval is compared with the result's version value, as the code
        // stands.
        if(trial.getTimeInterval() != result.getVersion())
            return false;
        OptimizationVariable currentVariable;
        MarkovItem markovItem;
        for(Iterator iter = variables.iterator(); iter.hasNext(); )
        {
            currentVariable = (OptimizationVariable)iter.next();
            // Variables are matched by display string. A variable missing from the result forces a
            // new sample.
            markovItem = result.findVariable(currentVariable.getDisplayString());
            if(markovItem == null)
                return false;
            if(!markovItem.getStartValue().equals(currentVariable.getMinConstraint().getValue()))
                return false;
            if(!markovItem.getEndValue().equals(currentVariable.getMaxConstraint().getValue()))
                return false;
            // The item's isValid flag must equal the variable's lock state.
            if(markovItem.isValid() != currentVariable.isLocked())
                return false;
        }
        HecTime resultTimestamp = result.getExecutionTime();
        OptimizationRun run = getRun();
        MetModel met = run.getMetModel();
        HecTime metTimestamp = met.getLastModifiedTime();
        // A missing or undefined timestamp counts as changed, and so does one later than the
        // result's execution time. The same rule holds for each of the six model timestamps.
        if(metTimestamp == null || !metTimestamp.isDefined() || metTimestamp.greaterThan(resultTimestamp))
            return false;
        HecTime metProviderTimestamp = met.getLastComponentModifiedTime();
        if(metProviderTimestamp == null || !metProviderTimestamp.isDefined() ||
            metProviderTimestamp.greaterThan(resultTimestamp))
            return false;
        HecTime metDependentTimestamp = met.getLastDependentModifiedTime();
        if(metDependentTimestamp == null || !metDependentTimestamp.isDefined() ||
            metDependentTimestamp.greaterThan(resultTimestamp))
            return false;
        BasinModel2 basin = run.getBasinModel();
        HecTime basinTimestamp = basin.getLastModifiedTime();
        if(basinTimestamp == null || !basinTimestamp.isDefined() || basinTimestamp.greaterThan(resultTimestamp))
            return false;
        HecTime basinProviderTimestamp = basin.getLastComponentModifiedTime();
        if(basinProviderTimestamp == null || !basinProviderTimestamp.isDefined() ||
            basinProviderTimestamp.greaterThan(resultTimestamp))
            return false;
        HecTime basinDependentTimestamp = basin.getLastDependentModifiedTime();
        if(basinDependentTimestamp == null || !basinDependentTimestamp.isDefined() ||
            basinDependentTimestamp.greaterThan(resultTimestamp))
            return false;
        return true;
    }

    //************************************************************
    // Evolution
    //************************************************************

    private void evolve(int iteration)
    {
        // The scale factor is 2.38 / sqrt(2d) for d variables, replaced by 1.0 on about one
        // evolution in five. Example: 4 variables give 2.38 / sqrt(8), about 0.841.
        double gamma = 2.38 / Math.sqrt(2 * getDimension());
        if(nextUniform() < 0.2)
            gamma = 1.0;
        if(ProjectDataRegistry.isLoaded())
            System.out.println("MCMC Evolution: " + Integer.toString(iteration));
        ChainHistory chainHistory = getChains();
        // Works on a new Generation built from the current one. Accepted candidates replace its
        // entries, and it is stored only on every 25th evolution.
        Generation current = new Generation(chainHistory.getCurrentGeneration());
        Generation candidate = proposeGeneration(current, gamma);
        candidate.setIndex(iteration);
        int sampleCount = candidate.getSize();
        ObjectiveFunction2 likelihoodFunction = getObjectiveFunction();
        for(int index = 0; index < sampleCount; index++)
        {
            Sample candidateSample = candidate.getSample(index);
            // Out-of-bounds candidates are never scored. Before equilibrium they count as
            // rejections and invalidate the project.
            if(isInBounds(candidateSample))
            {
                double values[] = candidateSample.getValues();
                try
                {
                    double likelihood = likelihoodFunction.value(values);
                    // The likelihood is added to the candidate before the test, so an accepted
                    // sample carries its own score.
                    candidateSample.addValue(likelihood);
                    Objective objective = getProject().getObjective();
                    // The acceptance test runs only for the sum of squared residuals, which
                    // validate requires. With any other statistic no candidate is accepted.
                    if(objective.getType().equals(ObjectiveStatistic.SUM_SQUARED_RESIDUALS))
                    {
                        double candidatePriorDensity = logDensity(values);
                        Sample currentSample = current.getSample(index);
                        double currentPriorDensity = logDensity(currentSample.getValues());
                        // Log acceptance ratio: -0.5 * interval * (ln candidate likelihood - ln
                        // current mean), plus the change in log prior density. Example with equal
                        // priors, an interval of 100 and a current mean of 12: a candidate of 10
                        // gives about 9.1 and is always accepted, while 12.5 gives about -2.04 and
                        // is accepted with probability about 0.13.
                        double acceptProbability = 
                            (-0.5 * objective.getInterval() * (Math.log(likelihood) - Math.log(currentSample.getMean())) + 
                            candidatePriorDensity) - currentPriorDensity;
                        // The log of a uniform draw is never positive, so any ratio of zero or
                        // more accepts.
                        if(Math.log(nextUniform()) <= acceptProbability)
                        {
                            // The accepted candidate takes this chain's slot. A rejected one
                            // leaves the current state in place.
                            current.setSample(index, candidateSample);
                            if(!isEquilibrated())
                                acceptCount++;
                        }
                    }
                }
                catch(ObjectiveFunctionError e)
                {
                    // A failed evaluation counts as a rejection and invalidates the project, but
                    // only before equilibrium. After equilibrium it is dropped without a count.
                    if(!isEquilibrated())
                    {
                        if(ProjectDataRegistry.isLoaded())
                            System.out.println("A chain state failed to compute because of a caught exception");
                        rejectCount++;
                        getProject().invalidate();
                    }
                }
                catch(ModelException2 e)
                {
                    if(!isEquilibrated())
                    {
                        if(ProjectDataRegistry.isLoaded())
                            System.out.println("A chain state failed to compute because of a caught exception");
                        rejectCount++;
                        getProject().invalidate();
                    }
                }
            }
            else if(!isEquilibrated())
            {
                rejectCount++;
                getProject().invalidate();
            }
        }
        // Only every 25th evolution is stored, tested and recorded. The rest only move the chains.
        if(iteration % 25 == 0)
        {
            current.setIndex(iteration);
            ChainHistory history = getChains();
            history.addGeneration(current);
            
            boolean converged = false;
            // Convergence is first tested at the minimum iteration count. Example: a minimum of
            // 2000 tests at evolution 2000, then at 2025, 2050 and so on.
            if(iteration >= getMinimumIterations().getIntValue())
            {
                converged = isConverged(history, getConvergenceThreshold().getDoubleValue());
                history.resetConvergence();
            }
            if(iteration >= 400)
            {
                history.prune();
                history.compact();
            }
            // After equilibrium each stored generation also goes to the output store. Before it,
            // the verdict goes to updateEquilibrium, and that verdict is false below the minimum.
            if(isEquilibrated())
            {
                SearchOutput output = getOutputStore();
                output.record(current);
            } else
            {
                updateEquilibrium(converged);
            }
        }
    }

    private double logDensity(double values[])
    {
        // Sums ln of each free variable's transformed value at the index from setIndices. A
        // transformed value of zero adds negative infinity.
        double density = 0.0;
        List variables = getVariables();
        OptimizationVariable currentVariable;
        for(Iterator iter = variables.iterator(); iter.hasNext(); )
        {
            currentVariable = (OptimizationVariable)iter.next();
            if(!currentVariable.isLocked()) 
            {
                density += Math.log(currentVariable.transformValue(values[currentVariable.getIndex()]));
            }
        }
        return density;
    }

    private Generation proposeGeneration(Generation baseGeneration, double gamma)
    {
        // Each new state comes from the chain's base state and two other chain states drawn at
        // random from the history. The two are distinct from each other and from the base state's
        // index.
        int newGenerationSize = getPopulationSize().getIntValue();
        Generation newGeneration = new Generation(newGenerationSize);
        ChainHistory chainHistory = getChains();
        int chainCount = chainHistory.size();
        for(int index = 0; index < newGenerationSize; index++)
        {
            Sample currentBaseState = baseGeneration.getSample(index);
            int baseIndex = currentBaseState.getIndex();
            int i1 = 0;
            do
                i1 = (int)Math.floor(nextUniform() * chainCount);
            while(i1 == baseIndex || i1 >= chainCount);
            int i2 = 0;
            do
                i2 = (int)Math.floor(nextUniform() * chainCount);
            while(i2 == i1 || i2 == baseIndex || i2 >= chainCount);
            Sample s1 = chainHistory.sampleAt(i1);
            Sample s2 = chainHistory.sampleAt(i2);
            Sample newState = proposeState(currentBaseState, s1, s2, gamma);
            newGeneration.setSample(index, newState);
        }
        return newGeneration;
    }

    private Sample proposeState(Sample base, Sample s1, Sample s2, double gamma)
    {
        // Starts from a Sample built from the base and changes only free variables, so locked
        // variables keep the base values.
        Sample state = new Sample(base);
        double noiseFactor = nextNoise();
        OptimizationVariable variable;
        for(Iterator iter = getVariables().iterator(); iter.hasNext(); )
        {
            variable = (OptimizationVariable)iter.next();
            if(!variable.isLocked()) 
            {
                int variableIndex = variable.getIndex();
                double noise = nextNoise();
                // Each free variable moves by gamma times the difference of the two donor states,
                // plus its own noise draw. Example: base 5, donors 7 and 6, gamma 0.841 and noise
                // 0.00005 give 5.84105.
                double candidateValue = base.getValue(variableIndex) + 
                    gamma * (s1.getValue(variableIndex) - s2.getValue(variableIndex)) + noise;
                state.setValue(variableIndex, candidateValue);
            }
        }
        return state;
    }

    private boolean isInBounds(Sample sample)
    {
        // Bounds are inclusive, only free variables are checked, and the first violation ends the
        // scan.
        boolean inBounds = true;
        for(Iterator iter = getVariables().iterator(); iter.hasNext(); )
        {
            OptimizationVariable variable = (OptimizationVariable)iter.next();
            if(!variable.isLocked())
            {
                double value = sample.getValue(variable.getIndex());  
                if(value < variable.getMinConstraint().getDoubleValue())
                {
                    inBounds = false;
                    break;
                }
                if(value > variable.getMaxConstraint().getDoubleValue())
                {
                    inBounds = false;
                    break;
                }
            }
        }
        return inBounds;
    }

    //************************************************************
    // Random Number Generator
    //************************************************************

    private void seedRandom()
    {
        // Seeded from the clock on each run, so two runs give different chains unless they start
        // in the same millisecond.
        random = new Well19937c(System.currentTimeMillis());        
    }

    private double nextUniform()
    {
        return random.nextDouble();
    }

    private double nextNoise()
    {
        // Uniform noise in [-0.0001, 0.0001). Example: a draw of 0.75 gives -0.0001 + 0.00015 =
        // 0.00005.
        double halfWidth = 0.0001;
        return -1.0 * halfWidth + nextUniform() * 2.0 * halfWidth;
    }

    //************************************************************
    // Convergence
    //************************************************************

    // Potential scale reduction factor of each variable over the latter half of the stored generations
    private boolean isConverged(ChainHistory history, double threshold)
    {
        // Fewer than four stored generations cannot be tested. With n = count - count / 2, a
        // history of 4 gives n = 2, so the n - 1 divisor below is at least 1.
        int generationCount = history.getGenerationCount();
        if(generationCount < 4)
            return false;
        int dimension = getDimension();
        int chainCount = getPopulationSize().getIntValue();
        double statistics[] = new double[dimension];
        double chainStatistics[] = new double[chainCount];
        double chainVariances[] = new double[chainCount];
        boolean converged = false;
        // Example: 10 generations use indices 5 to 9, so n = 5.
        int evoMinInclude = generationCount / 2;
        int iterationCount = generationCount - evoMinInclude;
        double sums[] = new double[chainCount];
        for(int variableIndex = 0; variableIndex < dimension; variableIndex++)
        {
            int iteration;
            int chain;
            for(chain = 0; chain < chainCount; chain++)
                sums[chain] = 0.0;

            for(iteration = evoMinInclude; iteration < generationCount; iteration++)
            {
                Generation gen = history.generationAt(iteration);
                for(chain = 0; chain < chainCount; chain++)
                {
                    Sample currentSample = gen.getSample(chain);
                    sums[chain] = sums[chain] + currentSample.getValue(variableIndex);
                }
                
            }
            // Each chain's mean over the included generations, followed by the grand mean of those
            // chain means.
            for(chain = 0; chain < chainCount; ++chain)
                chainStatistics[chain] = sums[chain] / (double)iterationCount;
            double chainMean = 0.0;
            for(chain = 0; chain < chainCount; ++chain)
                chainMean += chainStatistics[chain];
            chainMean /= chainCount;
            double bSum = 0.0;
            for(chain = 0; chain < chainCount; ++chain)
                bSum += (chainStatistics[chain] - chainMean) * (chainStatistics[chain] - chainMean);
            // Between-chain variance B = n * sum((chain mean - grand mean)^2) / (m - 1), with n =
            // iterationCount and m = chainCount. The population size has a minimum of 4, so m - 1
            // is never zero.
            double betweenChainVariance = (bSum * (double)iterationCount) / ((double)chainCount - 1.0);
            for(chain = 0; chain < chainCount; chain++)
                sums[chain] = 0.0;
            
            // The within-chain variance of each chain uses the divisor n - 1, and the variances
            // are then averaged into W.
            for(int iteration2 = evoMinInclude; iteration2 < generationCount; ++iteration2)
            {
                Generation gen = history.generationAt(iteration2);
                for(int chain2 = 0; chain2 < chainCount; ++chain2)
                {
                    Sample s = gen.getSample(chain2);
                    double dv = s.getValue(variableIndex) - chainStatistics[chain2];
                    sums[chain2] += Math.pow(dv, 2.0);
                }

            }
            for(chain = 0; chain < chainCount; ++chain)
                chainVariances[chain] = sums[chain] / (double)(iterationCount - 1);

            double varianceMean = 0.0;
            for(chain = 0; chain < chainCount; ++chain)
                varianceMean += chainVariances[chain];

            varianceMean /= chainCount;
            // Pooled variance V = (n - 1) / n * W + (m + 1) / (n * m) * B, and the statistic is
            // sqrt(V / W). Example: n = 10, m = 4, W = 1, B = 2 give V = 0.9 + 0.25 = 1.15 and a
            // statistic of about 1.072, under the 1.2 default.
            double sV = ((double)(iterationCount - 1) / (double)iterationCount) * varianceMean +
                ((double)(chainCount + 1) / ((double)iterationCount * (double)chainCount)) * betweenChainVariance;
            statistics[variableIndex] = Math.sqrt(sV / varianceMean);
        }

        // One statistic per variable is stored on the history's current generation.
        history.getCurrentGeneration().setValues(statistics);
        boolean isAbove = false;
        // Converged only when no variable's statistic exceeds the threshold. A statistic equal to
        // the threshold still passes.
        for(int i = 0; i < dimension; i++)
            if(statistics[i] > threshold)
                isAbove = true;

        if(!isAbove)
            converged = true;
        return converged;
    }

    @Override
    protected int getIterations()
    {
        return getNumberEvolutions();
    }

    private int getNumberEvolutions()
    {
        return numberEvolutions;
    }

    private void setNumberEvolutions(int evolutions)
    {
        numberEvolutions = evolutions;
    }

    private double getAcceptanceRate()
    {
        // Accepted proposals over proposals not rejected, where proposals are evolutions times
        // population. Example: 2000 evolutions of 4 chains with 1000 rejections and 1400
        // acceptances give 1400 / 7000 = 0.2. The division is done in double, so a zero
        // denominator gives infinity or NaN, not an exception.
        int populationSize = getPopulationSize().getIntValue();
        int evolutions = getNumberEvolutions();
        double totalProposits = evolutions * populationSize;
        return acceptCount / (totalProposits - rejectCount);
    }

    @Override
    public HecDouble getBestValue()
    {
        return newHecDouble();
    }

    //************************************************************
    // Reporting
    //************************************************************

    @Override
    protected void writeXml(Element element)
    {
        // Writes the settings, evolution counts, convergence and acceptance rate as a Search
        // element. It then adds the chain history's paired-data file and pathname, the output
        // store, and one element per variable with its constraints and chain data.
        Element searchElement = new Element("Search");
        element.addContent(searchElement);
        searchElement.setAttribute("type", getMethodType().toString());
        ParameterValue threshold = getConvergenceThreshold();
        searchElement.setAttribute("threshold", threshold.format(2));
        searchElement.setAttribute("evolutionsAtEquilibrium", Integer.toString(getEvolutionsAtEquilibrium()));
        searchElement.setAttribute("numberEvolutions", Integer.toString(getNumberEvolutions()));
        ParameterValue sampleSize = getPostEquilibriumSampleSize();
        searchElement.setAttribute("sampleSize", sampleSize.toString());
        searchElement.setAttribute("sampleSizeModifiedTime", getSampleSizeModifiedTime().toString());
        searchElement.setAttribute("converged", Boolean.toString(isConverged()));
        Element acceptanceRateElement = new Element("AceptanceRate");
        acceptanceRateElement.addContent(Double.toString(getAcceptanceRate()));
        searchElement.addContent(acceptanceRateElement);
        ChainHistory chainHistory = getChains();
        SearchOutput outputStore = getOutputStore();
        int outputStoreCount = outputStore.getCount();
        Element likelihoodDataElement = new Element("LikelihoodFunction");
        searchElement.addContent(likelihoodDataElement);
        HecPairedData pairedData = chainHistory.getPairedData();
        Element dssNameElement = new Element("DssFileName");
        dssNameElement.addContent(pairedData.DSSFileName());
        likelihoodDataElement.addContent(dssNameElement);
        Element dssPathElement = new Element("DssPathname");
        dssPathElement.addContent(pairedData.pathname());
        likelihoodDataElement.addContent(dssPathElement);
        outputStore.appendXml(searchElement);
        OptimizationVariable currentVariable;
        for(Iterator iter = getVariables().iterator(); iter.hasNext(); )
        {
            currentVariable = (OptimizationVariable)iter.next();
            Element variableElement = new Element("OptimizationVariable");
            searchElement.addContent(variableElement);
            ModelParameter parameter = currentVariable.getParameter();
            String displayString = parameter.describe(true);
            // A positive parameter index is appended to the display string in parentheses.
            int index = parameter.getIndex();
            if(index > 0)
                displayString += " (" + index + ")";
            variableElement.setAttribute("displayString", displayString);
            variableElement.setAttribute("units", parameter.getUnits());
            variableElement.setAttribute("minConstraint", currentVariable.getMinConstraint().format(2));
            variableElement.setAttribute("maxConstraint", currentVariable.getMaxConstraint().format(2));
            variableElement.setAttribute("locked", Boolean.toString(currentVariable.isLocked()));
            Element elementName = new Element("ElementName");
            elementName.addContent(currentVariable.getName());
            variableElement.addContent(elementName);
            chainHistory.appendXml(variableElement, currentVariable);
            // Per-variable output is written only when the store holds records.
            if(outputStoreCount > 0)
                outputStore.appendXml(variableElement, currentVariable);
        }
    }

    //************************************************************
    // Continuation
    //************************************************************

    @Override
    protected boolean isUpToDate()
    {
        // A prior result counts as finished when it has an execution time and nothing relevant
        // changed after it, or when its stored statistic settles the run under the current
        // threshold. Start or end times later than the result make it unfinished.
        boolean finished = false;
        ConvergenceResult convergenceResult = getResult();
        HecTime resultTime = convergenceResult.getExecutionTime();
        if(resultTime.isDefined())
        {
            // Loads the result's sample size time first, so the comparison below uses that time
            // rather than this object's own.
            setSampleSizeModifiedTime(convergenceResult.getSampleSizeTime());
            if(getStartTime().greaterThan(resultTime))
                return false;
            if(getEndTime().greaterThan(resultTime))
                return false;
            // All three modified times must be strictly earlier than the result's execution time.
            if(getThresholdModifiedTime().lessThan(resultTime) && 
                getRunEndTime().lessThan(resultTime) && 
                getSampleSizeModifiedTime().lessThan(resultTime))
                finished = true;
            else
            {
                ConvergenceMarker search = (ConvergenceMarker)convergenceResult.getSearch();
                double threshold = getConvergenceThreshold().getDoubleValue();
                double statistic = search.getValue();
                // Not converged: only an exactly equal stored statistic is considered. If its
                // evolution count exceeds the maximum, note 17055 is reported and the result is
                // finished; otherwise that count is taken up. Example: 5200 stored evolutions
                // against a maximum of 5000 is finished.
                if(!isConverged())
                {
                	if (threshold == statistic)
                	{
	                	int evolutions = search.getIndex();
	                	int maximum = getMaxEvolutions().getIntValue();
	                	if (maximum < evolutions)
	                	{
	                		Object[] values = new Object[2];
	                		values[0] = Integer.toString(evolutions);
	                		values[1] = Integer.toString(maximum);
	                		report(
				                17055,
				                values,
				                ErrorLevel.NOTE,
				                ErrorDestination.DISPLAYLIST);
	                		finished = true;
	                	}
	                	else
		                    setNumberEvolutions(evolutions);
                	}
                } else
                if(threshold >= statistic)
                    finished = true;
            }
        }
        return finished;
    }

    @Override
    protected boolean shouldRun()
    {
        // Decides whether runSearch continues a prior result instead of starting fresh. It has
        // side effects: it loads the result's sample size time and may set the evolution count.
        // runSearch, getTotalSteps and getTotalEvolutions all call it.
        boolean shouldContinue = false;
        ConvergenceResult priorResult = getResult();
        HecTime resultTimestamp = priorResult.getExecutionTime();
        // Here the start and end time checks come before the isDefined test.
        if(getStartTime().greaterThan(resultTimestamp))
            return false;
        if(getEndTime().greaterThan(resultTimestamp))
            return false;
        if(resultTimestamp.isDefined())
		{
			setSampleSizeModifiedTime(priorResult.getSampleSizeTime());
			// All four times must be strictly earlier than the result's execution time to continue
			// without looking at the stored statistic.
			if(getRunStartTime().lessThan(resultTimestamp) && getThresholdModifiedTime().lessThan(resultTimestamp) && getRunEndTime().lessThan(resultTimestamp) && getSampleSizeModifiedTime().lessThan(resultTimestamp))
			{
			    shouldContinue = true;
			} else
               {
                   ConvergenceMarker search = (ConvergenceMarker)priorResult.getSearch();
                   double threshold = getConvergenceThreshold().getDoubleValue();
                   double statistic = search.getValue();
                   if(!isConverged())
                   {
                       // An exact match of threshold and stored statistic continues when the
                       // stored evolution count is within the maximum, and takes that count as the
                       // current one.
                       if(threshold == statistic)
                       {
                           int evolutions = search.getIndex();
                           int maximum = getMaxEvolutions().getIntValue();
                           if(maximum < evolutions)
                           {
                               shouldContinue = false;
                           } else
                           {
                               shouldContinue = true;
                               setNumberEvolutions(evolutions);
                           }
                       }
                   } else
                   {
                       // Converged: continues only when the stored statistic is above the
                       // threshold. Example: a statistic of 1.15 with a threshold of 1.1
                       // continues.
                       shouldContinue = threshold < statistic;                       
                   }
                   
               }
        }
        // An aborted search never continues.
        return shouldContinue && !isAborted();
    }

    private ChainHistory getChains()
    {
        // Chains and output live on the trial project, which keeps them between runs; the resume
        // path in runSearch relies on them.
        return getProject().getMarkovSearch();
    }

    private void finishChains()
    {
        ChainHistory chains = getChains();
        chains.finish();
    }

    private SearchOutput getOutputStore()
    {
        return getProject().getMarkovSearchOutput();
    }

    private void saveFinalState()
    {
        SearchOutput output = getOutputStore();
        output.flush();
        output.close();
    }

    public int getTotalEvolutions()
    {
        // Adds the initial sample size only when shouldRun is true, then adds evolutions times
        // population. Example: 500 initial states, 3000 evolutions and 8 chains give 24500.
        int evolutions = 0;
        if(shouldRun())
            evolutions = getInitialSampleSize().getIntValue();
        return evolutions + getNumberEvolutions() * getPopulationSize().getIntValue();
    }

    @Override
    public int getTotalSteps()
    {
        // Counts likelihood evaluations: the initial sample unless resuming, maximum evolutions
        // times population, and 25 evolutions per post-equilibrium sample. Example: 500, 5000, 8
        // chains and 10 samples give 500 + 40000 + 2000 = 42500.
        int totalSteps = 0;
        if(!shouldRun())
            totalSteps = getInitialSampleSize().getIntValue();
        totalSteps += getMaxEvolutions().getIntValue() * getPopulationSize().getIntValue();
        totalSteps += getPostEquilibriumSampleSize().getIntValue() * getPopulationSize().getIntValue() * 25;
        return totalSteps;
    }

    public synchronized ParameterValue getMinimumIterations()
    {
        return minimumIterations;
    }

    public int setMinimumIterations(HecDouble newValue)
    {
        // An unchanged value returns 0 without notifying. Otherwise the value is stored before its
        // range is checked, observers are told, and the range status is returned.
        if(minimumIterations.getValue().equals(newValue))
        {
            return 0;
        } else
        {
            minimumIterations.setValue(newValue);
            int status = minimumIterations.checkRange();
            notifyMinimumIterations(minimumIterations);
            return status;
        }
    }

    public int setMinimumIterations(String newValue)
    {
        // Compares the text form case-insensitively. A new string is parsed with the user's
        // decimal separator mode, and the parse status is returned.
        if(minimumIterations.toString().equalsIgnoreCase(newValue))
        {
            return 0;
        } else
        {
            int nextId = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            int status = minimumIterations.setValue(newValue, nextId);
            notifyMinimumIterations(minimumIterations);
            return status;
        }
    }

    public synchronized ParameterValue getPopulationSize()
    {
        return populationSize;
    }

    public int setPopulationSize(HecDouble newValue)
    {
        if(populationSize.getValue().equals(newValue))
        {
            return 0;
        } else
        {
            populationSize.setValue(newValue);
            int status = populationSize.checkRange();
            notifyPopulationSize(populationSize);
            return status;
        }
    }

    public int setPopulationSize(String newValue)
    {
        if(populationSize.toString().equalsIgnoreCase(newValue))
        {
            return 0;
        } else
        {
            int nextId = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            int status = populationSize.setValue(newValue, nextId);
            notifyPopulationSize(populationSize);
            return status;
        }
    }

    public synchronized ParameterValue getInitialSampleSize()
    {
        return initialSampleSize;
    }

    public synchronized int setInitialSampleSize(HecDouble newValue)
    {
        if(initialSampleSize.getValue().equals(newValue))
        {
            return 0;
        } else
        {
            initialSampleSize.setValue(newValue);
            int status = initialSampleSize.checkRange();
            notifyInitialSampleSize(initialSampleSize);
            return status;
        }
    }

    public synchronized int setInitialSampleSize(String newValue)
    {
        if(initialSampleSize.toString().equalsIgnoreCase(newValue))
        {
            return 0;
        } else
        {
            int nextId = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            int status = initialSampleSize.setValue(newValue, nextId);
            notifyInitialSampleSize(initialSampleSize);
            return status;
        }
    }

    public synchronized ParameterValue getPostEquilibriumSampleSize()
    {
        return postEquilibriumSampleSize;
    }

    public synchronized int setPostEquilibriumSampleSize(HecDouble newValue)
    {
        if(postEquilibriumSampleSize.getValue().equals(newValue))
        {
            return 0;
        } else
        {
            // A change here touches sampleSizeModifiedTime through the notifier, which makes a
            // prior result stale for shouldRun and isUpToDate.
            postEquilibriumSampleSize.setValue(newValue);
            int status = postEquilibriumSampleSize.checkRange();
            notifyPostEquilibriumSampleSize(postEquilibriumSampleSize);
            return status;
        }
    }

    public synchronized int setPostEquilibriumSampleSize(String newValue)
    {
        if(postEquilibriumSampleSize.toString().equalsIgnoreCase(newValue))
        {
            return 0;
        } else
        {
            int nextId = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            int status = postEquilibriumSampleSize.setValue(newValue, nextId);
            notifyPostEquilibriumSampleSize(postEquilibriumSampleSize);
            return status;
        }
    }

    public synchronized ParameterValue getConvergenceThreshold()
    {
        return convergenceThreshold;
    }

    public int setConvergenceThreshold(HecDouble newValue)
    {
        if(convergenceThreshold.getValue().equals(newValue))
        {
            return 0;
        } else
        {
            // A change here touches thresholdModifiedTime through the notifier. After that,
            // shouldRun and isUpToDate decide from the stored statistic rather than by time alone.
            convergenceThreshold.setValue(newValue);
            int status = convergenceThreshold.checkRange();
            notifyConvergenceThreshold(convergenceThreshold);
            return status;
        }
    }

    public int setConvergenceThreshold(String newValue)
    {
        if(convergenceThreshold.toString().equalsIgnoreCase(newValue))
        {
            return 0;
        } else
        {
            int nextId = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            int status = convergenceThreshold.setValue(newValue, nextId);
            notifyConvergenceThreshold(convergenceThreshold);
            return status;
        }
    }

    private void setThresholdModifiedTime(HecTime newTime)
    {
        // Sets the existing HecTime object rather than replacing the field, so the object
        // getThresholdModifiedTime returns reflects the change.
        thresholdModifiedTime.set(newTime);
    }

    private void touchThresholdModifiedTime()
    {
        thresholdModifiedTime.setCurrent();
    }

    HecTime getThresholdModifiedTime()
    {
        return thresholdModifiedTime;
    }

    private void setSampleSizeModifiedTime(HecTime newTime)
    {
        sampleSizeModifiedTime.set(newTime);
    }

    private void touchSampleSizeModifiedTime()
    {
        sampleSizeModifiedTime.setCurrent();
    }

    HecTime getSampleSizeModifiedTime()
    {
        return sampleSizeModifiedTime;
    }

    @Override
    protected ObjectiveFunction2 getObjectiveFunction()
    {
        // Created on first use and shared by initializeChains and evolve.
        if(likelihoodFunction == null)
            likelihoodFunction = new DataLikelihood(this);
        return likelihoodFunction;
    }

    @Override
    protected HecDouble newHecDouble() 
    {
        return new HecDouble();
    }

    //************************************************************
    // Properties
    //************************************************************

    @Override
    public void loadRecords(List<ParsedLine> lines)
    {
        super.loadRecords(lines);
        // Notifying is turned off for the load and back on at the end.
        setNotifying(false);
        ParameterValue value = new ParameterValue();
        ParsedLine line;
        HecTime thresholdTime = new HecTime(0);
        HecTime sizeTime = new HecTime(0);
        Iterator lineIterator = lines.iterator();
        while (lineIterator.hasNext())
		{
			line = (ParsedLine)lineIterator.next();
            // Lines the superclass already used are skipped, and a used EndSearchMethod line stops
            // the scan.
            if(line.used)
            {
                if(!line.key.equalsIgnoreCase("EndSearchMethod"))
                    continue;
                break;
            }
            if(line.key.equalsIgnoreCase("MinimumIterations"))
            {
                // Each number is parsed into one scratch ParameterValue with mode 2 and passed on
                // through the HecDouble setter.
                value.setValue(line.value, 2);
                setMinimumIterations(value.getValue());
                line.used = true;
                continue;
            }
            if(line.key.equalsIgnoreCase("InitialSampleSize"))
            {
                value.setValue(line.value, 2);
                setInitialSampleSize(value.getValue());
                line.used = true;
                continue;
            }
            if(line.key.equalsIgnoreCase("PopulationSize"))
            {
                value.setValue(line.value, 2);
                setPopulationSize(value.getValue());
                line.used = true;
                continue;
            }
            if(line.key.equalsIgnoreCase("ConvergenceThreshold"))
            {
                value.setValue(line.value, 2);
                setConvergenceThreshold(value.getValue());
                line.used = true;
                continue;
            }
            if(line.key.equalsIgnoreCase("Post-EquilibriumSampleSize"))
            {
                value.setValue(line.value, 2);
                setPostEquilibriumSampleSize(value.getValue());
                line.used = true;
                continue;
            }
            if(line.key.equalsIgnoreCase("ThresholdModifiedDate"))
            {
                // An empty date or time value leaves the line unused and the time undefined.
                if(line.value != null && line.value.length() > 0)
                {
                    thresholdTime.setDate(line.value);
                    line.used = true;
                }
                continue;
            }
            if(line.key.equalsIgnoreCase("ThresholdModifiedTime"))
            {
                if(line.value != null && line.value.length() > 0)
                {
                    thresholdTime.setTime(line.value);
                    line.used = true;
                }
                continue;
            }
            if(line.key.equalsIgnoreCase("SampleSizeModifiedDate"))
            {
                if(line.value != null && line.value.length() > 0)
                {
                    sizeTime.setDate(line.value);
                    line.used = true;
                }
                continue;
            }
            if(line.key.equalsIgnoreCase("SampleSizeModifiedTime"))
            {
                if(line.value != null && line.value.length() > 0)
                {
                    sizeTime.setTime(line.value);
                    line.used = true;
                }
                continue;
            }
            // Unknown keys are skipped without being marked used. The first unused EndSearchMethod
            // line is marked and ends the scan.
            if(!line.key.equalsIgnoreCase("EndSearchMethod"))
                continue;
            line.used = true;
            break;
        }
        // Stored times are applied after the loop, so they replace the current time that the
        // threshold and sample size setters touch during the load. writeReport writes them in UTC,
        // so they are converted back to local time.
        if(thresholdTime.isDefined())
            setThresholdModifiedTime(FileUtil.toLocalTime(thresholdTime));
        if(sizeTime.isDefined())
            setSampleSizeModifiedTime(FileUtil.toLocalTime(sizeTime));
        setNotifying(true);
        return;
    }

    @Override
    public void writeReport(PrintWriter out)
    {
        // Writes only the settings that are set, after the superclass's lines, and ends the block
        // with its end marker.
        super.writeReport(out);
        ParameterValue value = getMinimumIterations();
        if(value.isSet())
            out.println("     Minimum Iterations: " + value.format(2));
        value = getInitialSampleSize();
        if(value.isSet())
            out.println("     Initial Sample Size: " + value.format(2));
        value = getPopulationSize();
        if(value.isSet())
            out.println("     Population Size: " + value.format(2));
        value = getConvergenceThreshold();
        if(value.isSet())
        {
            out.println("     Convergence Threshold: " + value.format(2));
            HecTime time = getThresholdModifiedTime();
            if(time.isDefined())
            {
                // Times are written in UTC, the reverse of the conversion in loadRecords.
                time = FileUtil.toUtcTime(time);
                out.println("     Threshold Modified Date: " + time.date());
                out.println("     Threshold Modified Time: " + time.time());
            }
        }
        value = getPostEquilibriumSampleSize();
        if(value.isSet())
        {
            out.println("     Post-Equilibrium Sample Size: " + value.format(2));
            HecTime time = getSampleSizeModifiedTime();
            if(time.isDefined())
            {
                time = FileUtil.toUtcTime(time);
                out.println("     Sample Size Modified Date: " + time.date());
                out.println("     SampleSize Modified Time: " + time.time());
            }
        }
        out.println("End Search Method: ");
    }

    //************************************************************
    // Observers
    //************************************************************

    private java.util.List getObservers()
    {
        java.util.List observerList = new ArrayList();
        // Matching observers are copied while the list's lock is held, so the callbacks run
        // outside that lock.
        synchronized(parameterObservers)
        {
            ParameterObserver currentObserver;
            for(Iterator iter = parameterObservers.iterator(); iter.hasNext(); )
            {
                currentObserver = (ParameterObserver)iter.next();
                if(currentObserver instanceof ConvergenceObserver)
                    observerList.add((ConvergenceObserver)currentObserver);
            }

        }
        return observerList;
    }

    private void notifyMinimumIterations(ParameterValue newValue)
    {
        // Each notifier marks the project modified first, whether or not any observer is
        // registered.
        getProject().markModified();
        java.util.List observerList = getObservers();
        ParameterValue sentValue = new ParameterValue(newValue);
        ConvergenceObserver currentObserver;
        // The loop's update clause makes each call after the body assigns the next observer, so
        // every observer is called once. All of them receive the same ParameterValue built from
        // the new value.
        for(Iterator iter = observerList.iterator(); iter.hasNext(); currentObserver.onMinimumIterations(sentValue))
            currentObserver = (ConvergenceObserver)iter.next();

    }

    private void notifyPopulationSize(ParameterValue newValue)
    {
        getProject().markModified();
        java.util.List observerList = getObservers();
        ParameterValue sentValue = new ParameterValue(newValue);
        ConvergenceObserver currentObserver;
        for(Iterator iter = observerList.iterator(); iter.hasNext(); currentObserver.onPopulationSize(sentValue))
            currentObserver = (ConvergenceObserver)iter.next();

    }

    private void notifyInitialSampleSize(ParameterValue newValue)
    {
        getProject().markModified();
        java.util.List observerList = getObservers();
        ParameterValue sentValue = new ParameterValue(newValue);
        ConvergenceObserver currentObserver;
        for(Iterator iter = observerList.iterator(); iter.hasNext(); currentObserver.onInitialSampleSize(sentValue))
            currentObserver = (ConvergenceObserver)iter.next();

    }

    private void notifyConvergenceThreshold(ParameterValue newValue)
    {
        getProject().markModified();
        // Touching the time is what makes a prior result stale for shouldRun and isUpToDate, so it
        // comes before the observer check.
        touchThresholdModifiedTime();
        // With no observers this returns after the modified time is touched.
        if(!hasObservers())
            return;
        java.util.List observerList = getObservers();
        ParameterValue sentValue = new ParameterValue(newValue);
        ConvergenceObserver currentObserver;
        for(Iterator iter = observerList.iterator(); iter.hasNext(); currentObserver.onConvergenceThreshold(sentValue))
            currentObserver = (ConvergenceObserver)iter.next();

    }

    private void notifyPostEquilibriumSampleSize(ParameterValue newValue)
    {
        getProject().markModified();
        // As with the threshold, the time is touched before the observer check, for the staleness
        // tests in shouldRun and isUpToDate.
        touchSampleSizeModifiedTime();
        if(!hasObservers())
            return;
        java.util.List observerList = getObservers();
        ParameterValue sentValue = new ParameterValue(newValue);
        ConvergenceObserver currentObserver;
        for(Iterator iter = observerList.iterator(); iter.hasNext(); currentObserver.onPostEquilibriumSampleSize(sentValue))
            currentObserver = (ConvergenceObserver)iter.next();

    }

}
