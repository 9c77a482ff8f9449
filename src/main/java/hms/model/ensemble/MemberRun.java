package hms.model.ensemble;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeBase;
import hms.model.project.Project2;
import hms.model.project.RunManager;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A project representing an individual run for an ensemble
 */
public class MemberRun extends Project2 {

    /** Logger for this class */
    private static final Logger LOGGER = Logger.getLogger(MemberRun.class.getName());
    /** Parent ensemble model managing this run */
    private EnsembleAnalysis model;
    /** The name for the run */
    private final String name;
    /** The preferences for the run */
    private ComputeBase settings;
    /** Used to determine member ID */
    private int index;
    /** Display suffix assgned to this member */
    private String indexSuffix;
    /** File name used to capture the message log */
    private String logFileName;
    /** The stack of actions to apply when the project begins to run */
    private List<AnalysisPoint> tasks;

    /**
     * Constructs a new instance of a Ensemble Project based on the specified specification objects.
     *
     * @param spec The project owning this run
     * @param simulation Controls the simulation operation of this run
     * @param ce Flag passed on to the base project
     */
    public MemberRun(Project spec, EnsembleAnalysis simulation, boolean ce) {
        super(spec, simulation, ce);
        this.model = simulation;
        this.name = simulation.getName();
        // Empty here means "not built yet": getChangedSubbasins and isNoteShown fill these in on
        // first use and keep them afterwards.
        this.indexSuffix = "";
        this.logFileName = "";
    }

    /**
     * Returns the name of this member run, made of the ensemble name and the member suffix.
     *
     * @return The name of this member run.
     */
    @Override
    public String getName() {
        String appended;

        // If the suffix is still unbuilt and the parent ensemble or its member list is null, the
        // NullPointerException is caught below and the bare ensemble name is used.
        try {
            appended = this.name + "-" + this.getChangedSubbasins();
        } catch (NullPointerException ex) {
            if ((this.indexSuffix == null) || this.indexSuffix.isEmpty()) {
                appended = this.name;
            } else {
                appended = this.name + "-" + indexSuffix;
            }
        }

        return appended;
    }

    /**
     * Returns the member suffix, building it from the member index on first use.
     *
     * @return The member suffix, e.g. "#01"
     */
    private String getChangedSubbasins() {
        if (this.indexSuffix.isEmpty()) {
            // The digit count comes from the member count, not the index: 25 members gives (int)
            // log10(25) + 1 = 2 digits, so index 3 becomes "#03"; 100 members gives 3 digits,
            // "#003".
            int decimalPlaces = (int) Math.log10(this.model.getMembers().size()) + 1;

            /* For numbers smaller than 10, log will return 0, but we need one decimal place */
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            numberFormat.setMinimumIntegerDigits(decimalPlaces);
            // The suffix is cached, so once built, later changes to the index or member count no
            // longer change the name.
            this.indexSuffix = "#" + numberFormat.format(this.index);
        }

        return this.indexSuffix;
    }

    /**
     * Returns the member index.
     *
     * @return the member index
     */
    private int notifyCompleted() {
        // Used as the record index handed to each task when its results are stored.
        return this.index;
    }

    /**
     * Sets the index of the changed subbasin.
     *
     * @param index the new index
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the preference object for this run.
     *
     * @param specs The new preferences
     */
    void setSettings(ComputeBase specs) {
        this.settings = specs;
    }

    /**
     * Sets the ResetParameter list to determine which members of the model will be adjusted.
     *
     * @param list A list of action to apply to the model before it runs
     */
    void setTasks(List<AnalysisPoint> list) {
        this.tasks = list;
    }

    /**
     * Computes this member on the calling thread.
     *
     * @return true when the member run was performed and its results saved
     */
    boolean isSuccessful() {
        return this.doCompute();
    }

    /**
     * Applys the ResetParameter actions to the model to support the ensemble adjustments.
     *
     * @param sim The simulation model to apply changes to
     */
    private void applyToSimulation(BasinModel2 sim) {
        // setTasks must have been called before a compute; a null list throws here, and doCompute
        // reports that as a failed run.
        for (AnalysisPoint item : this.tasks) {
            item.apply(sim);
        }
    }

    /**
     * Empty override, so run-state changes requested on a member run are ignored.
     */
    @Override
    public void setRunState(boolean runLike) {}

    /**
     * Prepares data in the project for use in a run.
     */
    @Override
    protected void prepare() {
        AnalysisRunner progressMonitor;

        progressMonitor = this.createComputation();
        // A pending note on the computation currently held by the shared monitor aborts this run
        // with ModelException2 before this run replaces it.
        if ((progressMonitor.getComputation() != null) && progressMonitor.getComputation().consumeNotePending()) {
            throw new ModelException2();
        }

        progressMonitor.setComputation(this);

        this.applyResults(progressMonitor);
    }

    /**
     * Returns the progress observer of the ensemble, passed to the project during the computation
     * process.
     *
     * @return ProgressMonitor Used to track the progress of a computation.
     */
    @Override
    public AnalysisRunner createComputation() {
        return this.model.getProgressMonitor();
    }

    /**
     * EnsembleRun entry to launch the analyses. The instance has been initialized with the necessary parameters to complete the
     * run. Once the run is complete successfully or otherwise, calling this method will perform any after actions needed to
     * complete the run.
     *
     * @return Boolean flag as to whether or not the run was performed.
     */
    @Override
    protected boolean doCompute() {
        boolean success = false;
        // The writer is attached before the run's message file is set up, and is detached in
        // finally before it is closed.
        PrintWriter pWriter = this.openLogWriter();
        HmsModelData messages = this.getMessages();
        messages.setWriter(pWriter);

        /* Set log file to message file */
        DataUtil.openMessageFile(this.getOutputDssPath());

        try {
            /* Clear out old errors */
            this.resetState();

            this.setRunCount(1);

            /* Determine best order for project elements */
            this.attachComponents();

            /* Apply parameter adjustments */
            this.applyToSimulation(this.getBasin());

            /* Set current times and reinitialize parameters */
            this.applyMetWindow(this.getStartTime(), this.getEndTime());
            this.applyTimeWindow(this.getStartTime(), this.getEndTime());

            /* Reset module results */
            this.prepare();

            /* EnsembleRun the analysis */
            this.computeMeteorology();
            // The element states are readied for the window, as a simulation run readies them.
            this.getBasin().initializeElementStates(this.getBasinElements(), this.isComputeRequired(),
                    new HecTime(this.getStartTime()), false, this.getSpecification().getSimulationVariant());
            this.initializeBasin();
            this.computeBasin();
            this.storeResults();
            List rrList = this.getDataStore().getElementsSnapshot();

            /* Move RunResults to approrpriate place */
            String runName = this.settings.getName();
            String runType = this.model.getRunType();

            // Run type is matched against localized message text, so it must come from the same
            // Messages keys; an unmatched type saves nothing and leaves success false.
            if (runType.equals(Messages.getText("EnsembleAnalysis_RunType"))) {
                RunManager runManager = this.getProject().getRunManager();
                runManager.getRun(runName).getResults().setResults(rrList);
                success = runManager.saveResults(runName, false);
            } else if (runType.equals(Messages.getText("EnsembleAnalysis_ForecastType"))) {
                Forecast forecast = this.getProject().getForecastManager().getForecast(runName);
                forecast.getResults().setResults(rrList);
                // Forecast and uncertainty saves signal success with 0, while
                // RunManager.saveResults returns a boolean.
                if (forecast.saveResults(false) == 0) {
                    success = true;
                }
            } else if (runType.equals(Messages.getText("EnsembleAnalysis_UncertaintyType"))) {
                MonteCarloAnalysis mcAnalysis = this.getProject().getMonteCarloManager().getAnalysis(runName);
                mcAnalysis.getResults().setResults(rrList);
                if (mcAnalysis.saveResults() == 0) {
                    success = true;
                }
            }

            /* undo parameter adjustments */
            this.restoreSimulation(this.getBasin(), this.notifyCompleted());

            return success;
        } catch (ModelException2 ex) {
            // ModelException2 must be caught before Exception. This branch and the
            // OutOfMemoryError branch also mark the shared monitor incomplete, which the general
            // Exception branch does not.
            this.createComputation().setComplete(false);
            HecTime time = new HecTime(0);
            time.setCurrent();
            Object[] args = {this.getName(), DataUtil.formatDateTime(time, true)};
            this.report(15903, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            /* Do not save the run */
            this.setRunFlags(false);

            /* For debug purposes -- print trace */
            if (ProjectDataRegistry.isLoaded()) {
                // Stack traces print only when the project data registry is loaded.
                ex.printStackTrace();
            }
            return false;
        } catch (OutOfMemoryError ex) {
            this.createComputation().setComplete(false);
            this.report(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            /* Do not save the run because of an out of memory exception */
            this.setRunFlags(false);

            /* For debug purposes -- print trace */
            if (ProjectDataRegistry.isLoaded()) {
                ex.printStackTrace();
            }
            return false;
        } catch (Exception ex) {
            HecTime time = new HecTime(0);
            time.setCurrent();
            Object[] args = {this.getName(), DataUtil.formatDateTime(time, true)};
            this.report(15903, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            /* Do not save the run */
            this.setRunFlags(false);

            /* For debug purposes -- print trace */
            if (ProjectDataRegistry.isLoaded()) {
                ex.printStackTrace();
            }
            return false;
        } finally {
            // Cleanup runs on every exit, including the early returns from the catch blocks.
            this.release();
            messages.setWriter(null);
            if (pWriter != null) {
                pWriter.close();
            }

            /* Clear the log file to message association */
            DataUtil.initMessageFile(false);

            // The log and out files are deleted only after a successful save; a failed run keeps
            // both.
            if (success) {
                /* remove log file if successful */
                this.isTimeOverridden();

                /* Remove out file if successful */
                releaseStorage();
            }

            // The ensemble DSS file name is normalized with cleanDSSFileName, and that file is
            // closed whether or not the run succeeded.
            stringContainer stringContainer = new stringContainer();
            HecDSSFileAccess.cleanDSSFileName(model.getDssFileName(), stringContainer);
            HecDSSFileAccess.close(stringContainer.toString(), true);
        }
    }

    /**
     * Executes a prescribed set of changes to the specified simulation model.
     *
     * @param sim The simulation model to apply changes to
     * @param index Base record specifier of the change
     */
    private void restoreSimulation(BasinModel2 sim, int index) {
        for (AnalysisPoint item : this.tasks) {
            // Each task stores its results, keyed by this member's index, before restoring the
            // basin from the ensemble DSS file.
            item.storeResults(this.settings.getDssFileName(), this.model.getDssFileName(), sim, index, this.settings.getTimeWindow());
            item.restore(sim, this.model.getDssFileName());
        }
    }

    /**
     * Creates and returns the FileName of the log file that should be used for the project. If the
     * name of the log file has not yet been created, the first call to this method will
     * create it. This method creates the necessary message log file.
     *
     * @return String name of the log file
     */
    private String isNoteShown() {
        // The name is built once. If creating the file fails, or the file is not readable and
        // writable, the error is reported but the name is still cached, so later calls neither
        // retry nor report again.
        if (this.logFileName.isEmpty()) {
            String logfile = FileUtil.buildSafeFileName(this.getName(), ".log");
            String location = FileUtil.joinPath(DataUtil.getEnsembleDir(), logfile);

            File f = new File(location);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException ex) {
                    this.report(15904, new Object[]{logfile}
                            , ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
            if ((!f.canWrite()) || (!f.canRead())) {
                this.report(15905, new Object[]{logfile}
                        , ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

            // Only the bare file name is kept; callers join it with the ensemble directory.
            this.logFileName = logfile;
        }

        /* Return the FileName */
        return this.logFileName;
    }

    /* Remove Log File */
    private void isTimeOverridden() {
        String logFile = this.isNoteShown();
        String filePath = FileUtil.joinPath(DataUtil.getEnsembleDir(), logFile);
        try {
            // A failed delete is reported as a note and logged instead of thrown, so the rest of
            // the finally block in doCompute still runs.
            java.nio.file.Files.deleteIfExists(Path.of(filePath));
        } catch (IOException e) {
            ErrorProcessor.notifyError(100061, new Object[]{filePath}, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Removes the out file if it exists. Called after the simulation run has completed successfully.
     */
    private void releaseStorage() {
        // The out file name is the run id with its extension stripped and ".out" appended.
        String outFile = FileUtil.stripExtension(this.getOutputDssPath()).concat(".out");

        try {
            // As with the log file, a failed delete is reported and logged, not thrown.
            java.nio.file.Files.deleteIfExists(Path.of(outFile));
        } catch (IOException e) {
            ErrorProcessor.notifyError(100061, new Object[]{outFile}, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Frees the project and stack lists.
     */
    void releaseResources() {
        this.clearProject();
        // After this the member no longer refers to its ensemble; getName then relies on the
        // cached suffix or falls back to the bare name.
        this.model = null;
        this.tasks = null;

        try {
            // A missing specification raises a NullPointerException that is only logged.
            this.getSpecification().dispose();
        } catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }
}
