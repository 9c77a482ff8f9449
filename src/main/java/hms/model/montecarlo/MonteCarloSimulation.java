package hms.model.montecarlo;

import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeSpecification;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single Monte Carlo simulation run, with its own log and DSS files.
 */
public class MonteCarloSimulation extends AbstractElementLoader {

    private static final Logger LOGGER =
            Logger.getLogger(MonteCarloSimulation.class.getName());

    private MonteCarloAnalysis analysis;
    private final String baseName;
    // numeric portion of name, for formatting
    private int sampleNumber;
    // formatted label used for logging
    private String sampleLabel;

    private String dssPath;
    private String logPath;

    // default behavior is to clean up the .dss file when the analysis is
    // complete
    private boolean deleteDssFile;
    private boolean useRunName;

    private List<OblaviaShape> listeners;

    /**
     * Constructor
     *
     * @param project a valid project object
     * @param analysis the analysis that the simulation is for
     * @param isThread a flag to indicate whether the simulation is being run
     *                 on a separate thread
     */
    public MonteCarloSimulation(Project project, MonteCarloAnalysis analysis,
                                boolean isThread) {

        super(project, analysis, isThread);
        this.analysis = analysis;
        this.baseName = analysis.getName();
        this.sampleLabel = "";
        this.dssPath = "";
        this.logPath = "";
        this.deleteDssFile = true;
        this.useRunName = true;
    }
    
	@Override
    public void report(int id, Object[] args, ErrorLevel level, ErrorDestination target) {
        super.report(id, args, level, target);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // The run name prefers the parent analysis name plus a padded sample label; if the parent
        // or its sample settings are not yet available, the resulting NullPointerException falls
        // back to the name captured at construction.
        String runName;
        try {
            runName = analysis.getName() + "-" + formatSampleLabel();
        }
        catch (NullPointerException e) {
            // With no label yet the fallback name is the bare base name, so the same object can
            // report different run names before and after the label is first formatted.
            if (sampleLabel == null || sampleLabel.length() <= 0) {
                runName = baseName;
            }
            else {
                runName = baseName + "-" + sampleLabel;
            }
        }
        return runName;
    }

    /**
     * To be called after the last time a simulation is run with this object.
     * Break any associations that might prevent garbage collection.
     */
    public void releaseResources() {

        // break all the references that we hold that might prevent garbage
        // collection in an attempt to prevent memory leaks.

        super.clearProject();
        analysis = null;
        listeners = null;

        try {
            BasinModel2 basin_model = super.getBasinModel();
            if (basin_model != null) {
                basin_model.releaseReferences();
            }
        }
        catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }

        try {
            MetModel met_model = super.getMetModel();
            if (met_model != null) {
                met_model.releaseReferences();
            }
        }
        catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }

        try {
            ComputeSpecification spec = super.getSpecification();
            if (spec != null) {
                setSpecification(null);
            }
        }
        catch (NullPointerException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }

        super.release();
    }

    /**
     * Special formatting for the sample label. (For example, if there are 10
     * samples, we'd like the output to look like "#01", "#02", etc.)
     *
     * @return the sample number as as string, padded with leading zeros
     * to make the lengths consistent
     */
    private String formatSampleLabel() {

        // The label is built once and cached; later changes to the sample number or total sample
        // count do not alter it.
        if (sampleLabel.isEmpty()) {
            int max = (int) analysis.getRealizations().value();
            // Digit count of the total sample count, e.g. 250 samples gives (int) log10(250) + 1 =
            // 3, so sample 7 becomes "#007". A total of 0 makes log10 return negative infinity,
            // which casts to a large negative int.
            int digits = (int) Math.log10(max) + 1;
            NumberFormat format = NumberFormat.getIntegerInstance();
            // NumberFormat is locale dependent, so grouping is turned off to keep separators out
            // of the label.
            format.setGroupingUsed(false);
            format.setMinimumIntegerDigits(digits);
            sampleLabel = "#" + format.format(getSampleCount());
        }
        return sampleLabel;
    }

    /**
     * @return the path to the target file
     */
    @Override
    public String getOutputDssPath() {
        // The path is resolved once and cached, so a later call to setUseRunName has no effect
        // after the first call to this method.
        if (dssPath.length() == 0) {
            String filename;
            // With the run name every sample writes its own DSS file; without it all samples share
            // a file named after the analysis.
            if (useRunName) {
                filename = FileUtil.toFileName(getName(), ".dss");
            } else {
                filename = FileUtil.toFileName(analysis.getName(), ".dss");
            }
            dssPath = FileUtil.combinePath(DataUtil.getWorkingDirectory(), filename);
        }
        return dssPath;
    }

    void setDeleteDssFile(boolean delete) {
        deleteDssFile = delete;
    }

    void setUseRunName(boolean useRunName) {
        this.useRunName = useRunName;
    }

    /**
     * The running flag is not tracked for a single simulation.
     *
     * @param running the running flag to be set
     */
    @Override
    public void setRunState(boolean running) {
    }

    /**
     * Sets the run and compute windows from the time window of the compute
     * specification.
     */
    @Override
    protected void prepare() {
        TimeWindow tw = getSpecification().getTimeWindow();
        setRunWindow(tw.getStart(), tw.getEnd());
        int steps = getMetModel().prepareElements(getBasinElements());
        setComputeWindow(tw.getStart(), tw.getEnd());
        // As EventSimulation does, the realization's basin and met report their steps to the
        // analysis' runner; its first count follows the realization, its second the realizations.
        createComputation().setFirstTotal(steps + getBasinModel().countComputeSteps(getBasinElements()));
        prepareProject(createComputation());
    }

    /**
     * @return the run status object
     */
    @Override
    public AnalysisRunner createComputation() {
        return analysis.getRunStatus();
    }

    /**
     * Runs the simulation with its own log file attached to the model data.
     *
     * @return true if run was successful, false otherwise
     */
    @Override
    protected boolean doCompute() {
        boolean result = false;
        // The writer may be null if the log file could not be opened; the finally block checks for
        // that before closing.
        PrintWriter out = openLogWriter();
        HmsModelData dataObject = getModelData();
        dataObject.setLogWriter(out);
        // The DSS file is selected globally through DataUtil, so samples sharing this process must
        // not run their computes concurrently against different files.
        DataUtil.openMessageFile(getOutputDssPath());

        HecTime now = new HecTime(0);
        try {
            now.setCurrent();
            report(15901, new Object[]{formatSampleLabel(), analysis.getName(),
                    DataUtil.formatTime(now, true)},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            beginRun();
            setIteration(1);
            validateTimeWindow();
            BasinModel2 basin = getBasinModel();
            List basinElements = getBasinElements();
            prepareElements();
            notifyBasinReady(basin);
            prepare();
            startCompute();

            // The basin is recomputed and results are stored again for as long as it reports that
            // a recompute is required, so results from the last pass are the ones kept.
            while (true) {
                ComputeSpecification simulation = getSpecification();
                TimeWindow timeWindow = simulation.getTimeWindow();
                HecTime startTime = new HecTime(timeWindow.getStart());
                SimulationVariant simula = simulation.getVariant();

                boolean calculateSimulationStatistics = false;
                basin.initializeElementStates(basinElements, isComputeRequired(), startTime,
                        calculateSimulationStatistics, simula);
                setComputeWindow(startTime, timeWindow.getEnd());
                computeOutputs();
                storeResults();
                // Only here does the loop end; if the basin never stops requesting a recompute the
                // loop does not terminate.
                if (!basin.applyComputeFlags(basinElements)) {
                    break;
                }
                nextIteration();
            }
            // Listeners are notified only after a full, successful compute and receive the
            // analysis output name, not the per-sample run name.
            notifyListenersStep(basin, analysis.getOutputName());
            result = true;

            // The end time and its arguments are built but no message is sent with them.
            HecTime end = new HecTime(0);
            end.setCurrent();
            Object[] endArgs = new Object[]{formatSampleLabel(), analysis.getName(),
                    DataUtil.formatTime(end, true)};
            setRunResult(true);
        }
        catch (ModelException2 e) {
            AnalysisRunner status = createComputation();
            status.setSuccessful(false);
            HecTime now2 = new HecTime(0);
            now2.setCurrent();
            report(15903, new Object[]{ getName(), DataUtil.formatTime(now2, true)},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            result = false;
            setRunResult(false);
            if (ProjectDataRegistry.isLoaded()) {
                e.printStackTrace();
            }
        }
        catch (Throwable t) {
            AnalysisRunner status = createComputation();
            status.setSuccessful(false);
            if (t instanceof OutOfMemoryError) {
                report(100, new Object[0], ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
            else {
                HecTime now3 = new HecTime(0);
                now3.setCurrent();
                report(15903, new Object[]{
                        getName(), DataUtil.formatTime(now3, true)},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            result = false;
            setRunResult(result);
            if (ProjectDataRegistry.isLoaded()) {
                t.printStackTrace();
            }
        }
        finally {
            // Cleanup runs whether the compute succeeded or failed. The log writer is detached
            // before it is closed, so the model data never writes to a closed stream.
            Optional.ofNullable(getMetModel()).ifPresent(MetModel::finishCompute);

            endRun();

            dataObject.setLogWriter((PrintWriter) null);
            if (out != null) {
                out.close();
            }
            DataUtil.initMessageFile(false);

            // Log and .out files are kept after a failure so the problem can be inspected.
            if (result) {
                // clean up on success
                deleteLogFile();
                deleteOutFile();
            }
            // The temporary DSS file is removed regardless of success when deletion is enabled.
            deleteTempFiles();

            // make sure the analysis DSS file is closed
            stringContainer path = new stringContainer();
            // Uses the analysis field directly, so calling this after releaseResources would throw
            // a NullPointerException.
            HecDataManager.cleanDSSFileName(analysis.getOutputName(), path);
            HecDataManager.close(path.toString(), true);
        }
        return result;
    }

    public void setListeners(List<OblaviaShape> listeners) {
        this.listeners = listeners;
    }

    private void notifyBasinReady(BasinModel2 basin) {
        // setListeners must be called before a run; with a null list this loop throws, and the
        // compute fails through the Throwable handler.
        for (OblaviaShape listener : listeners) {
            listener.onBasinReady(basin);
        }
    }

    private void notifyListenersStep(BasinModel2 basin, String runName) {
        for (OblaviaShape listener : listeners) {
            listener.onSimulationComplete(runName, this);
            listener.collectResults(basin, runName);
        }
    }

    /**
     * Deletes the DSS file and its catalog file, if enabled.
     */
    private void deleteTempFiles() {

        if (deleteDssFile) {
            // clean up DSS file at end of simulation
            String dssFile = getOutputDssPath();
            stringContainer path = new stringContainer();
            HecDataManager.cleanDSSFileName(dssFile, path);
            // The DSS file is closed before deletion so that a file handle still open does not
            // block the delete.
            HecDataManager dssFreak = new HecDataManager(path.toString());
            dssFreak.closeDSSFile();
            new File(dssFile).delete();

            // Removes the companion catalog file that sits next to the DSS file with a .dsc
            // extension.
            String dscFile = FileUtil.removeExtension(dssFile).concat(".dsc");
            File temp = new File(dscFile);
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private void deleteLogFile() {
        String logFile = getLogPath();
        // getLogPath returns only the file name, so it is joined with the working directory again
        // here.
        String path = FileUtil.combinePath(DataUtil.getWorkingDirectory(), logFile);
        new File(path).delete();
    }

    private void deleteOutFile() {
        String temp = getOutputDssPath();
        String outFile = FileUtil.removeExtension(temp).concat(".out");
        new File(outFile).delete();
    }
    
    void setSampleNumber(int number) {
        sampleNumber = number;
    }
    
    @Override
    protected int getSampleCount() {
        return sampleNumber;
    }
    
    /**
     * Gets the log file name for a particular Monte Carlo simulation,
     * creating the file if it does not exist.
     * @return the name of the log file
     */
    String getLogPath() {
    	// Resolved once and cached; the stored value is the bare file name, not the full path.
    	if (logPath.length() == 0) {
    		String filename = FileUtil.toFileName(getName(), ".log");
    		String canonicalPath = FileUtil.combinePath(DataUtil.getWorkingDirectory(), filename);
			File log = new File(canonicalPath);
			
			if(!log.exists()) {
				try {
					log.createNewFile();
				}
				catch (IOException e) {
					// Creation and permission failures are only reported; the name is still cached
					// and returned.
					report(15904, new Object[] {filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				}
			}
			if(!log.canWrite() || !log.canRead()) {
				report(15905, new Object[] {filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
			
    		logPath = filename;
    	}
    	return logPath;
    }
    
    @Override
    public PrintWriter openLogWriter() {
    	String log = getLogPath();
    	String canonicalPath = FileUtil.combinePath(DataUtil.getWorkingDirectory(), log);
    	
    	PrintWriter pw = null;
    	File f = new File(canonicalPath);

    	try {
    		// FileWriter truncates any existing log, so each run of this sample starts a fresh
    		// log.
    		pw = new PrintWriter(new FileWriter(f));
    	}
    	catch (IOException e) {
    		// Returns null on failure rather than throwing; callers must handle a null writer.
    		System.out.println("MonteCarloSimulation.getLogFile: Exception " +
                    "creating PrintWriter for " + log);
    		System.out.println(e.getMessage());
    	}
    	return pw;
    }

    /**
     * Not supported for a Monte Carlo simulation.
     */
    public void unsupported() {
        throw new UnsupportedOperationException();
    }
}
