/*
 * Runs the basin compute for one ordinate of a frequency analysis, as a Project2 whose name, DSS
 * file, progress object and data cache come from the owning FrequencyAnalysis. setContext() must
 * supply the AnalysisPoint before doCompute(), because model names, the time window, the element
 * and the AEP all come from it. doCompute() opens a log writer, loads the models and prepares
 * progress. It then calls processBasin(), which checks the drainage area, gathers the element and
 * everything upstream of it, computes precipitation, repeats the basin compute until the basin
 * model asks for no further pass, and stores results in the data cache. The finally block closes
 * the DSS handles, deletes the DSS file when deleteOnExit is set, and deletes the log and .out
 * files only after a successful run.
 */
package hms.model.frequency;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.DataCache;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementFilter;
import hms.model.basin.BasinModel2;
import hms.model.ElementLocation;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.MetModel;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.model.project.SimulationVariant;
import hms.model.project.RatioType;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinComputation
extends Project2 {
    private static final Logger LOG = Logger.getLogger(BasinComputation.class.getName());
    /**
     * Owning analysis. dispose() sets it to null, after which getName() falls back to baseName and
     * suffix.
     */
    private FrequencyAnalysis analysis;
    private String title;
    private final String baseName;
    private AnalysisPoint context;
    /**
     * Ordinal of this ordinate, zero-padded into the name suffix by buildSuffix().
     */
    private int sequence;
    /**
     * Starts empty. The first buildSuffix() call fills it with a '#'-prefixed value, and it is
     * never rebuilt afterwards.
     */
    private String suffix;
    private final String dssPath;
    /**
     * Log file name relative to the log directory, not a full path. It stays empty until
     * getLogPath() first runs.
     */
    private String logPath;
    /**
     * True by default. While set, deleteDssFiles() removes the DSS file and its .dsc companion at
     * the end of every compute, whatever the outcome.
     */
    private boolean deleteOnExit;
    private boolean computed;

    /**
     * The analysis name and DSS file name are read here, so the name fallback and getDssFileName()
     * still answer after dispose() clears the analysis.
     */
    public BasinComputation(Project run, FrequencyAnalysis analysis, boolean quiet) {
        super(run, analysis, quiet);
        this.analysis = analysis;
        this.baseName = analysis.getName();
        this.suffix = "";
        this.dssPath = analysis.getDssFileName();
        this.logPath = "";
        this.deleteOnExit = true;
    }

    @Override
    public void report(int code, Object[] context, ErrorLevel level, ErrorDestination dest) {
        super.report(code, context, level, dest);
    }

    void setAnalysis(FrequencyAnalysis analysis) {
        this.analysis = analysis;
    }

    private FrequencyAnalysis getRun() {
        return this.analysis;
    }

    /**
     * While the analysis is set, the result is runName plus '-' plus the suffix, e.g.
     * "Flood-#007". Once dispose() has cleared the analysis, getRun() returns null and the
     * NullPointerException is caught. The stored baseName is then used instead, joined to the
     * suffix only if one was cached.
     */
    @Override
    public String getName() {
        String str;
        try {
            String runName = this.getRun().getName();
            str = runName + "-" + this.buildSuffix();
        }
        catch (NullPointerException e) {
            str = this.suffix != null && this.suffix.length() > 0 ? this.baseName + "-" + this.suffix : this.baseName;
        }
        return str;
    }

    /**
     * Clears run state and the analysis reference first, then has the basin and met models release
     * their references and closes the specification. getName() keeps working afterwards through
     * its fallback.
     */
    public void dispose() {
        this.resetState();
        this.analysis = null;
        if (this.getBasinModel() != null) {
            this.getBasinModel().releaseReferences();
        }
        if (this.getMetModel() != null) {
            this.getMetModel().releaseReferences();
        }
        if (this.getSpecification() != null) {
            this.getSpecification().close();
        }
    }

    protected void setContext(AnalysisPoint ctx) {
        this.context = ctx;
    }

    private AnalysisPoint getContext() {
        return this.context;
    }

    /**
     * Example: getElementCount() of 250 gives log10 of about 2.4, truncated to 2, plus 1, which is
     * 3 digits, so sequence 7 formats as "#007".
     */
    private String buildSuffix() {
        if (this.suffix.length() == 0) {
            // pad the sequence number to the digit count of the realization count
            int power = (int)Math.log10(this.getRun().getElementCount()) + 1;
            NumberFormat numberFormat = NumberFormat.getIntegerInstance();
            numberFormat.setMinimumIntegerDigits(power);
            this.suffix = "#" + numberFormat.format((long)this.getSequence());
        }
        return this.suffix;
    }

    @Override
    public String getDssFileName() {
        return this.dssPath;
    }

    protected void setDeleteOnExit(boolean deleteOnExit) {
        this.deleteOnExit = deleteOnExit;
    }

    /**
     * Deliberately does nothing, so run-state changes requested by callers leave this compute
     * unaffected.
     */
    @Override
    public void setRunState(boolean mode) {
    }

    @Override
    public String getModelName() {
        return this.title;
    }

    protected void setTitle(String newTitle) {
        this.title = newTitle;
    }

    /**
     * Binds the analysis's shared progress object to this compute and sizes its total steps to the
     * number of elements in the analysis before applyResults() runs.
     */
    @Override
    protected void prepare() {
        hms.model.project.AnalysisRunner progress = this.createComputation();
        // A cancel requested before the run starts aborts through ModelException2, which doCompute()
        // reports as a failed run.
        if (Thread.currentThread().isInterrupted()) {
            throw new ModelException2();
        }
        // Reached only when the thread was not interrupted, so a cancelled run never touches the
        // progress object.
        progress.setComputation(this);
        progress.setTotalSteps(this.getRun().getElements().size());
        this.applyResults(progress);
    }

    /**
     * Returns the analysis's own progress object on every call, so all status, start and
     * completion calls in this class reach the same object.
     */
    @Override
    public hms.model.project.AnalysisRunner createComputation() {
        return this.getRun().getProgress();
    }

    /**
     * The models and specification this compute runs on: those of the analysis and its ordinate,
     * unless the caller already set them.
     */
    private void loadModels() {
        // Each model name is read from getContext(), so the AnalysisPoint must already be set when
        // this runs.
        if (this.getMeteorology() == null) {
            this.setMeteorology(this.getRun().loadMetModel(this.getContext().getMetModelName()));
        }
        if (this.getBasin() == null) {
            this.setBasin(this.getRun().loadBasinModel(this.getContext().getBasinModelName()));
        }
        if (this.getSpecification() == null) {
            this.setSpecification(this.getRun());
        }
    }

    private void showStatus(String msg) {
        this.createComputation().setStatus(msg);
    }

    /**
     * Called from processBasin() once the element list is set, because applyDataSets works on
     * getBasinElements().
     */
    @Override
    public void attachComponents() {
        // The models this compute runs on (loadModels takes the analysis's when none was set).
        MetModel met = this.getMeteorology();
        BasinModel2 basin = this.getBasin();
        // A met model restricted to certain basins must allow this basin. Otherwise error 15256 is
        // reported with both names and the compute aborts before any data are attached.
        if (met.isBasinRestricted() && !met.isBasinAllowed(basin.name())) {
            Object[] context = new Object[]{met.name(), basin.name()};
            this.report(15256, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            String msg = HmsModelData.getMessage(15256, context);
            throw new ModelException2(msg);
        }
        // Data sets are applied before the met and basin models are bound to this compute.
        this.applyDataSets(this.getBasinElements(), this.getSpecification());
        met.applyComputeRun(this);
        basin.prepareForCompute(this);
    }

    @Override
    protected boolean doCompute() {
        boolean done = false;
        // getLogPath() creates the log file on first use; if opening it fails, the writer is null
        // and the finally block skips closing it.
        PrintWriter logWriter = this.openLogWriter();
        HmsModelData model = this.getMessages();
        model.setLogWriter(logWriter);
        DataUtil.openMessageFile(this.getDssFileName());
        try {
            // Run state is reset and the run count set to 1 before the models load, so every
            // compute starts from a first pass.
            this.resetState();
            this.setRunCount(1);
            this.loadModels();
            this.getBasinModel();
            this.prepare();
            this.createComputation().start();
            this.showStatus(Messages.getString("FA_Analyzing_Precip_L"));
            // The specification readies its log file for this compute.
            this.getSpecification().ensureLogFile();
            // isComputeRequired() is passed as the quiet flag for both precipitation and basin
            // passes.
            this.processBasin(this.getContext(), this.isComputeRequired());
            done = true;
            // Progress is marked complete and the computed flag set only after processBasin()
            // returns without throwing.
            this.createComputation().complete(true);
            this.setComputed(true);
            return true;
        }
        catch (ModelException2 x) {
            this.createComputation().complete(false);
            HecTime now = new HecTime(0);
            now.setCurrent();
            Object[] context = new Object[]{this.getName(), DataUtil.formatTime(now, true)};
            this.report(15903, context, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            done = false;
            this.setComputed(false);
            if (ProjectDataRegistry.isLoaded()) {
                x.printStackTrace();
            }
            return false;
        }
        catch (Throwable th) {
            this.createComputation().complete(false);
            // An OutOfMemoryError reports message 100 with no context. Every other Throwable gets
            // the same 15903 warning as a model error.
            if (th instanceof OutOfMemoryError) {
                this.report(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                HecTime now = new HecTime(0);
                now.setCurrent();
                Object[] context = new Object[]{this.getName(), DataUtil.formatTime(now, true)};
                this.report(15903, context, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            done = false;
            this.setComputed(false);
            if (ProjectDataRegistry.isLoaded()) {
                th.printStackTrace();
            }
            return false;
        }
        finally {
            // The writer is detached from the messages before it is closed, and the message file
            // is reset whatever the outcome.
            model.setLogWriter((PrintWriter)null);
            if (logWriter != null) {
                logWriter.close();
            }
            DataUtil.initMessageFile(false);
            // The log and .out files are removed only after success, so a failed run leaves them
            // on disk.
            if (done) {
                this.deleteLogFile();
                this.deleteOutFile();
            }
            // After the DSS files are handled, the analysis's DSS file is closed both through the
            // data manager, under its normalized name, and through file access.
            this.deleteDssFiles();
            stringContainer normalizedFilename = new stringContainer();
            HecDataManager.cleanDSSFileName(this.analysis.getDssFileName(), normalizedFilename);
            HecDataManager.close(normalizedFilename.toString(), true);
            HecDSSFileAccess.close(this.analysis.getDssFileName(), false);
        }
    }

    /**
     * Runs one analysis point end to end. The point's element must have a defined drainage area
     * greater than zero; for example, an undefined area or 0.0 fails with error 15404 naming the
     * element, before any model is attached.
     */
    private void processBasin(AnalysisPoint ctx, boolean quiet) {
        int i = 0;
        ParameterValue drainageArea = ctx.getElement().getTotalArea();
        if (!drainageArea.isDefined() || drainageArea.getQuantity().value() <= 0.0) {
            Object[] context = new Object[]{ctx.getElement().getName()};
            ErrorProcessor.notifyError(15404, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(15404, context));
        }
        Object[] context = new Object[]{ctx.getElement().getName()};
        ErrorProcessor.notifyError(15407, context, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        MetModel met = this.getMetModel();
        PrecipMethod precip = met.getPrecipComponent();
        // For a gridded precipitation-frequency storm, the storm's computation point is set to
        // this ordinate's basin model and element.
        if (precip instanceof HypotheticalStorm hs) {
            if (hs.getPrecipMethod().equals(PrecipMethodType.PRECIP_FREQ_GRID)) {
                hs.setComputationPoint(new hms.model.basin.BasinRef(ctx.getBasinModelName(), ctx.getElementName()));
            }
        }
        ParameterValue drainageArea2 = new ParameterValue(drainageArea);
        HecTime startTime = this.analysis.getLastExecution();
        // The local variant carries the analysis's last execution time and the point's display id
        // as the output F part. It is used for the second precipitation pass and for every basin
        // pass.
        SimulationVariant sim = new SimulationVariant();
        sim.setDataVariantName("");
        sim.setDataVariantName("");
        sim.setExecutionTime(startTime);
        sim.setOutputFPart(ctx.getDisplayId());
        this.setTitle(ctx.getDisplayId());
        BasinModel2 basin = this.getBasinModel();
        // The compute covers the point's element and all elements upstream of it. The list is
        // shared with the point and with this run's element set, and is cleared from the point
        // once results are stored.
        BasinElement2 seqInitNumber = basin.getElement(this.context.getElementName());
        List<BasinElement2> linkedElements = basin.getUpstreamElements(seqInitNumber);
        ctx.setLinkedElements(linkedElements);
        this.setBasinElements(linkedElements);
        this.attachComponents();
        this.assignData(ctx, linkedElements);
        // A first precipitation pass with the run's own simulation variant precedes drainage-area
        // handling; precipitation is computed again below with the local variant, and the basin in
        // the passes below, once the element states are initialized.
        this.processPrecip(this.isForced(), this.getSpecification().getSimulationVariant());
        // A negative result from prepareElements aborts the compute.
        if (met.prepareElements(linkedElements) < 0) {
            throw new ModelException2();
        }
        // When the precipitation method accepts the drainage area, note 15405 reports it to two
        // decimals, in sq.km. for unit system 2 and in sq.mi. otherwise. A method that does not
        // accept it gets warning 15406.
        if (precip.applyDrainageArea(drainageArea2)) {
            Object[] values = new Object[3];
            values[0] = ctx.getName();
            drainageArea2 = new ParameterValue(drainageArea2);
            drainageArea2.setPrecision(2);
            if (met.getUnitSystem() == 2) {
                values[1] = drainageArea2.getMetricValue().toString();
                values[2] = "sq.km.";
            } else {
                values[1] = drainageArea2.getEnglishValue().toString();
                values[2] = "sq.mi.";
            }
            this.report(15405, values, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        } else {
            Object[] values = new Object[]{ctx.getName()};
            this.report(15406, values, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        this.showStatus(Messages.getString("AN_Analyzing_Precip_L"));
        this.processPrecip(quiet, sim);
        // Each additional pass restarts progress at the same step, so repeated passes do not
        // overrun the total count set in prepare().
        int seqStart = this.createComputation().getFirstCount();
        this.setRunCount(1);
        // repeat the basin compute until the basin model asks for no further pass
        while (true) {
            // The unregulated status is shown only on the second pass, and only for a basin that
            // has regulated elements.
            if (this.getRunCount() == 2 && basin.hasRegulatedElements()) {
                this.showStatus(Messages.getString("AN_Analyzing_Unregulated_L"));
            } else {
                this.showStatus(Messages.getString("AN_Analyzing_Basin_L"));
            }
            // Each pass builds new start and end times from the point. It then initializes element
            // states, applies the time window, updates states and runs the parameters. A false
            // result from applyComputeFlags ends the loop.
            HecTime stime = new HecTime(ctx.getStartTime());
            HecTime etime = new HecTime(ctx.getEndTime());
            basin.initializeElementStates(linkedElements, quiet, stime, false, sim);
            this.applyTimeWindow(stime, etime);
            basin.updateElementStates(linkedElements);
            this.applyParameters(quiet, sim);
            if (!basin.applyComputeFlags(linkedElements)) break;
            this.incrementRunCount();
            this.createComputation().setFirstCount(seqStart);
        }
        // Results are stored only after the last basin pass has finished.
        this.storeResults(ctx);
        ctx.clearLinkedElements();
    }

    /**
     * Batch mode forces quiet. Only subbasin elements are examined and updated here.
     */
    private void processPrecip(boolean quiet, SimulationVariant sim) {
        MetModel met = this.getMetModel();
        if (ProjectDataRegistry.getSettings().isBatchMode()) {
            quiet = true;
        }
        List<BasinElement2> subbasins = BasinElementFilter.getElementsOfType(this.getBasinElements(), ElementType.SUBBASIN);
        // A met model with a snow method but invalid snow parameters fails with 15251, but only
        // when some subbasin uses snow.
        if (!met.getSnowMethod().equals(SnowMethod.NONE) && !met.getSnowParameters().isValid() && BasinElementFilter.hasSnowElements(subbasins)) {
            Object[] context = new Object[]{met.name(), this.getBasinModel().name()};
            this.report(15251, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(15251, context));
        }
        // Precipitation is handled when the method is not optional, when the met model requires
        // it, or when a subbasin needs it. With subbasins present, a NONE_PRECIP method is error
        // 15252. With no subbasins, any other method only produces note 15253.
        if (!met.getPrecipMethodType().isOptional() || met.isPrecipRequired() || BasinElementFilter.hasPrecipElements(subbasins)) {
            if (subbasins.size() > 0) {
                if (met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
                    Object[] context = new Object[]{this.getBasinModel().name(), met.name()};
                    this.report(15252, context, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException2(HmsModelData.getMessage(15252, context));
                }
                // The met window is set to the point's start and end before the subbasin values
                // are updated.
                this.applyMetWindow(this.context.getStartTime(), this.context.getEndTime());
                met.updateValues(subbasins, quiet, sim);
            } else if (!met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
                Object[] context = new Object[]{met.name(), this.getBasinModel().name()};
                this.report(15253, context, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    private void applyParameters(boolean quiet, SimulationVariant sim) {
        BasinModel2 basin = this.getBasinModel();
        ComputeSpecification spec = this.getSpecification();
        // Batch mode forces quiet regardless of the caller's flag.
        if (ProjectDataRegistry.getSettings().isBatchMode()) {
            quiet = true;
        }
        // Only a flow ratio sets the basin's source value and subbasin offset from the
        // specification's ratio, each only when the inflow or outflow ratio applies. Every other
        // case passes -3.4028234663852886E38.
        if (spec.getRatioType().equals(RatioType.FLOW_RATIO)) {
            if (spec.appliesInflowRatio()) {
                basin.setSourceValue(spec.getRatio().getValue());
            } else {
                basin.setSourceValue(-3.4028234663852886E38);
            }
            if (spec.appliesOutflowRatio()) {
                basin.setSubbasinOffset(spec.getRatio().getValue());
            } else {
                basin.setSubbasinOffset(-3.4028234663852886E38);
            }
        } else {
            basin.setSourceValue(-3.4028234663852886E38);
            basin.setSubbasinOffset(-3.4028234663852886E38);
        }
        // A negative result from the basin compute aborts the run.
        if (basin.computeStatesAndRun(this.getBasinElements(), quiet, sim) < 0) {
            throw new ModelException2();
        }
    }

    @Override
    public HecTime parseDateTime(String varName) {
        // Looks the time up in the analysis data cache, keyed by the point's name, the given
        // variable name and the point's AEP.
        return this.getRun().getDataCache().getTime(this.context.getName(), varName, this.context.getAEP());
    }

    /**
     * Each element's start time comes from the cache, keyed by the point's name, the element name
     * and the AEP. It runs after attachComponents() and before the first precipitation pass.
     */
    protected void assignData(AnalysisPoint ctx, List<BasinElement2> elements) {
        String elemName = ctx.getName();
        DataCache cache = this.getRun().getDataCache();
        for (BasinElement2 el : elements) {
            String nm = el.getName();
            el.setStartTime(cache.getTime(elemName, nm, ctx.getAEP()));
        }
    }

    /**
     * The file is closed through a data manager on its normalized name before it is deleted, and a
     * sibling .dsc file is removed if present. The boolean results of File.delete are ignored.
     */
    private void deleteDssFiles() {
        if (!this.deleteOnExit) {
            return;
        }
        String dssFileName = this.getDssFileName();
        stringContainer normalizedFilename = new stringContainer();
        HecDataManager.cleanDSSFileName(dssFileName, normalizedFilename);
        new HecDataManager(normalizedFilename.toString()).closeDSSFile();
        new File(dssFileName).delete();
        String dscPath = FileUtil.removeExtension(dssFileName).concat(".dsc");
        File dsc = new File(dscPath);
        if (dsc.exists()) {
            dsc.delete();
        }
    }

    private void deleteLogFile() {
        // getLogPath() creates the log file itself if no name has been cached yet.
        String logName = this.getLogPath();
        String logPath = FileUtil.buildPath(DataUtil.getLogDirectory(), logName);
        new File(logPath).delete();
    }

    private void deleteOutFile() {
        String outPath = FileUtil.removeExtension(this.getDssFileName()).concat(".out");
        new File(outPath).delete();
    }

    protected void setSequence(int newSequence) {
        this.sequence = newSequence;
    }

    protected int getSequence() {
        return this.sequence;
    }

    /**
     * The name is getName() plus ".log", inside the log directory. Failure to create the file
     * reports 100027, and a file that cannot be both read and written reports 100028. The name is
     * cached either way, so later calls return it without checking again.
     */
    protected String getLogPath() {
        if (this.logPath.length() == 0) {
            String name = FileUtil.addExtension(this.getName(), ".log");
            String fullPath = FileUtil.buildPath(DataUtil.getLogDirectory(), name);
            File logFile = new File(fullPath);
            if (!logFile.exists()) {
                try {
                    // The log folder of the project is made with its first log.
                    logFile.getParentFile().mkdirs();
                    logFile.createNewFile();
                }
                catch (IOException iox) {
                    Object[] msgArgs = new Object[]{name};
                    this.report(100027, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
            if (!logFile.canWrite() || !logFile.canRead()) {
                Object[] msgArgs = new Object[]{name};
                this.report(100028, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            this.logPath = name;
        }
        return this.logPath;
    }

    @Override
    public PrintWriter openLogWriter() {
        String shortName = this.getLogPath();
        String f = FileUtil.buildPath(DataUtil.getLogDirectory(), shortName);
        PrintWriter pw = null;
        File log = new File(f);
        try {
            // FileWriter without append truncates any existing log. On IOException the failure is
            // logged at SEVERE and null is returned.
            pw = new PrintWriter(new FileWriter(log));
        }
        catch (IOException iox) {
            LOG.log(Level.SEVERE, iox, iox::getMessage);
        }
        return pw;
    }

    protected void setComputed(boolean computed) {
        this.computed = computed;
    }

    /** True once doCompute() has run the ordinate through without failure. */
    public boolean isSuccessful() {
        return this.computed;
    }

    /** The elements this compute ran (the analysis element and all upstream of it). */
    public List<BasinElement2> getResults() {
        return this.getBasinElements();
    }

    /**
     * Stores this point's upstream element list into the analysis data cache under the point.
     */
    private void storeResults(AnalysisPoint ctx) {
        this.getRun().getDataCache().store(ctx, this.getResults());
    }

    @Override
    public void finish() {
        // This compute finishes inside doCompute(), so the generic finish step is not supported.
        throw new UnsupportedOperationException();
    }
}
