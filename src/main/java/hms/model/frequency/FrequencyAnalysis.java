/*
 * Runs a frequency analysis: for each ordinate, which names a basin element, an AEP percent, basin
 * and met model names and a time window, compute runs one BasinComputation and caches its results.
 * It then builds a curve of peak outflow or stage against AEP and writes that curve to the
 * analysis's DSS file. Settings and ordinates are saved to a .fac file through writeFile and
 * printTimes, and read back through loadFile and parseRecords. Setters ignore unchanged values and
 * notify the FrequencyListener instances among the base class's listeners. Three locks guard
 * separate state: lock2 the model names, elementsLock the ordinate list, and cacheLock the result
 * cache and spatial results.
 */
package hms.model.frequency;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.PairedDataContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.HmsVersion;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.DataCache;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.cache.SimulationResult;
import hms.results.AllElementsResultsManager;
import hms.results.ReservoirResultsManager;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.data.summary.StatisticType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.model.project.ProjectModels;
import hms.model.project.RatioType;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.task.GarbageCollectTask;

import lombok.extern.java.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements a FrequencyAnalysis compute element. It runs one
 * simulation per ordinate and builds a frequency curve from the peak results.
 */
@Log
public class FrequencyAnalysis extends ComputeBase implements Comparable {
    private static final Logger log = Logger.getLogger(FrequencyAnalysis.class.getName());

    // private instance variables
    private String name;
    private String description;
    private int status;
    private String version;
    private OutputControlMode scope;
    private boolean completed;

    /**
     * Stored ordinate count, as read from the file or copied from another analysis. It is kept
     * apart from the element list size and serves as the progress total in compute and as the
     * value of getNumOrdinates.
     */
    private int ordinateCount;
    /**
     * Start, end, interval and time zone of the analysis. validate and compute overwrite it with
     * each ordinate's window in turn, so after either one it holds the last ordinate's settings.
     */
    private final TimeWindow timeSettings;
    /**
     * Ratio and save-state settings: the first constructor switches ratios and state saving off,
     * and the copy constructor copies them. getControlSettings reports NO_RATIO without reading
     * them.
     */
    private final SaveStateRatioSettings options;

    /**
     * When false, saveIfNeeded skips writing the .fac file. setRunning(false) sets it when the
     * file is read-only.
     */
    private boolean shouldSave;

    /**
     * Created lazily by getProgress; dispose and the copy constructor leave it null, so each copy
     * builds its own.
     */
    private AnalysisRunner progress;

    /**
     * Guards basinName and metName. The listener notifications for these names are sent only after
     * it is released.
     */
    private final ReentrantLock lock2 = new ReentrantLock();

    private String basinName;

    private String metName;

    private String dssFileName;

    private String fileType;

    /**
     * Guards dataCache and dataStore2. Because it is reentrant, getOrCreateSpatialResults can call
     * createSpatialResults while already holding it.
     */
    private final ReentrantLock cacheLock;

    private String logFileName;

    /**
     * Guards the elements list. Readers take snapshots through getElements, so loops and listeners
     * run without holding it.
     */
    private final ReentrantLock elementsLock;

    /**
     * Acquired models; each is non-null only between acquireModel on its proxy and the matching
     * release. compute replaces both for every ordinate.
     */
    private MetModel metModel;
    private BasinModel2 basinModel;

    /**
     * Live ordinate list; it is changed only under elementsLock, while getElementCount and the
     * compute loop read it directly.
     */
    private final List<AnalysisPoint> elements;

    /**
     * Set only while compute runs; while it is set, issueError sends messages to it instead of to
     * ErrorProcessor.
     */
    private BasinComputation runContext;

    /**
     * Spatial results, created on demand under cacheLock. clearLastExecution closes its writer and
     * drops it.
     */
    private DataSet dataStore2;
    /**
     * Result cache, created lazily by getDataCache. compute hands this same instance to each
     * per-run copy of the analysis.
     */
    private DataCache dataCache;

    /**
     * Proxies looked up from the project by model name; loadMetProxy and loadBasinProxy replace
     * them when the name differs.
     */
    private MetProxy metProxy;
    private BasinModel3 basinProxy;

    /**
     * @param name
     */
    public FrequencyAnalysis(String name) {
        // Builds an empty analysis: the DSS and log file names are derived from name and the files
        // are created if absent, the window takes the project's time zone, and ratios and state
        // saving are switched off.
        super();
        this.name = name;
        description = "";
        basinName = "";
        metName = "";
        // Must follow the name assignment, since both the DSS and log file names are derived from
        // it.
        initDssFileName(name);
        ensureLogFile();

        elementsLock = new ReentrantLock();
        scope = OutputControlMode.ALL;

        // Frequency properties
        this.elements = new ArrayList<>();

        // Requires a project in the registry; getProject() is dereferenced here without a check.
        TimeZone tz = ProjectDataRegistry.getProject().projectTimeZone();
        timeSettings = new TimeWindow(tz);
        options = new SaveStateRatioSettings();
        options.setRatioType(RatioType.NO_RATIO);
        options.setUseFlowRatioForSources(false);
        options.setUseFlowRatioForSubbasins(false);
        options.setSaveStateType(SaveTiming.NONE);
        completed = false;
        dataStore2 = null;
        dataCache = null;
        cacheLock = new ReentrantLock();
        metProxy = null;
        metModel = null;
        this.basinProxy = null;
        basinModel = null;
        this.fileType = "FA";
        shouldSave = true;
    }

    /**
     * @param f
     *            FrequencyAnalysis to copy
     * @param name
     *            new name for copied FrequencyAnalysis
     */
    public FrequencyAnalysis(FrequencyAnalysis f, String name) {
        // Copies the description, model names, output scope, ordinates, time window and settings
        // of f under a new name; results, cache, spatial results and progress start empty, and the
        // DSS and log files are derived from the new name.
        super(f);
        this.name = name;
        description = f.getDescription();
        initDssFileName(this.name);
        metModel = null;
        metProxy = loadMetProxy(f.getMetName());
        // metName is reset to empty so that setMetName sees a change for any non-empty name and
        // notifies listeners; the basin name below is handled the same way.
        this.metName = "";
        if (f.getMetName() != null && !f.getMetName().isEmpty()) {
            setMetName(f.getMetName());
        }
        basinModel = null;
        // setBasin calls loadBasinProxy again; since the proxy loaded here already has that name,
        // that call returns it unchanged.
        this.basinProxy = loadBasinProxy(f.getBasinName());
        this.basinName = "";
        if (f.getBasinName() != null && !f.getBasinName().isEmpty()) {
            setBasin(f.getBasinName());
        }
        this.scope = f.getOutputType();
        elementsLock = new ReentrantLock();

        // The count taken is f's element list size, not f's stored ordinateCount, so the loop
        // below covers exactly f.getElements().
        ordinateCount = f.getElementCount();
        // Frequency elements
        this.elements = new ArrayList<>();
        for (int i = 0; i < ordinateCount; i++) {
            AnalysisPoint h1 = f.getElements().get(i);
            // Each ordinate is rebuilt through AnalysisPoint's copy constructor with this analysis
            // as owner and held in a new list separate from f's.
            elements.add(new AnalysisPoint(h1, this));
        }

        // Takes f's current record pathname, which during compute is the ordinate's
        // 'FA:<element>:<AEP>' value.
        this.fileType = f.getRecordPathname();
        timeSettings = new TimeWindow(f.getTimeSettings());
        // copy settings only
        options = new SaveStateRatioSettings(f.getParameters());
        this.progress = null;
        dataStore2 = null;
        dataCache = null;
        cacheLock = new ReentrantLock();
        this.logFileName = ensureLogFile();
        shouldSave = true;
    }

    /**
     * Derives '<name>.dss' in the project directory (name 'Spring' gives
     * '<projectDir>/Spring.dss'), stores it in dssFileName and returns it. If the project or its
     * directory is unavailable, the resulting NullPointerException is logged and the project's DSS
     * file is used; if that also fails, dssFileName stays empty.
     */
    private String initDssFileName(final String name) {
        // use 'name' to create the dss file name in the project directory
        try {
            dssFileName = "";
            String fn = FileUtil.addExtension(name, ".dss");
            dssFileName = FileUtil.combinePath(ProjectDataRegistry.getProject().projectDirectory(), fn);
        } catch (final NullPointerException e) {
            log.log(Level.SEVERE, e, e::getMessage);
            try {
                dssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
            } catch (final NullPointerException e2) {
                log.log(Level.SEVERE, e2, e2::getMessage);
            }

        }
        // A missing DSS file is opened and closed through HecDataManager so that it exists before
        // anything uses it.
        if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
            new HecDataManager(dssFileName).close();
        }
        return dssFileName;
    }

    /**
     * Dispose of the object.
     */
    @Override
    public void dispose() {
        // Closes the DSS file under its cleaned name, releases the held met and basin models and
        // drops the caches and progress. Each ordinate is disposed, but the list itself keeps its
        // entries.
        super.dispose();

        final stringContainer dssFilename = new stringContainer();
        HecDataManager.cleanDSSFileName(getDssFileName(), dssFilename);
        if (HecDataManager.doesDSSFileExist(dssFilename.toString())) {
            new HecDataManager(dssFilename.toString()).closeDSSFile();
        }
        releaseMetModel();
        releaseBasinModel();
        this.basinProxy = null;
        progress = null;
        dataCache = null;
        dataStore2 = null;
        for (AnalysisPoint ele : elements) {
            ele.dispose();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Set the name of this FrequencyAnalysis. The old fac, log and cache files
     * are removed
     *
     * @param name
     *            name of FrequencyAnalysis
     */
    public synchronized void setName(final String name) {
        // A name equal under the name comparator is no change, so no files are deleted.
        if (DataUtil.nameComparator().equals(this.name, name)) {
            return;
        }
        // The old .fac, .log and cache files are deleted before the rename because each is named
        // after the analysis. getDataCache creates the cache if needed just to read its file name.
        // A delete failure is printed and does not stop the rename.
        List<String> files = new ArrayList<>(3);
        files.add(this.getFacFileName());
        files.add(DataUtil.getProjectDirectory() + File.separator + getLogFileName());
        files.add(DataUtil.getProjectDirectory() + File.separator + getDataCache().getFileName());
        for (String fn : files) {
            if (fn == null) {
                continue;
            }
            final Path path = Paths.get(fn);
            if (Files.isRegularFile(path)) {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String oldName = this.name;
        this.name = name;
        // Clearing the stored log name makes ensureLogFile derive '<new name>.log' rather than
        // keep the old name.
        setLogFileName("");
        ensureLogFile();
        initDssFileName(this.name);
        // Listeners hear of the rename only after the log and DSS file names have been rebuilt
        // from the new name.
        notifyNamePairChanged(oldName, this.name);
    }

    public synchronized String getDescription() {
        return description;
    }

    public synchronized void setDescription(final String description) {
        // Uses the name comparator to detect an unchanged description; a change is announced
        // through notifyNameChanged.
        if (DataUtil.nameComparator().equals(this.description, description)) {
            return;
        }
        this.description = description;
        notifyNameChanged(this.description);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ComputeType getType() {
        return ComputeType.FREQUENCY_ANALYSIS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBasinName() {
        return getBasinNameLocked();
    }

    /**
     * Reads basinName under lock2 so that a concurrent setBasin is never seen half done.
     */
    public String getBasinNameLocked() {
        lock2.lock();
        try {
            return basinName;
        } finally {
            lock2.unlock();
        }
    }

    /**
     * Null is stored as empty. On a change, the proxy is switched to the new name while lock2 is
     * held, and listeners are notified only after the lock is released. The early return for an
     * unchanged name also passes through finally, where changed is still false, so nothing is
     * sent.
     */
    @Override
    public void setBasin(String basinName) {
        boolean changed = false;
        lock2.lock();
        try {
            if (basinName == null) {
                basinName = "";
            }
            if (DataUtil.nameComparator().equals(this.basinName, basinName)) {
                return;
            }
            this.basinName = basinName;
            loadBasinProxy(this.basinName);
            setBasinName(this.basinName);
            changed = true;
        } finally {
            lock2.unlock();
            if (changed) {
                notifyBasinName(this.basinName);
            }
        }
    }

    /**
     * Acquires the basin model on first use and returns that instance until releaseBasinModel
     * runs. user is a basin model name; null is returned when no proxy exists for it.
     */
    public BasinModel2 loadBasinModel(final String user) {
        if (basinModel == null) {
            final BasinModel3 proxy = ensureBasinProxy(user);
            if (proxy != null) {
                basinModel = proxy.acquireModel();
            }
        }
        return basinModel;
    }

    /**
     * Releases only when a model was acquired, so repeated calls release the proxy once; the proxy
     * reference is kept for a later loadBasinModel.
     */
    public void releaseBasinModel() {
        if ((basinProxy != null) && (basinModel != null)) {
            basinProxy.release();
            basinModel = null;
        }
    }

    private BasinModel3 ensureBasinProxy(final String user) {
        if (basinProxy == null) {
            basinProxy = loadBasinProxy(user);
        }
        return basinProxy;
    }

    /**
     * Reuses the current proxy when it already has this name. Otherwise any acquired model is
     * released first, then the new name is looked up; a null or empty name leaves basinProxy null.
     */
    private BasinModel3 loadBasinProxy(final String user) {
        if (basinProxy != null) {
            if (DataUtil.nameComparator().equals(user, basinProxy.getNameSync())) {
                return basinProxy;
            }
            if (basinModel != null) {
                releaseBasinModel();
            }
            basinProxy = null;
        }

        if (user != null && user.length() > 0) {
            basinProxy = ProjectDataRegistry.getProject().getBasinProxy(user);
        }
        return basinProxy;
    }

    @Override
    public String getMeteorologyName() {
        return getMetNameLocked();
    }

    /**
     * Same locking as getBasinNameLocked, applied to the met model name.
     */
    public String getMetNameLocked() {
        lock2.lock();
        try {
            return metName;
        } finally {
            lock2.unlock();
        }
    }

    /**
     * @param met
     *            set Met Model for this analysis
     */
    public void setMetName(String met) {
        // Only the name is stored; unlike setBasin, the met proxy is not switched here.
        // loadMetModel resolves a proxy later, and only when none is held.
        boolean changed = false;
        lock2.lock();
        try {
            if (met == null) {
                met = "";
            }
            if (DataUtil.nameComparator().equals(this.metName, met)) {
                return;
            }
            this.metName = met;
            changed = true;
        } finally {
            lock2.unlock();
            if (changed) {
                notifyMetName(this.metName);
            }
        }
    }

    /**
     * Acquires the met model on first use through the proxy for user, a met model name; later
     * calls return the cached model until releaseMetModel runs.
     */
    public MetModel loadMetModel(final String user) {
        if (metModel == null) {
            final MetProxy proxy = ensureMetProxy(user);
            if (proxy != null) {
                metModel = proxy.acquireModel();
            }
        }
        return metModel;
    }

    private void releaseMetModel() {
        if ((metModel != null) && (metProxy != null)) {
            metProxy.release();
            metModel = null;
        }
    }

    private MetProxy ensureMetProxy(final String user) {
        if (metProxy == null) {
            metProxy = loadMetProxy(user);
        }
        return metProxy;
    }

    /**
     * Clears the current proxy and model references, then looks up the proxy for user; a null or
     * empty name leaves both null.
     */
    private MetProxy loadMetProxy(final String user) {
        if (metProxy != null) {
            metProxy = null;
            metModel = null;
        }

        if (user != null && user.length() > 0) {
            metProxy = ProjectDataRegistry.getProject().getMetProxy(user);
        }
        return metProxy;
    }

    /**
     * @return file type identifier
     */
    @Override
    public String getRecordPathname() {
        return fileType;
    }

    /**
     * Prefix of every F part this analysis uses in DSS, shared by buildPairedData,
     * clearLegendEntries and the file type set in compute.
     */
    protected String getPrefix() {
        return "FA:";
    }

    /**
     * @param fileType
     *            set file type identifier
     */
    public void setFileType(final String fileType) {
        this.fileType = fileType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDssFileName() {
        return dssFileName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDssFileName(String dssFileName) {
        // A name equal to the current one, ignoring case, counts as no change, so the results are
        // not cleared.
        if (this.dssFileName != null && this.dssFileName.equalsIgnoreCase(dssFileName)) {
            return;
        }

        // File.canRead and canWrite are false for a path that does not exist, so a new or
        // inaccessible path is replaced by the default '<name>.dss' from initDssFileName before it
        // is stored.
        final String nm = FileUtil.normalizePath(dssFileName);
        final File f = new File(nm);
        if (!f.canRead() || !f.canWrite()) {
            dssFileName = initDssFileName(name);
        }

        this.dssFileName = dssFileName;
        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName)) {
            new HecDataManager(this.dssFileName).close();
        }
        // changing the dss file discards the previous results
        clearLastExecution();

        notifyDssFile(this.dssFileName);
    }

    public synchronized HecTime getStartTime() {
        return timeSettings.getStartTime();
    }

    /**
     * Sets the start of the time window; an equal time is ignored, and a change is announced to
     * listeners.
     */
    public synchronized void setLastModified(final HecTime startTime) {
        if (getStartTime().equalTo(startTime)) {
            return;
        }
        timeSettings.setStartTime(startTime);
        notifyStartTime(getStartTime());
    }

    public synchronized HecTime getEndTime() {
        return timeSettings.getEndTime();
    }

    /**
     * Sets the end of the time window; an equal time is ignored, and a change is announced to
     * listeners.
     */
    public synchronized void assignLastExecution(final HecTime endTime) {
        if (getEndTime().equalTo(endTime)) {
            return;
        }
        timeSettings.setEndTime(endTime);
        notifyEndTime(getEndTime());
    }

    public synchronized int getInterval() {
        return timeSettings.getInterval();
    }

    /**
     * When the old interval is above zero, a change deletes the DSS records of every ordinate and
     * of the curve through clearLegendEntries, which also clears the last execution. Example: 60
     * to 15 deletes records, while 0 to 60 deletes nothing.
     */
    public synchronized void setInterval(final int interval) {
        final int oldInterval = getInterval();
        if (oldInterval == interval) {
            return;
        }
        if (oldInterval > 0) {
            clearLegendEntries();
        }
        timeSettings.setInterval(interval);
        notifyInterval(getInterval());
    }

    public synchronized TimeZone getTimeZone() {
        return timeSettings.getTimeZone();
    }

    /**
     * A null current zone always counts as a change; otherwise an equal zone is ignored.
     */
    public synchronized void setTimeZone(final TimeZone timeZone) {
        final TimeZone tz1 = this.getTimeZone();
        if (tz1 != null) {
            if (tz1.equals(timeZone)) {
                return;
            }
        }
        timeSettings.setTimeZone(timeZone);
        notifyTimeZone(getTimeZone());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SaveStateRatioSettings getParameters() {
        return options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TimeWindow getTimeSettings() {
        return timeSettings;
    }

    /**
     * @return ratio type for frequency analysis
     */
    @Override
    public RatioType getControlSettings() {
        // Always NO_RATIO, whatever the options hold.
        return RatioType.NO_RATIO;
    }

    /**
     * @return an instance of ParameterValue with the defaults for all parameters
     *         already set
     */
    @Override
    public ParameterValue getGridSettings() {
        // A fresh ParameterValue whose value at index 0 is 1.0.
        final ParameterValue p = new ParameterValue();
        p.setValue(1.0, 0);
        return p;
    }

    /**
     * @return whether or not this element has multiple types of results
     */
    @Override
    public boolean isComplete() {
        return false;
    }

    /**
     * @return whether or not this element has partial results
     */
    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * @return name of log file
     */
    public String getLogFileName() {
        return logFileName;
    }

    /**
     * @param logFileName
     *            name of log file
     */
    public void setLogFileName(final String logFileName) {
        // If either name is null the equality check is skipped, so null can be stored;
        // ensureLogFile turns a stored null back into an empty name.
        if (this.logFileName != null && logFileName != null) {
            if (DataUtil.nameComparator().equals(this.logFileName, logFileName)) {
                return;
            }
        }
        this.logFileName = logFileName;
    }

    /**
     * Returns the name of the log file (as determined from the frequency name)
     * and creates the log file if necessary
     *
     * @return name of log file
     */
    @Override
    public String ensureLogFile() {
        // With no log name set, it derives '<name>.log' ('Spring' gives 'Spring.log') under the
        // project directory; if both the log name and the analysis name are empty, it returns
        // empty without touching the disk. A missing file is created. Creation and access problems
        // are reported as errors 15600 and 15601 instead of thrown, and the name is stored even
        // then.
        if (this.logFileName == null) {
            this.logFileName = "";
        }
        String freqName = getName();
        String lf = getLogFileName();
        if (lf.length() == 0) {
            if (freqName.length() == 0) {
                return lf;
            }
            lf = FileUtil.addExtension(freqName, ".log");
        }

        final String nm = FileUtil.combinePath(DataUtil.getProjectDirectory(), lf);
        final File lfile = new File(nm);
        if (!lfile.exists()) {
            try {
                lfile.createNewFile();
            } catch (final IOException e) {
                issueError(15600, new Object[]{lf},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                log.log(Level.SEVERE, e, e::getMessage);
            }
        }
        if (!lfile.canWrite() || !lfile.canRead()) {
            issueError(15601, new Object[]{lf}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        }
        logFileName = lf;

        return lf;
    }

    /**
     * Opens the log file for writing
     *
     * @return PrintWriter to log file, or null if it cannot be opened
     */
    private PrintWriter openLogWriter() {
        // FileWriter opens without append, so each call truncates the log. On failure the error is
        // logged and null is returned, which compute hands on to the message sink unchanged.
        final String lf = this.ensureLogFile();
        final String nm = FileUtil.combinePath(DataUtil.getProjectDirectory(), lf);
        PrintWriter writer = null;
        final File logFile = new File(nm);
        try {
            writer = new PrintWriter(new FileWriter(logFile));
        } catch (final IOException e1) {
            log.log(Level.SEVERE, e1, e1::getMessage);
        }
        return writer;
    }

    /**
     * Reads the log file and returns list of lines. If no log file name is
     * set, a null is returned.
     *
     * @return list of log messages (each entry is a separate line)
     */
    public List<String> readLogLines() {
        // Returns null rather than an empty list when no log name is set, so callers must check.
        List<String> lines = null;
        if (this.getLogFileName().length() > 0) {
            lines = FileUtil.readLines(DataUtil.getProjectDirectory(), this.getLogFileName());
        }

        return lines;
    }

    /**
     * Return locked status indicating whether changes should be made to this
     * element.
     *
     * @return true if the element is currently locked from changes, but false
     *         otherwise.
     */
    @Override
    public boolean isDisabled() {
        return false;
    }

    /**
     * @return units for the time values in the result set of time series paired data
     */
    @Override
    public String getComputeName() {
        return "";
    }

    /**
     * @return units for the spatial values in the result set of time series paired data
     */
    @Override
    public String getModelName() {
        return "";
    }

    /**
     * @return units for the values in the result set of time series paired data
     */
    @Override
    public String getOutputName() {
        return "";
    }

    @Override
    public boolean isRunnable() {
        return false;
    }

    public HecTime getDefaultTime() {
        return new HecTime();
    }

    @Override
    public SaveTiming getSaveTiming() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDataVariantName() {
        return "";
    }

    @Override
    public SimulationVariant toRunConfig() {
        // The run configuration has an empty data variant, the current record pathname as output F
        // part, and the last execution time.
        SimulationVariant s = new SimulationVariant();
        s.setDataVariantName("");
        s.setOutputFPart(this.getRecordPathname());
        s.setExecutionTime(getLastExecution());
        return s;
    }

    @Override
    public Collection<SpatialVariable> getAllDataSets() {
        return Collections.emptyList();
    }

    /**
     * Builds the cache on first request. clearLastExecution drops it, so the next call builds a
     * fresh one.
     */
    public synchronized DataCache getDataCache() {
        cacheLock.lock();
        try {
            if (dataCache == null) {
                dataCache = new DataCache(this);
            }
            return dataCache;
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * @return true if the simulation has completed for this compute element and we
     * assume that all is well - true indicates we can get results
     */
    @Override
    public boolean isSaveSpatialResults() {
        return completed;
    }

    /**
     * Always builds a new DataSet for proj and makes it the current one.
     */
    @Override
    public DataSet createSpatialResults(final Project2 proj) {
        cacheLock.lock();
        try {
            dataStore2 = new DataSet(this, proj);
            return dataStore2;
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public DataSet getOrCreateSpatialResults(final Project2 proj) {
        cacheLock.lock();
        try {
            if (dataStore2 == null) {
                dataStore2 = createSpatialResults(proj);
            }
            return dataStore2;
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public DataSet getSpatialResults() {
        cacheLock.lock();
        try {
            return dataStore2;
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public int getSpatialWriteInterval() {
        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OutputControlMode getOutputType() {
        return scope;
    }

    /**
     * Change the level at which simulation data is saved
     *
     * @param scope new scope level for output
     */
    public void setScope(final OutputControlMode scope) {
        // The new scope is also pushed into the data export's selection before listeners are
        // notified.
        if (this.scope.equals(scope)) {
            return;
        }
        this.scope = scope;
        this.getDataExport().setSelection(this.scope);
        notifyScope(this.scope);
    }

    /**
     * This routine compares two frequency elements by name. Implements the
     * Comparable interface.
     *
     * @param obj FrequencyAnalysis to compare to
     * @return result of comparing the name of this to the name of obj
     */
    public int compareByName(final FrequencyAnalysis obj) {
        // Orders by the project's name comparator.
        final String s = getName();
        final String other = obj.getName();
        return DataUtil.nameComparator().compare(s, other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object comp) {
        // Equality is by name only, through the name comparator; any object that is not a
        // FrequencyAnalysis fails the cast and yields false.
        if (comp == null) {
            return false;
        }

        try {
            final FrequencyAnalysis obj = (FrequencyAnalysis) comp;
            return DataUtil.nameComparator().equals(name, obj.name);
        } catch (final ClassCastException ex) {
            return false;
        }
    }

    /**
     * Remove the element from the frequency analysis
     *
     * @param element object to remove
     * @return boolean true if the element was in the list of elements
     */
    public boolean removeElement(final AnalysisPoint element) {
        // Matches by ordinate name against a snapshot, then removes that index from the live list
        // under elementsLock. The removing notification is sent before the search, and the element
        // is disposed whether or not it was found.
        final List<AnalysisPoint> copy = getElements();

        notifyElementRemoving(element);
        boolean found = false;
        int idx = 0;
        for (int i = 0; i < copy.size(); i++) {
            final AnalysisPoint fea = copy.get(i);
            if (DataUtil.nameComparator().compare(fea.getOrdinateName(), element.getOrdinateName()) == 0) {
                found = true;
                idx = i;
                break;
            }
        }
        if (found) {
            elementsLock.lock();
            try {
                elements.remove(idx);
            } finally {
                elementsLock.unlock();
            }
            notifyElementRemoved(element);
            notifyOrdinateCount(getElementCount());

        }
        element.dispose();

        return found;
    }

    /** @return the ordinate of the given name (the item id), or null when there is none */
    public AnalysisPoint getItem(String itemId) {
        return findElementByName(itemId);
    }

    /** Removes the ordinate; false when it is null or not in the analysis. */
    public boolean removeItem(AnalysisPoint item) {
        return item != null && removeElement(item);
    }

    /**
     * Return a copy of the list of ordinates
     *
     * @return List of ordinates
     */
    public List<AnalysisPoint> getElements() {
        // Snapshot copy, so adding or removing entries in the returned list does not affect the
        // analysis.
        elementsLock.lock();
        try {
            return new ArrayList<>(elements);
        } finally {
            elementsLock.unlock();
        }
    }

    /**
     * Return the ordinate given the element name and probability
     *
     * @param elementName name of basin element
     * @param aepName     probability name
     * @return found ordinate or null if not found
     */
    public AnalysisPoint findElement(final String elementName, final String aepName) {
        // Both the element name and the AEP must match under the name comparator, for example
        // element 'Outlet' with AEP '1%'; the first such ordinate wins.
        AnalysisPoint h1 = null;
        elementsLock.lock();
        try {
            for (AnalysisPoint fea : elements) {
                if (DataUtil.nameComparator().compare(elementName, fea.getElementName()) == 0) {
                    if (DataUtil.nameComparator().compare(aepName, fea.getAEP()) == 0) {
                        h1 = fea;
                        break;
                    }
                }
            }
        } finally {
            elementsLock.unlock();
        }
        return h1;
    }

    /**
     * Return the ordinate given the ordinate name
     *
     * @param ordinateName name of the ordinate
     * @return found ordinate or null if not found
     */
    public AnalysisPoint findElementByName(final String ordinateName) {
        AnalysisPoint h1 = null;
        elementsLock.lock();
        // Matches the ordinate's own name, not the element name that findElement uses.
        try {
            for (AnalysisPoint fea : elements) {
                if (DataUtil.nameComparator().compare(ordinateName, fea.getOrdinateName()) == 0) {
                    h1 = fea;
                    break;
                }
            }
        } finally {
            elementsLock.unlock();
        }
        return h1;
    }

    /**
     * Add an element to the set of elements for the frequency analysis
     *
     * @param element ordinate to add
     */
    public void addElement(final AnalysisPoint element) {
        elementsLock.lock();
        try {
            // Duplicates are not checked here; validate reports repeated AEPs later. The
            // notifications run after the lock is released.
            elements.add(element);
        } finally {
            elementsLock.unlock();
        }
        notifyElementAdded(element);
        notifyOrdinateCount(getElementCount());
    }

    /**
     * @return the number of elements for the frequency analysis
     */
    public int getElementCount() {
        // Read without elementsLock; elements is final and is set by every constructor.
        if (elements != null) {
            return elements.size();
        }
        return 0;
    }

    /**
     * Set the number of ordinates in this FrequencyAnalysis
     *
     * @param num number of ordinates
     */
    public synchronized void setOrdinateCount(final int num) {
        // Stores num, but listeners receive the current element list size, which can differ until
        // the ordinates are added.
        if (ordinateCount == num) {
            return;
        }
        ordinateCount = num;
        notifyOrdinateCount(getElementCount());
    }

    /**
     * Update the name of the element in the data, since its fields might be shared.
     *
     * @param oldName previous name
     * @param newName new name
     */
    public void updateElement(final String oldName, final String newName) {
        // Cached results for oldName are removed, and the cache is saved if that changed it. An
        // empty newName means the element is gone, so every ordinate using it is removed;
        // otherwise each such ordinate is told to rename it.
        final DataCache cache = getDataCache();
        cache.removeElement(oldName);
        if (cache.isModified()) {
            cache.save();
        }
        if (newName.length() == 0) {
            removeElementsNamed(oldName);
            return;
        }
        List<AnalysisPoint> copy = getElements();
        for (AnalysisPoint fea : copy) {
            if (DataUtil.nameComparator().compare(fea.getElementName(), oldName) == 0) {
                fea.renameElement(oldName, newName);
            }
        }
    }

    private void removeElementsNamed(final String name) {
        List<AnalysisPoint> copy = getElements();
        // Iterates a copy because removeElement edits the live list; each match goes through
        // removeElement so listeners hear of every removal.
        for (AnalysisPoint fea : new ArrayList<>(copy)) {
            if (DataUtil.nameComparator().compare(fea.getElementName(), name) == 0) {
                removeElement(fea);
            }
        }
    }

    /**
     * Picks the FrequencyListener instances out of the base class's listeners; only notifyScope
     * uses this list.
     */
    private List<FrequencyListener> getFrequencyItems() {
        final List<FrequencyListener> items = new ArrayList<>();
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                items.add((FrequencyListener) mpi);
            }
        }
        return items;
    }

    private void notifyScope(final OutputControlMode mode) {
        // Each property notifier first calls updateLastModified(null), and no listener is told
        // when it returns false. The run notifiers further down skip this check.
        if (!updateLastModified(null)) {
            return;
        }
        for (FrequencyListener fpi : getFrequencyItems()) {
            fpi.onScopeChanged(mode);
        }
    }

    private void notifyBasinName(final String basinModelName) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onBasinNameChanged(basinModelName);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyMetName(final String user) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onMetNameChanged(user);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyStartTime(final HecTime startTime) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onStartTimeChanged(startTime);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyEndTime(final HecTime endTime) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onEndTimeChanged(endTime);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyInterval(final int interval) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onIntervalChanged(interval);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyTimeZone(final TimeZone timeZone) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onTimeZoneChanged(timeZone);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyDssFile(final String dssFile) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onDssFileChanged(dssFile);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyOrdinateCount(final int ordinateCount) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onOrdinateCountChanged(ordinateCount);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyElementRemoving(final AnalysisPoint element) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onElementRemoving(element);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyElementRemoved(final AnalysisPoint element) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onElementRemoved(element);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyElementAdded(final AnalysisPoint element) {
        if (!updateLastModified(null)) {
            return;
        }
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onElementAdded(element);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyRunStarting(final BasinComputation run) {
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onRunStarting(run);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    private void notifyRunFinished(final BasinComputation run, final boolean result) {
        for (ComputeListener mpi : getListeners()) {
            if (mpi instanceof FrequencyListener) {
                try {
                    FrequencyListener fpi = (FrequencyListener) mpi;
                    fpi.onRunFinished(run, result);
                } catch (ClassCastException cce) {
                    log.log(Level.SEVERE, cce, cce::getMessage);
                }
            }
        }
    }

    /**
     * Build the frequency curve as paired data from the peak results of each
     * ordinate.
     *
     * @return PairedData object with the frequency results
     */
    public PairedDataContainer buildPairedData() {
        // The following is going to build paired data out of the time series
        final List<AnalysisPoint> elements = getElements();
        // Fetches each ordinate's cached result by analysis name, element and AEP, and keeps its
        // maximum outflow or stage keyed by the AEP percent. Only outflow and stage ordinates
        // contribute, and cpart, series kind and unit system come from the last one processed.
        String cpart = "";
        SeriesKind seriesType = SeriesKind.UNKNOWN;
        int unitSystem = 0;
        Map<Double, Double> aepToOrdinate = new HashMap<>();
        for (AnalysisPoint element : elements) {
            final SimulationResult storr = this.getDataCache().getResult(element.getAnalysisName(),
                    element.getElementName(), element.getAEP());
            unitSystem = storr.getUnitSystem();
            if (element.getTimeSeriesType().getKind().equals(SeriesKind.OUTFLOW)) {
                cpart = DataUtil.getFlowCPart();
                seriesType = SeriesKind.OUTFLOW;
                HecDouble maxValue = (HecDouble) storr.getStatistic(StatisticType.OUTFLOW_MAXIMUM).getValue();
                // The AEP text is cut at the first '%' and parsed, so '0.2%' gives 0.2; if no
                // number comes before the '%', NumberFormatException is thrown. Ordinates with the
                // same AEP share a key, and the later peak wins.
                aepToOrdinate.put(Double.parseDouble(element.getAEP().split("%")[0]),
                        maxValue.value());
            } else if (element.getTimeSeriesType().getKind().equals(SeriesKind.STAGE)) {
                cpart = DataUtil.getStageCPart();
                seriesType = SeriesKind.STAGE;
                HecDouble maxValue = (HecDouble) storr.getStatistic(StatisticType.STAGE_MAXIMUM).getValue();
                aepToOrdinate.put(Double.parseDouble(element.getAEP().split("%")[0]),
                        maxValue.value());
            }
        }

        // Sorting ascending and then reversing orders the AEPs from largest to smallest: keys
        // {1.0, 10.0, 0.2} become 10.0, 1.0, 0.2, and each peak goes to the same index.
        List<Double> aep = new ArrayList<>(aepToOrdinate.keySet());
        Collections.sort(aep);
        Collections.reverse(aep);
        int numOrdinates = aep.size();
        double[] ordinate = new double[numOrdinates];
        double[] abscissa = new double[numOrdinates];
        for (int i = 0; i < numOrdinates; i++) {
            final Double key = aep.get(i);
            ordinate[i] = aepToOrdinate.get(key);
            abscissa[i] = key;
        }
        final PairedDataContainer c = new PairedDataContainer();
        final DSSPathname path = new DSSPathname();
        path.setCPart(cpart);
        final String fPart = Messages.getString("PE3_FrequencyPlotLegend");
        // Expects at least one ordinate, because the F part takes the first ordinate's analysis
        // name: 'FA:' + name + ':' + legend text.
        path.setFPart(getPrefix() + getElements().get(0).getAnalysisName() + ":" + fPart);
        c.fullName = path.toString();
        c.numberOrdinates = numOrdinates;
        c.xOrdinates = abscissa;
        c.yOrdinates = new double[1][];
        c.yOrdinates[0] = ordinate;
        c.numberCurves = 1;
        // The x axis is probability in percent, matching the parsed AEP values.
        c.xunits = "Percent";
        c.xtype = "PROB";
        c.labels = new String[]{fPart};
        c.labelsUsed = true;
        if (seriesType == SeriesKind.OUTFLOW) {
            // Unit system 1 gives cfs or ft labels and any other value m3/s or m; flow is plotted
            // on a log y axis and stage on a linear one.
            if (unitSystem == 1) {
                c.yunits = "cfs";
            } else {
                c.yunits = "m3/s";
            }
            c.ytype = "LOG";
        } else if (seriesType == SeriesKind.STAGE) {
            if (unitSystem == 1) {
                c.yunits = "ft";
            } else {
                c.yunits = "m";
            }
            c.ytype = "LINEAR";
        } else {
            c.yunits = "";
            c.ytype = "LINEAR";
        }
        c.fileName = getDssFileName();
        return c;
    }

    /**
     * Delete the DSS records of every ordinate and of the frequency curve.
     */
    public void clearLegendEntries() {
        // The records of every ordinate are removed first, and then the curve record, named by
        // this analysis's name as its ordinates carry it.
        for (AnalysisPoint element : elements) {
            // Each ordinate's records have the F part 'FA:<element>:<AEP>', the same pattern
            // compute sets as the file type, for example 'FA:Outlet:1%'.
            deleteDssCatalog(getPrefix() + element.getElementName() + ":" + element.getAEP());
        }

        deleteDssCatalog(
                getPrefix() + getName() + ":" + Messages.getString("PE3_FrequencyPlotLegend"));
    }

    /**
     * Catalogs every record in the DSS file whose F part equals fpart, with parts A to E
     * wildcarded and a null fpart matching all, then deletes them in one batch. It ends by
     * clearing the last execution, so each call also drops the result cache.
     */
    private void deleteDssCatalog(final String fpart) {
        // delete A:E, save for F
        final HecDataManager manager = new HecDataManager(getDssFileName());
        final DSSPathname path = new DSSPathname();
        path.setAPart("*");
        path.setBPart("*");
        path.setCPart("*");
        path.setDPart("*");
        path.setEPart("*");
        path.setFPart(Objects.requireNonNullElse(fpart, "*"));
        final String[] catalog = manager.getCatalog(false, path.toString());
        final HecDSSUtilities utilities = new HecDSSUtilities();
        // The delete targets the manager's own file name, and both objects are closed with done
        // afterwards.
        utilities.setDSSFileName(manager.DSSFileName());
        utilities.delete(new Vector<>(List.of(catalog)));
        utilities.done();
        manager.done();
        clearLastExecution();
    }

    /**
     * Delete the FAC file.
     */
    public void deleteFacFile() {
        // A missing file is skipped; the result of File.delete is not checked.
        final String facFileName = getFacFileName();
        final File file = new File(facFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * @return fully qualified fac name, path + fac filename
     */
    public String getFacFileName() {
        // 'Spring' gives '<frequency dir>/Spring.fac'. The name always follows the current
        // analysis name, which is why setName deletes the old file.
        String fn = FileUtil.addExtension(getName(), ".fac");

        fn = FileUtil.combinePath(DataUtil.getFrequencyDir(), fn);
        return fn;
    }

    /**
     * @param shouldSave indicates if a save of this object is needed (true) or not
     *                   needed (false).
     */
    public void setRunning(final boolean shouldSave) {
        // Besides storing the flag, false posts the project save message.
        this.shouldSave = shouldSave;

        if (!this.shouldSave) {
            ErrorProcessor.issueProjectSaveMessage();
        }
    }

    /**
     * @return true if the object should be saved if discarded
     */
    public boolean isShouldSave() {
        return shouldSave;
    }

    private void setVersion(final String version) {
        this.version = version;
    }

    private String getVersion() {
        return version;
    }

    /**
     * Writes the .fac file only when shouldSave is true. IO errors reach the caller, and compute
     * turns them into a -1 status.
     */
    protected synchronized void saveIfNeeded() throws IOException {
        if (!isShouldSave()) {
            return;
        }
        writeFile(getFacFileName());
    }

    private synchronized void writeFile(final String file_name) throws IOException {
        // The version is stamped before writing so printTimes records it. Failure to create the
        // file and an unwritable file are reported (100002, 100003) and thrown; a write error is
        // printed, reported as 100004 and rethrown. Try-with-resources closes the writer on every
        // path.
        setVersion(HmsVersion.getVersion(3));
        final File file = new File(file_name);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (final IOException e) {
                ErrorProcessor.notifyError(100002, new Object[]{file_name},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw e;
            }
        }
        if (!file.canWrite()) {
            ErrorProcessor.notifyError(100003, new Object[]{file_name},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(
                    ErrorProcessor.getMessage(15602, new Object[]{file_name}));
        }

        try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
            printTimes(pw);
        } catch (final IOException e) {
            System.out.println("File IO Exception: " + file_name);
            System.out.println(e.getMessage());
            e.printStackTrace();
            ErrorProcessor.notifyError(100004, new Object[]{file_name},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void printTimes(final PrintWriter pw) {
        // Writes the header, description, version, the log name and the DSS path relative to the
        // base directory, then the base class's time properties, the time zone ID, the element
        // count and each ordinate's details, and ends with a line naming the analysis.
        pw.println("Frequency Analysis: " + getName());
        pw.println("     Description: " + getDescription());
        pw.println("     Version: " + getVersion());
        if (getLogFileName().length() > 0) {
            pw.println("     Log File: " + getLogFileName());
        }
        // dssFileName is read directly here and must not be null.
        if (dssFileName.length() > 0) {
            pw.println("     DSS File: " + FileUtil.relativePath(DataUtil.getBaseDirectory(), dssFileName));
        }
        super.printTimes(pw);

        pw.println();

        final TimeZone tz = getTimeZone();
        if (tz != null) {
            pw.println("     Time Zone ID: " + tz.getID());
        }
        pw.println("     Number of Ordinates: " + getElementCount());
        pw.println();
        List<AnalysisPoint> copy = getElements();
        for (AnalysisPoint fea : copy) {
            // Write out the list of elements for this frequency analysis.
            fea.writeDetails(pw);
        }
        pw.println();
        pw.println("End Frequency Analysis: " + getName());
    }

    @Override
    protected boolean updateLastModified(final HecTime hTime) {
        // Only delegates to the base class; its result decides whether the property notifiers
        // reach listeners.
        return super.updateLastModified(hTime);
    }

    /**
     * Initial loading from the FAC file
     *
     * @param propPath file path separator the project was saved with
     */
    public void loadFile(final String propPath) throws IOException {
        // A missing .fac file is no error, and the analysis keeps its current settings.
        final String fname = getFacFileName();
        final File file = new File(fname);
        if (!file.exists()) {
            return;
        }

        // Check permissions
        if (!file.canRead()) {
            // An unreadable file is reported and thrown. A read-only file marks the analysis as
            // not to be saved and is also thrown, so loading stops in both cases.
            ErrorProcessor.notifyError(100005, new Object[]{fname},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(
                    ErrorProcessor.getMessage(15604, new Object[]{fname}));
        } else if (!file.canWrite()) {
            setRunning(false);
            ErrorProcessor.notifyError(100003, new Object[]{fname},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException(
                    ErrorProcessor.getMessage(15602, new Object[]{fname}));
        }

        // Read the file
        FileReader reader;
        try {
            reader = new FileReader(file);
        } catch (final FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }

        try {
            final List<ParsedLine> v = new ArrayList<>(25);
            final int count = FileUtil.readProperties(new BufferedReader(reader), v, false, false);

            // An empty file, or one whose first record is not the FrequencyAnalysis header, is
            // reported as warning 100006 and thrown.
            if (count == 0) {
                ErrorProcessor.notifyError(100006, new Object[]{fname},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(15605, new Object[]{fname}));
            }

            // Check that the first record is the frequency analysis header
            final ParsedLine pl = v.get(0);
            if (pl == null || pl.key.compareToIgnoreCase("FrequencyAnalysis") != 0) {
                ErrorProcessor.notifyError(100006, new Object[]{fname}, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                throw new IOException(ErrorProcessor.getMessage(15605, new Object[]{fname}));
            }
            // Marking the header as used makes parseRecords skip it, so its value is not applied
            // through setName.
            pl.used = true;

            // Loop through the records and get values
            parseRecords(v, propPath);
        } catch (final IOException | RuntimeException e) {
            // On a parse failure the reader is closed, and any close error is attached to the
            // original exception as suppressed.
            try {
                reader.close();
            } catch (final IOException e2) {
                e.addSuppressed(e2);
            }
            throw e;
        }

        // Close the file
        try {
            reader.close();
        } catch (final IOException e) {
            System.out.println("File IO Exception: " + fname);
            System.out.println(e.getMessage());
            e.printStackTrace();
            ErrorProcessor.notifyError(100007, new Object[]{fname},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }

        if (!file.canWrite()) {
            setRunning(false);
        }
    }

    private void parseRecords(final List<ParsedLine> v, final String propPath) {
        AnalysisPoint point;

        final Iterator<ParsedLine> iter;

        // Walks the records once, applying top-level keys and gathering ordinate blocks;
        // setEnabled is false for the walk and restored near the end. super.readTimeProperties
        // runs first, and any record already marked used is skipped.
        setEnabled(false);
        super.readTimeProperties(v);

        final List<ParsedLine> reader = new ArrayList<>();

        boolean readReader = false;
        point = null;
        String timezoneID = "";
        // Integer.MIN_VALUE marks that no GMT offset was read.
        int gmtOffset = Integer.MIN_VALUE;
        for (ParsedLine pl : v) {
            if (pl.used || pl.key == null || pl.key.length() < 1) {
                continue;
            }

            if (pl.key.equalsIgnoreCase("FrequencyAnalysis")) {
                setName(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("Description")) {
                setDescription(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("Version")) {
                setVersion(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("LogFile")) {
                setLogFileName(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("DssFile")) {
                String dssName = "";
                try {
                    dssName = ProjectDataRegistry.getProject().projectDSSFileName();
                } catch (final NullPointerException e) {
                    log.log(Level.SEVERE, e, e::getMessage);
                }

                // A value equal, ignoring case, to the bare file name of the project's DSS file
                // maps to that file. Any other value is taken as relative to the project
                // directory, after its separators are converted from propPath, the separator the
                // project was saved with.
                if (FileUtil.getFileName(dssName).toLowerCase().compareTo(pl.value.toLowerCase()) == 0) {
                    setDssFileName(dssName);
                } else {
                    String filePath = "";
                    try {
                        filePath = ProjectDataRegistry.getProject().projectDirectory();
                    } catch (final NullPointerException e) {
                        log.log(Level.SEVERE, e, e::getMessage);
                    }
                    setDssFileName(FileUtil.combinePath(filePath,
                            FileUtil.normalizeSeparators(pl.value, propPath)));
                }
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("NumberOfOrdinates")) {
                // Only the stored count changes; the ordinates come from the FrequencyOrdinate
                // blocks. A non-numeric value throws NumberFormatException out of loadFile.
                setOrdinateCount(Integer.parseInt(pl.value));
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("LastModifiedDate")) {
                // this key is no longer used.
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("LastModifiedTime")) {
                // this key is no longer used.
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("LastComputeDate")) {
                // this key is no longer used.
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("LastComputeTime")) {
                // this key is no longer used.
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("TimeZoneID")) {
                timezoneID = pl.value;
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
                gmtOffset = Integer.parseInt(pl.value);
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("EndFrequencyAnalysis")
                    || pl.key.equalsIgnoreCase("End")) {
                // Ends the walk, so later records stay unused and are reported below.
                pl.used = true;
                break;
            } else if (pl.key.equalsIgnoreCase("FrequencyOrdinate")) {
                // Starts collecting the lines of one ordinate block, up to EndFrequencyOrdinate.
                reader.clear(); // clear any existing elements
                readReader = true;
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("EndFrequencyOrdinate")) {
                // The block's ElementName value names the new AnalysisPoint; if it appears several
                // times, the last one wins. The end line is appended so loadProperties sees the
                // whole block, and the point is added with the usual notifications. Example:
                // FrequencyOrdinate, ElementName: A, ..., EndFrequencyOrdinate yields one ordinate
                // named A.
                final Iterator<ParsedLine> iterator = reader.iterator();
                while (iterator.hasNext()) {
                    final ParsedLine proprty = iterator.next();
                    if (proprty.key.equalsIgnoreCase("ElementName")) {
                        final String ordinateName = proprty.value;
                        point = new AnalysisPoint(ordinateName, this);
                    }
                }
                if (point != null) {
                    reader.add(pl);
                    point.loadProperties(reader);
                    addElement(point);
                }
                reader.clear();
                readReader = false;
                pl.used = true;
            } else if (readReader) {
                // The top-level keys are tested before this branch, so a key such as Description
                // inside a block is applied to the analysis rather than collected for the
                // ordinate.
                reader.add(pl);
            }
        }

        // applyProperties receives every record, including those already marked used.
        applyProperties(v);

        // set the time zone after everything else is set
        if (gmtOffset != Integer.MIN_VALUE) {
            // A GMT offset takes precedence over a time zone ID when both were read.
            setTimeZone(Project.getTimeZone(gmtOffset));
        } else if (timezoneID != null && timezoneID.length() > 0) {
            setTimeZone(TimeZone.getTimeZone(timezoneID));
        }

        // Each record still unused at this point is reported as note 100008 with its key and
        // value.
        iter = v.iterator();
        while (iter.hasNext()) {
            final ParsedLine pl = iter.next();
            if (!pl.used) {
                Object[] props = new Object[2];
                props[0] = pl.key;
                props[1] = pl.value;
                ErrorProcessor.notifyError(100008, props, ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        // Releases a basin model if one was acquired during loading.
        releaseBasinModel();
        if (logFileName == null || logFileName.length() < 1) {
            // create a log file name if none was read
            ensureLogFile();
        }

        setEnabled(true);

        validateDssFile(getDssFileName());

        // When no cache file exists for this name, the last execution and the cache are cleared.
        final boolean canWrite = new File(DataCache.getCacheFileName(getName(), true)).exists();

        if (!canWrite) {
            clearLastExecution();
        }
    }

    /**
     * Perform a sanity check on the data model. This verifies that the DSS file
     * is available, the required ordinate data is present, and that all
     * ordinates use the same series type, element, interval and unit system.
     *
     * @return the number of issues with the data model
     */
    public int validate() {
        // Runs in two phases. Problems with the DSS file and with missing ordinate fields are
        // counted first, and any of them ends validation. Otherwise consistency across ordinates
        // is checked. Each problem is reported through issueError and adds one, except the time
        // windows, which add whatever TimeWindow.validate returns.
        int issue = 0;

        final String dssPath = getDssFileName();
        final File file = new File(dssPath);
        // File.canWrite is false for a missing file, so error 100000 is reported whenever the DSS
        // file does not exist.
        if (!file.exists() && !file.canWrite()) {
            issueError(100000, new Object[]{dssPath}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }

        Object[] props = {getName()};

        for (AnalysisPoint fea : getElements()) {
            if (fea.isMissingFields()) {
                issueError(100020, new Object[]{getName(), fea.getOrdinateName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issue++;
            }
        }
        if (issue > 0) {
            return issue;
        }

        List<String> aep = new ArrayList<>();
        List<Object> seriesTypes = new ArrayList<>();
        List<String> elements = new ArrayList<>();
        List<Integer> timeIntervals = new ArrayList<>();
        List<Integer> units = new ArrayList<>();
        for (AnalysisPoint fea : getElements()) {
            aep.add(fea.getAEP());
            seriesTypes.add(fea.getTimeSeriesType());
            elements.add(fea.getElementName());
            timeIntervals.add(fea.getTimeInterval());
            // collect the unit system of the basin
            BasinModel3 proxy = null;
            proxy= ProjectDataRegistry.getProject().getBasinProxy(fea.getBasinModelName());
            // Each ordinate's basin model is acquired only to read its unit system and is released
            // right away. A basin name with no proxy in the project throws NullPointerException.
            units.add(proxy.acquireModel().getUnitSystem());
            proxy.release();

        }
        // Repeated AEPs: '1%', '1%', '10%' gives 2 distinct values out of 3, which counts as one
        // issue.
        if (aep.stream().distinct().count() < aep.size()) {
            issueError(100021,
                    props,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }
        // More than one series type, element, interval or unit system among the ordinates each
        // adds one issue; buildPairedData labels the whole curve with a single C part and unit.
        if (seriesTypes.stream().distinct().count() > 1) {
            issueError(100022,
                    props,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }
        // check if the time windows are valid
        for (AnalysisPoint fea : getElements()) {
            // The shared timeSettings is overwritten with each ordinate's window so
            // TimeWindow.validate can check it, and it ends holding the last ordinate's values.
            // These direct setters skip both the notifications and the record deletion that
            // setInterval performs.
            timeSettings.setStartTime(fea.getStartTime());
            timeSettings.setEndTime(fea.getEndTime());
            timeSettings.setInterval(fea.getTimeInterval());
            issue += getTimeSettings().validate(getName());
        }
        if (elements.stream().distinct().count() > 1) {
            issueError(100029,
                    props,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }
        if (timeIntervals.stream().distinct().count() > 1) {
            issueError(100030,
                    props,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }
        // all basins must use the same unit system
        if (units.stream().distinct().count() > 1) {
            issueError(100031,
                    props,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            issue++;
        }
        return issue;
    }

    /**
     * Disposes the run and tells whether the compute should stop
     *
     * @param run subbasin computation to finish
     * @param status if the compute succeeded
     * @return true if the compute should be aborted
     */
    private boolean finishRun(final BasinComputation run, final boolean status) {
        // Disposes run and returns true when status is false; compute moves on to the next
        // ordinate only when this returns false.
        final boolean abort = !status;

        run.dispose();

        return abort;
    }

    /**
     * Runs the compute
     *
     * @return 0 on success, -1 if validation or saving failed
     */
    public int compute() {

        // Validates, then runs one BasinComputation per ordinate in list order and stops at the
        // first run that fails or throws. A context computation collects the messages and is set
        // as the run context. On success the cache keeps the first ordinate's data, the last
        // execution is set and the curve is written to DSS; on failure the results are cleared and
        // '<name>.dss' in the project directory is deleted. Returns 0, or -1 if validation or the
        // .fac save fails.
        int status = 0;
        if (validate() > 0) {
            return -1;
        }

        final Project proj = ProjectDataRegistry.getProject();
        final BasinComputation context = new BasinComputation(proj, this, true);
        context.refreshReferences();
        setRunContext(context);
        final HmsModelData hmsData = context.getMessages();
        // The log is truncated and attached to the context's messages for the whole compute; it is
        // detached and closed near the end.
        final PrintWriter logWriter = this.openLogWriter();

        hmsData.setLogWriter(logWriter);

        final HecTime tNow = new HecTime(0);

        tNow.setCurrent();
        final long beginTime = tNow.getTimeInMillis();
        issueError(100023, new Object[]{getName(), DataUtil.formatTime(tNow, true)}, ErrorLevel.NOTE,
                ErrorDestination.DISPLAYLIST);

        // Earlier cached results are discarded before the first run.
        getDataCache().clear();
        final AnalysisRunner theProgress = this.getProgress();
        // The secondary progress total is the stored ordinate count, while the loop runs over the
        // element list.
        theProgress.setSecondTotal(this.ordinateCount);
        // An empty ordinate list skips the loop and ends as a failure.
        boolean success = !elements.isEmpty();

        notifyStart(context);
        // time of this compute, stored as the last execution on success
        final HecTime lastExecution = new HecTime(10);
        lastExecution.setCurrent();

        int n = 0;
        while (n < elements.size()) {
            // Each run works on a copy of the nth ordinate, owned by this analysis.
            final AnalysisPoint fea = new AnalysisPoint(elements.get(n), this);

            // Models from the previous iteration are released, and fresh ones are acquired for
            // this ordinate's own met and basin model names and wrapped for this run. The finally
            // block below releases both proxies.
            releaseMetModel();
            releaseBasinModel();
            this.metProxy = ProjectDataRegistry.getProject().getMetProxy(fea.getMetModelName());
            this.metModel = new MetModel(this.metProxy.acquireModel());
            this.basinProxy = ProjectDataRegistry.getProject().getBasinProxy(fea.getBasinModelName());
            this.basinModel = new BasinModel2(this.basinProxy.acquireModel());
            final ProjectModels activeModels = ProjectModels.create(this.basinModel, this.metModel);

            try {
                try {

                    // read in all the data for this element
                    final List<BasinElement2> elements1 = fea.loadElements();
                    if (elements1 != null) {
                        List<Object> reaches = new ArrayList<>(elements1.size());
                        for (Iterator<BasinElement2> iter2 = elements1.iterator(); iter2.hasNext();) {
                            BasinElement2 be = iter2.next();
                            reaches.add(be.getModel());
                        }
                        // The model objects of every element the ordinate loads are cached under
                        // its analysis name and AEP.
                        this.getDataCache().putElements(fea.getAnalysisName(), fea.getAEP(), reaches);
                    }

                    // Copying the ordinate's window onto this analysis fires the change
                    // notifications. A changed interval here also deletes earlier ordinate and
                    // curve records through setInterval.
                    this.setLastModified(fea.getStartTime());
                    this.assignLastExecution(fea.getEndTime());
                    this.setInterval(fea.getTimeInterval());
                    this.setScope(OutputControlMode.ALL);
                    // The file type becomes 'FA:<element>:<AEP>', for example 'FA:Outlet:1%'. It
                    // serves as the run title and as the copy's record pathname, so each
                    // ordinate's records get their own F part.
                    this.setFileType("FA:" + fea.getElementName() + ":" + fea.getAEP());

                    // Update the progress dialog that this run is started
                    theProgress.setSecondCount(n);
                    final HecTime simStart = fea.getStartTime();
                    theProgress.setStartTime(simStart);
                    theProgress.setCurrentTime(simStart);

                    final HecTime simEnd = fea.getEndTime();
                    theProgress.setEndTime(simEnd);
                    this.setOrdinateProgress(n + 1);
                    //
                    // create the basin computation
                    //
                    final BasinComputation run = new BasinComputation(proj, this, true);
                    run.setContext(fea);
                    run.setSequence(n + 1);
                    run.setTitle(fileType);
                    run.setDeleteOnExit(false);
                    run.setMeteorology(this.metModel);
                    run.setBasin(this.basinModel);
                    run.setBasinElements(this.basinModel.getElements());
                    // The run gets a copy of this analysis, pointed at the same DSS file, file type
                    // and results cache, with its own results listener. Listeners of this analysis are
                    // therefore not attached to the per-run copy.
                    final FrequencyAnalysis dl = new FrequencyAnalysis(this, this.getName());
                    // The copy's results manager wraps this analysis's export, which must be a
                    // ReservoirResultsManager or the cast throws.
                    dl.setDataExport(new AllElementsResultsManager((ReservoirResultsManager) this.getDataExport()));
                    dl.setDssFileName(getDssFileName());
                    // Assigned directly so that the run writes into this analysis's cache instance
                    // rather than building its own.
                    dl.dataCache = getDataCache();
                    dl.setFileType(fileType);
                    run.setAnalysis(dl);
                    theProgress.setComputation(run);
                    notifyRunStarting(run);

                    Object[] props = new Object[3];

                    tNow.setCurrent();
                    props[0] = "#" + run.getSequence();
                    props[1] = getName();
                    props[2] = DataUtil.formatTime(tNow, true);
                    issueError(100024, props, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    // Returns when the run is done; its success is read from the run afterwards.
                    run.doCompute();
                    final boolean result = run.isSuccessful();
                    // The context's references are refreshed after every run.
                    context.refreshReferences();
                    tNow.setCurrent();
                    props[2] = DataUtil.formatTime(tNow, true);
                    // Only a successful run advances n. A failed run reports its log path in place
                    // of the analysis name (100026).
                    if (result) {
                        issueError(100025, props, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                        // update the progress dialog that this run has completed
                        theProgress.incrementSecondCount();
                        n++;
                    } else {
                        props[1] = run.getLogPath();

                        issueError(100026, props, ErrorLevel.WARNING,
                                ErrorDestination.DISPLAYLIST);
                    }
                    notifyRunFinished(run, result);
                    // finishRun disposes the run and returns false on success, so continue moves
                    // on to the next ordinate; on failure it returns true and the code falls
                    // through to mark the compute failed.
                    if (!finishRun(run, result)) {
                        continue;
                    }
                } catch (Exception ex) {
                    // An exception is logged and fails the compute like a failed run.
                    log.warning(ex::getMessage);
                }
                // This is reached when a run reported failure or threw. One failed ordinate fails
                // the whole analysis, and the cached results are cleared below.
                success = false;
            } finally {
                // Runs on every path, including after an exception, and clears the model
                // references so the next iteration starts fresh.
                metProxy.release();
                basinProxy.release();
                activeModels.detach();
                metModel = null;
                basinModel = null;
            }
            // Reached only after a failed or throwing run. Successful paths leave the iteration
            // through continue before getting here.
            break;
        }

        // lastExecution was captured before the first run, so it records when the compute started.
        if (success) {
            // Keep the data so it can be viewed
            this.getDataCache().load(getElements().get(0));
            setLastExecution(lastExecution);
        } else {
            clearLastExecution();
            getDataCache().clear();
        }

        // Clean the FA.dss file of a failed compute; a successful one keeps the ordinates' records,
        // which the results kept above are viewed from
        final String fileName = FileUtil.addExtension(getName(), ".dss");
        // The path is rebuilt from the name rather than read from dssFileName, so it targets
        // '<name>.dss' in the project directory even when another DSS file is set.
        final String fn = FileUtil.combinePath(DataUtil.getProjectDirectory(), fileName);
        final stringContainer clean = new stringContainer();
        HecDataManager.cleanDSSFileName(fn, clean);
        new HecDataManager(clean.toString()).closeDSSFile();
        if (!success) {
            new File(fn).delete();
        }

        try {
            saveIfNeeded();
        } catch (IOException e) {
            status = -1;
        }

        Object[] props = new Object[2];

        tNow.setCurrent();
        final long endTime = tNow.getTimeInMillis();
        props[0] = getName();
        props[1] = DataUtil.formatTime(tNow, true);
        issueError(100001, props, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

        // Issue how long it run
        final long seconds = (endTime - beginTime) / 1000L;
        final int minutes = (int) seconds / 60;
        final long realSeconds = seconds - (minutes * 60);

        final String s1 = String.format("%02d", minutes);
        final String s2 = String.format("%02d", realSeconds);
        props = new Object[]{s1, s2};
        issueError(15312, props, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        // The log is detached from the messages before it is closed, so no later message writes to
        // a closed writer.
        hmsData.setLogWriter((PrintWriter) null);
        if (logWriter != null) {
            logWriter.close();
        }
        // build the frequency curve from the results of a successful compute
        if (success) {
            // The curve is built after the log is closed and written to the current DSS file, as
            // doubles, under the container's full pathname.
            final PairedDataContainer frequencyData = buildPairedData();
            final HecPairedData pd = new HecPairedData();
            pd.setDSSFileName(getDssFileName());
            pd.setPathname(frequencyData.getFullName());
            pd.setStoreDoubles(true);
            pd.write(frequencyData);
            setProgressMessage(Messages.getString("FA_AnalyzingDone_L"));
        }
        // Progress is finished whether or not the compute succeeded.
        theProgress.setSecondComplete(success);
        theProgress.finish();

        // The context gets a finished notification just like each run, carrying the overall
        // success.
        notifyRunFinished(context, success);
        notifyEnd(context, success); // the analysis' listeners (its open curve windows, the main window) hear of the compute's end
        context.flushMessages();
        // Clearing the run context sends later issueError calls back to ErrorProcessor.
        setRunContext(null);

        // A garbage-collection task is posted after every compute that passes validation.
        EventBus.post(new GarbageCollectTask());
        return status;
    }

    private Project2 getRunContext() {
        return runContext;
    }

    private void setRunContext(BasinComputation context) {
        runContext = context;
    }

    /**
     * Sends a numbered message to the running compute's context when one is set, and to
     * ErrorProcessor otherwise.
     */
    protected void issueError(int id, Object[] props, ErrorLevel level,
                              ErrorDestination dest) {
        Project2 ctx = getRunContext();
        if (ctx != null) {
            ctx.report(id, props, level, dest);
        } else {
            ErrorProcessor.notifyError(id, props, level, dest);
        }
    }

    /**
     * Get the Progress dialog. Used elsewhere to update with messages.
     *
     * @return AnalysisRunner dialog
     */
    public AnalysisRunner getProgress() {
        // Created on first request and then reused for every later compute and progress message.
        if (progress == null) {
            progress = new AnalysisRunner(2);
        }
        return progress;
    }

    private void setProgressMessage(final String s) {
        this.getProgress().setDescription(s);
    }

    /**
     * With num 3, the status shows the ordinate-compute label followed by ' 3'.
     */
    private void setOrdinateProgress(final int num) {
        this.getProgress().setStatus(
                Messages.getString("FA_Analyzing_OrdinateCompute_L") + " " + num);
    }

    /**
     * After the base class clears its state, the result cache is disposed and the spatial results
     * writer closed, both under cacheLock; the next getDataCache call builds a new cache.
     */
    @Override
    public void clearLastExecution() {
        super.clearLastExecution();
        cacheLock.lock();
        try {
            if (dataCache != null) {
                dataCache.dispose();
                dataCache = null;
            }
            if (dataStore2 != null) {
                dataStore2.closeWriter();
                dataStore2 = null;
            }
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public ElementStateStore getStateStore() {
        // The result cache also serves as the element state store.
        return getDataCache();
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for any object that is not a FrequencyAnalysis.
        return compareByName((FrequencyAnalysis) obj);
    }

    // The forms below are the names the callers use for members that stand above.

    public String getOutputFile() {
        return getDssFileName();
    }

    public HecTime getLastExecutionTime() {
        return getLastExecution();
    }

    public AnalysisPoint getAnalysis(String elementName, String aepName) {
        return findElement(elementName, aepName);
    }

    /** @return a copy of the list of ordinates */
    public List<AnalysisPoint> getOrdinates() {
        return getElements();
    }

    /**
     * @return the number of ordinates set for this FrequencyAnalysis
     */
    public int getNumOrdinates() {
        // Returns the stored count, which can differ from getElementCount.
        return ordinateCount;
    }
}
