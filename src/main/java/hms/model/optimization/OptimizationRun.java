/*
 * Runs one optimization trial as a project compute: it binds the trial's plan, time window and
 * output file, computes meteorology once, and gives each objective evaluation one basin compute
 * through runIterations. execute is the entry point; it either reports an already finished trial
 * or prepares, runs, saves results and reports timing. On a thrown error it invalidates the trial
 * and returns false. The restart flag is copied into the optimizer context whenever getOptimizer
 * is called, so resume sets it first. The basin field must be supplied through setBasin before
 * runIterations runs.
 */
package hms.model.optimization;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.search.ExtendedModel;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Compute run for an optimization trial.
 */
public class OptimizationRun extends Project2 {
    private final Logger log = Logger.getLogger(OptimizationRun.class.getName());
    private final TrialProject config;
    /**
     * Initialized at the start of every runIterations call; it is assigned only through setBasin.
     */
    BasinElement2 basin;
    private boolean restart;
    private boolean failed;

    OptimizationRun(Project project, TrialProject config, boolean restart) {
        // The superclass gets true unless the caller asked for no restart and the trial is already
        // computed with a complete optimizer.
        super(project, config, restart || !isRestartable(config));
        this.restart = restart;
        this.config = config;
        registerMessages();
    }

    @Override
    public void resume() {
        // Set before the superclass resumes, so the optimizer context sees restart on its next
        // lookup.
        restart = true;
        super.resume();
    }

    private static boolean isRestartable(TrialProject config) {
        return config.isComputed()
                && config.getOptimizer() != null
                && config.getOptimizer().isComplete();
    }

    private TrialProject getConfig() {
        return config;
    }

    /**
     * Marks this run failed: the trial is invalidated and no results are saved.
     */
    void markFailed() {
        failed = true;
    }

    public boolean hasFailed() {
        return failed;
    }

    private String getRunName() {
        return getConfig().getName();
    }

    void setBasin(BasinElement2 basin) {
        this.basin = basin;
    }

    @Override
    public String getName() {
        return getConfig().getName();
    }

    @Override
    public void setRecorded(boolean val) {
        // Whether the run is recorded is kept by the trial manager as the trial's running state,
        // not in this object.
        ProjectDataRegistry.getTrialManager().setRunning(getConfig(), val);
    }


    @Override
    protected void prepare() {
        AnalysisRunner plan = getOptimizationPlan();
        plan.setComputation(this);
        TimeWindow window = getConfig().getTimeWindow(); 
        List<BasinElement2> elements = getElements();

        // Meteorology is bounded by the trial's window first; prepareElements returns a count that
        // is added to the first progress total.
        applyMetWindow(window.getStart(), window.getEnd());

        int elementUpdates = getMetModel().prepareElements(elements);
        // The meteorology is computed once for the trial's window; every evaluation routes it.
        computeMeteorology();

        applyTimeWindow(window.getStart(), window.getEnd());
        // the elements' results are written under the trial's file and F part, as a run's are
        for (BasinElement2 element : elements) {
            element.setOutputDss(getConfig().getDssFile(), getConfig().getOptimPathname());
        }
        // The first progress total is the element updates plus the basin compute steps; the second
        // counts search iterations up to the optimizer's maximum.
        plan.setFirstTotal(elementUpdates + getBasinModel().countComputeSteps(elements));
        plan.setSecondTotal(getOptimizer().getMaxIterations().intValue());

        applyResults(plan);
    }

    @Override
    public AnalysisRunner getOptimizationPlan() {
        return getConfig().getOptimizationPlan();
    }

    @Override
    public AnalysisRunner createComputation() {
        return getOptimizationPlan();
    }

    @Override
    public void setRunState(boolean running) {
        setRecorded(running);
    }

    @Override
    protected boolean doCompute() {
        return execute();
    }

    /**
     * While the search iterates, the subbasins' spatial output variables are switched off; they
     * are on for the first (preparing) compute.
     */
    private void setOptimizing(boolean optimizing) {
        // Note the inversion: optimizing true turns the subbasin flags off.
        setSubbasinFlags(!optimizing);
    }

    /**
     * A compute is cancelled by interrupting the thread it runs on; the search asks between
     * evaluations.
     */
    public boolean isCancelled() {
        // Thread.isInterrupted reads the flag without clearing it, so repeated checks keep seeing
        // a cancel.
        return Thread.currentThread().isInterrupted();
    }

    /**
     * The account of this compute the trial keeps: the models, the time window and the iterations
     * the search ran.
     */
    private String getComputeSummary() {
        return "Basin Model: " + getBasinModel().getName()
                + ", Meteorologic Model: " + getMetModel().getName()
                + ", Start: " + getStartTime() + ", End: " + getEndTime()
                + ", Iterations: " + getOptimizer().getIteration();
    }

    private void setStatus(String status) {
        getOptimizationPlan().setStatus(status);
    }

    /**
     * Counts one more step of the search on the compute plan.
     */
    public void reportProgress() {
        getOptimizationPlan().incrementSecondCount();
    }

    private void reportIteration(int iteration) {
        getOptimizationPlan().setStatus(Messages.getString("OP_Optimizing_Iteration_L") + " "+iteration);
    }


    /**
     * Each lookup copies the current restart flag into the shared context, so the context reflects
     * a resume made after construction.
     */
    private ModelContext getOptimizer() {
        ModelContext opt = getConfig().getOptimizer();
        opt.setRestart(restart);
        return opt;
    }

    protected boolean execute() {
        // The log writer stays attached to the message data for the whole compute; it is detached
        // and closed in the finally block.
        PrintWriter pw = openLogWriter();
        HmsModelData data = getMessages();
        data.setLogWriter(pw);

        TrialProject config = getConfig();
        DataUtil.openMessageFile(config.getDssFile());
        HecTime computedStartTime = new HecTime(0);

        try {
            computedStartTime.setCurrent();
            long start = computedStartTime.getTimeInMillis();
            ErrorProcessor.notifyError(17201, 
                    new Object[]{getRunName(), DataUtil.formatTime(computedStartTime, true)}, 
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);


            setCurrentTime(computedStartTime);

            resetState();
            setRunCount(1);

            attachComponents();
            ModelContext optimizer = getOptimizer();

            // A complete optimizer on a computed trial that needs no recompute is only reported:
            // whether it converged, the end note and success, without touching the results.
            if(optimizer.isComplete() && !isComputeRequired() && config.isComputed()) {
                // nothing to do
                Object[] args = new Object[2];
                args[0] = getRunName();
                if (optimizer.isConverged()) {
                    ErrorProcessor.notifyError(17204,
                            args,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                } else {
                    ErrorProcessor.notifyError(17205,
                            args,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }

                getOptimizationPlan().setSuccessful(true);

                HecTime endTime = new HecTime(0);
                endTime.setCurrent();
                // The second argument, the end time, is filled in only now, so the converged and
                // not-converged notes receive just the run name.
                args[1] = DataUtil.formatTime(endTime, true);

                ErrorProcessor.notifyError(17202,
                        args,
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

                setRunFlags(true);
                return true;
            }

            clearResults();
            // When any variable is enabled, the subbasins' spatial output is switched on for this
            // preparing compute.
            if (getConfig().getEnabledVariables().size() > 0) {
                setOptimizing(false);
            }


            prepare();

            AnalysisRunner plan = getOptimizationPlan();
            // The plan is restarted before it starts; a resumed search then sets its progress to
            // the iterations already done, read from the restored state for an ExtendedModel and
            // from the saved count otherwise.
            plan.restart();
            plan.start();

            if(optimizer.isResuming()) {
                int iterations;
                if(optimizer instanceof ExtendedModel) {
                    iterations = ((ExtendedModel) optimizer).getRestoredIterations();
                } else {
                    iterations = optimizer.getSavedIterations();
                }

                plan.setSecondCount(iterations);
            }

            TimeWindow runTimeWindow = getConfig().getTimeWindow() ;// The calculation window for this run
            BasinModel2 basin = getBasinModel();

            if (basin.hasErrors()) {
                ErrorProcessor.notifyError(17206,
                        new Object[0],
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }

            applyTimeWindow(runTimeWindow.getStart(), runTimeWindow.getEnd());

            // A false result from prepareRun marks the run failed, which invalidates the trial and
            // returns false without saving anything.
            if (!optimizer.prepareRun(this)) {
                markFailed();
            }

            if(hasFailed()) {
                config.invalidate();
                getOptimizationPlan().setRunning(false);
                getOptimizationPlan().setSuccessful(false);
                setRunFlags(false);
                return false;
            } else {
                // A Markov search, or a trial with no enabled variables, skips this compute; any
                // other trial computes once more with spatial output off.
                if (getConfig().getEnabledVariables().size() > 0 && !optimizer.getSearchType().equals(SearchType.MARKOV)) {
                    setOptimizing(true);
                    runIterations();
                }

                try {
                    // The current time is refreshed before saving; an IOException from saving is
                    // only logged, and the compute summary and the stored results are written in
                    // either case.
                    computedStartTime.setCurrent();
                    setCurrentTime(computedStartTime);
                    config.saveResults(true);
                } catch (IOException ioe) {
                    log.log(Level.WARNING, ioe, ioe::getMessage);
                } finally {
                    config.setComputeSummary(getComputeSummary());
                    storeResults();
                }
            }

            if (basin.hasErrors()) {
                ErrorProcessor.notifyError(17206,
                        new Object[0],
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }

            setStatus(Messages.getString("OP_OptimizingDone_L"));
            getOptimizationPlan().setSuccessful(true);

            HecTime endTime = new HecTime(0);
            endTime.setCurrent();
            long end = endTime.getTimeInMillis();

            ErrorProcessor.notifyError(17202,
                    new Object[] {getRunName(), DataUtil.formatTime(endTime, true)},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            // Whole seconds are split into zero-padded minutes and seconds: 125 seconds gives 02
            // and 05.
            long elapsed = (end - start) / 1000L;  // elapsed seconds
            int minutes = (int) elapsed / 60;
            long seconds = elapsed - (minutes * 60);
            String minString = String.format("%02d", minutes);
            String secString = String.format("%02d", seconds);

            report(15312,
                    new Object[] {minString, secString},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            setRunFlags(true);
            return true;
        } catch(ModelException2 me) {
            getOptimizationPlan().setRunning(false);
            getOptimizationPlan().setSuccessful(false);

            getConfig().invalidate();

            HecTime endTime = new HecTime(0);
            endTime.setCurrent();

            ErrorProcessor.notifyError(17203,
                    new Object[]{getRunName(), DataUtil.formatTime(endTime, true)},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            setRunFlags(false);
            if(ProjectDataRegistry.isLoaded()) {
                me.printStackTrace();
            }
            return false;
        } catch(Throwable e) {
            getOptimizationPlan().setRunning(false);
            getOptimizationPlan().setSuccessful(false);

            getConfig().invalidate();

            // Running out of memory gets its own report, without an end time.
            if (e instanceof OutOfMemoryError) {
                report(100, 
                        new Object []{},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                HecTime endTime = new HecTime(0);
                endTime.setCurrent();

                ErrorProcessor.notifyError(17203,
                        new Object[] {getRunName(), DataUtil.formatTime(endTime, true)},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            setRunFlags(false);
            if(ProjectDataRegistry.isLoaded()) {
                e.printStackTrace();
            }
            return false;
        } finally {
            // Runs on every exit, including the early return: it releases the compute, detaches
            // and closes the log writer, and closes the trial's DSS file.
            release();

            data.setLogWriter(null);
            pw.close();

            DataUtil.initMessageFile(false);
            HecDSSFileAccess.close(config.getDssFile(), false);
        }
    }

    protected void runIterations() {

        // Each call is one basin compute for the current parameters; the status shows the next
        // iteration number, which is 1 when none has finished.
        getOptimizationPlan().setFirstTotal(getStepCount());
        reportIteration(getOptimizer().getIteration() + 1);

        boolean hardFail = true;
        clearResults();
        TimeStep step = TimeStep.create(this);
        List<BasinElement2> elements = getElements(); 
        // Every element is reset, cleared and given a fresh time step, so no state carries over
        // from the previous evaluation.
        for (BasinElement2 element : elements) {
            element.resetState();
            element.clearOutput();
            element.initialize(step, false);
            element.setTimeStep(step);
        }
        // Dereferences the field set by setBasin, which must be called before this method.
        basin.initialize(step, false);

        SimulationVariant variant = getConfig().getVariant();
        int iter = getBasinModel().computeStatesAndRun(elements, hardFail, variant);
        // A negative count from the basin compute aborts the evaluation with a ModelException2,
        // which execute treats as a failure when the call runs under it.
        if (iter < 0) {
            throw new ModelException2();
        }
        getOptimizationPlan().setSecondCount(getOptimizer().getIteration());
    }
}
