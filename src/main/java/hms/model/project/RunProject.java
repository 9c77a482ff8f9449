/*
 * Holds one simulation run: its name and description, the basin, meteorologic and control names it
 * pairs, its DSS output file and log file, its save-state and flow-ratio settings, and stores for
 * element and spatial results that are made on first use. Changing a name or a model name updates
 * the fields derived from it in a fixed order (log file, DSS file, generated description) before
 * listeners are told. The change notices this class sends itself go out only when
 * updateLastModified returns true. readProperties parses the run file's key/value lines, and
 * printTimes writes the same entries back, ending with "End:". The model names are guarded by
 * nameLock and the result stores by resultsLock, while the DSS helpers find the run's records by
 * an F part built from its name.
 */
package hms.model.project;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.cache.BasinElementStore;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class RunProject extends ComputeBase implements Comparable {
    /**
     * Trimmed by the constructor and by setName, so names that differ only in outer spaces are the
     * same run.
     */
    private String name;
    private String description;
    /**
     * True while the description is generated from the model names; only setDescription with
     * non-empty text clears it.
     */
    private boolean defaultDescription;
    /**
     * A file name relative to the working directory, not a full path; empty when the run has no
     * name.
     */
    private String logFileName;
    /**
     * A full path, derived from the run name by resolveDssFile unless setDssFileName chose another
     * file.
     */
    private String dssFileName;
    private String basinName;
    private String meteorologyName;
    private String controlName;
    private String dataVariantName;
    /**
     * Guards the basin, meteorologic and control names; the setters release it before notifying,
     * so listeners run without it held.
     */
    private ReentrantLock nameLock = new ReentrantLock();
    private SaveStateRatioSettings parameters;
    private ProjectRunner runner;
    private AnalysisRunner computeCache;
    /**
     * The run's BasinElementStore, made on the first getStateStore call; clearLastExecution closes
     * it and drops it.
     */
    private BasinElementStore logWriter;
    /**
     * Guards logWriter and spatialResults, so creating, clearing and reading the stores cannot
     * interleave.
     */
    private ReentrantLock resultsLock;
    private DataSet spatialResults;
    private boolean saveSpatialResults;
    /**
     * Used only when spatial results are saved; printTimes writes it only in that case.
     */
    private int spatialWriteInterval;
    private OutputControlMode outputType;
    /**
     * The computes of this run in progress, changed only under the object's monitor.
     */
    private int computeCount;

    public RunProject(String name) {
        // A null name throws NullPointerException here; the name has to be assigned before the log
        // and DSS file names are built from it.
        this.name = name.trim();
        this.description = "";
        this.defaultDescription = true;
        // With an empty name this leaves the log file name empty and touches no file.
        this.ensureLogFile();
        // Also creates the DSS file when none exists at the resolved path.
        this.resolveDssFile(this.name);
        this.basinName = "";
        this.meteorologyName = "";
        this.controlName = "";
        this.dataVariantName = "";
        this.parameters = new SaveStateRatioSettings();
        this.runner = new ProjectRunner(this, this.parameters);
        this.computeCache = null;
        this.logWriter = null;
        this.spatialResults = null;
        this.resultsLock = new ReentrantLock();
        this.outputType = OutputControlMode.ALL;
    }

    /**
     * Copies the name, description and log file name, but resolves the DSS file again from the
     * name instead of taking the source's file. The model names are passed with updateUnmodified
     * true, the settings go through the SaveStateRatioSettings copy constructor, and the result
     * stores start empty.
     */
    public RunProject(RunProject source) {
        super(source);
        this.name = source.name;
        this.description = source.description;
        this.defaultDescription = source.defaultDescription;
        this.logFileName = source.logFileName;
        this.resolveDssFile(this.name);
        // Cleared first so each setter below sees a change unless the source's name is empty too.
        this.basinName = "";
        this.meteorologyName = "";
        this.controlName = "";
        this.dataVariantName = "";
        this.setBasinName(source.basinName, true);
        this.setMeteorologyName(source.meteorologyName, true);
        this.setControlName(source.controlName, true);
        this.dataVariantName = source.getDataVariantName();
        this.parameters = new SaveStateRatioSettings(source.getParameters());
        this.runner = new ProjectRunner(this, this.parameters);
        this.computeCache = null;
        this.logWriter = null;
        this.spatialResults = null;
        this.resultsLock = new ReentrantLock();
        this.outputType = source.getOutputType();
    }

    /**
     * Checks each of the three model names against the project's lists and reports one error,
     * naming this run, to the display list for each name that is missing. The result counts the
     * errors, from 0 to 3; for example, a missing basin and a missing control give 2.
     */
    public int validate() {
        int errorCount = 0;
        Project project = ProjectDataRegistry.getProject();
        if (!project.isBasinInList(this.basinName)) {
            Object[] args = new Object[]{this.name};
            ErrorProcessor.notifyError(12303, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        if (!project.isMetInList(this.meteorologyName)) {
            Object[] args = new Object[]{this.name};
            ErrorProcessor.notifyError(12304, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        if (!project.isControlInList(this.controlName)) {
            Object[] args = new Object[]{this.name};
            ErrorProcessor.notifyError(12305, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        return errorCount;
    }

    /**
     * Builds the path as the project directory joined with the safe file name from the run name
     * and ".dss". If the project or its directory lookup throws NullPointerException, it falls
     * back to the project's own DSS file, and if that also fails the name stays empty. The file is
     * then created when it does not exist, and the path is returned.
     */
    private String resolveDssFile(String name) {
        try {
            // Emptied first so that a failed lookup leaves an empty name instead of the previous
            // file's path.
            this.dssFileName = "";
            String fileName = FileUtil.buildSafeFileName(name, ".dss");
            this.dssFileName = FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), fileName);
        } catch (NullPointerException e) {
            // Without a project directory, fall back to the project's DSS file.
            try {
                this.dssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
            } catch (NullPointerException ignored) {
            }
        }

        if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName)) {
            HecDataManager manager = new HecDataManager(this.dssFileName);
            manager.close();
            manager = null;
        }

        return this.dssFileName;
    }

    /**
     * After the base close, this closes the DSS file under its cleaned name if that file exists.
     * It then releases the runner and drops the compute cache, the element store and the spatial
     * results. getComputeCache makes a new cache if it is called after this.
     */
    @Override
    public void close() {
        super.close();
        stringContainer cleanName = new stringContainer();
        HecDataManager.cleanDSSFileName(this.getDssFileName(), cleanName);
        if (HecDataManager.doesDSSFileExist(cleanName.toString())) {
            HecDataManager manager = new HecDataManager(cleanName.toString());
            manager.closeDSSFile();
        }

        if (this.runner != null) {
            this.runner.release();
            this.runner = null;
        }

        this.computeCache = null;
        this.logWriter = null;
        this.spatialResults = null;
    }

    @Override
    public ComputeType getType() {
        return ComputeType.RUN;
    }

    /**
     * Hashes the name string as it is stored.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else {
            try {
                RunProject otherRun = (RunProject)other;
                if (!DataUtil.getCollator().equals(this.name, otherRun.name)) {
                    return false;
                }

                return true;
            } catch (ClassCastException e) {
                return false;
            }
        }
    }

    /**
     * Collator order of the names; compareTo and ProjectRunComparator both rely on it.
     */
    public int compareByName(RunProject other) {
        String thisName = this.getName();
        String otherName = other.getName();
        return DataUtil.getCollator().compare(thisName, otherName);
    }

    /**
     * A non-null name is trimmed, and the change test uses the collator, so " Run A " against "Run
     * A" is no change. On a change, the old log file is deleted from the working directory and a
     * new one is named from the new name. The DSS path is resolved again at the new name, and
     * listeners receive the old and new names.
     */
    public void setName(String name) {
        if (name != null) {
            name = name.trim();
        }

        if (this.name == null || name == null || !DataUtil.getCollator().equals(this.name, name)) {
            String oldName = this.name;
            this.name = name;
            String logFile = this.getLogFileName();
            if (logFile != null && logFile.length() > 0) {
                File file = new File(FileUtil.joinPath(DataUtil.getWorkingDir(), logFile));
                if (file != null) {
                    file.delete();
                    file = null;
                }
            }

            // Must be emptied before ensureLogFile, which otherwise keeps the old non-empty name.
            this.setLogFileName("");
            this.ensureLogFile();
            this.resolveDssFile(this.name);
            this.notifyNamePairChanged(oldName, this.name);
        }
    }

    /**
     * Non-empty text stops the description from being generated from then on, while empty text
     * leaves that flag unchanged. Listeners hear of the change through notifyNameChanged with the
     * new text.
     */
    public void setDescription(String description) {
        if (this.description == null || description == null || !DataUtil.getCollator().equals(this.description, description)) {
            this.description = description;
            if (this.description.length() > 0) {
                this.defaultDescription = false;
            }

            this.notifyNameChanged(this.description);
        }
    }

    /**
     * Stores the name only; it creates no file and sends no notice.
     */
    public void setLogFileName(String logFileName) {
        if (this.logFileName == null || logFileName == null || !DataUtil.getCollator().equals(this.logFileName, logFileName)) {
            this.logFileName = logFileName;
        }
    }

    /**
     * A null name becomes empty, and a name the collator finds equal to the current one returns
     * without a notice. With updateUnmodified true, a name for which the project's
     * isUniqueBasinName returns true is not taken. Otherwise the name is stored and passed to the
     * inherited one-argument setBasinName, and the description is regenerated. notifyLogChanged
     * then runs with the basin name after the lock is released, while the early returns leave
     * changed false.
     */
    public void setBasinName(String name, boolean updateUnmodified) {
        boolean changed = false;
        this.nameLock.lock();

        try {
            if (name == null) {
                name = "";
            }

            if (DataUtil.getCollator().equals(this.basinName, name)) {
                return;
            }

            if (updateUnmodified && ProjectDataRegistry.getProject().isUniqueBasinName(name)) {
                return;
            }

            this.basinName = name;
            this.setBasinName(this.basinName);
            this.updateDescription();
            changed = true;
        } finally {
            this.nameLock.unlock();
            if (changed) {
                this.notifyLogChanged(this.basinName);
            }

        }

    }

    /**
     * Follows the same steps as setBasinName, using isUniqueMetName and the inherited one-argument
     * setMetName, and then notifies the meteorologic listeners.
     */
    public void setMeteorologyName(String name, boolean updateUnmodified) {
        boolean changed = false;
        this.nameLock.lock();

        try {
            if (name == null) {
                name = "";
            }

            if (DataUtil.getCollator().equals(this.meteorologyName, name)) {
                return;
            }

            if (updateUnmodified && ProjectDataRegistry.getProject().isUniqueMetName(name)) {
                return;
            }

            this.meteorologyName = name;
            this.setMetName(this.meteorologyName);
            this.updateDescription();
            changed = true;
        } finally {
            this.nameLock.unlock();
            if (changed) {
                this.notifyMetChanged(this.meteorologyName);
            }

        }

    }

    /**
     * Unlike the basin and meteorologic setters, a null name is stored as it is, and the equality
     * short-cut needs both names non-null. Setting null twice therefore counts as a change each
     * time and notifies each time. A null name also makes updateDescription append the text
     * "null".
     */
    public void setControlName(String name, boolean updateUnmodified) {
        boolean changed = false;
        this.nameLock.lock();

        try {
            if (this.controlName != null && name != null && DataUtil.getCollator().equals(this.controlName, name)) {
                return;
            }

            if (updateUnmodified && ProjectDataRegistry.getProject().isUniqueControlName(name)) {
                return;
            }

            this.controlName = name;
            this.updateDescription();
            changed = true;
        } finally {
            this.nameLock.unlock();
            if (changed) {
                this.notifyControlChanged(this.controlName);
            }

        }

    }

    /**
     * These setters write into the settings object directly: the ratio type, the ratio text
     * (getOption returns setRatio's status), the subbasin flag (setRunning), the sources flag
     * (setSkipFlag) and the start-state name. None of them sends a notice or updates the
     * last-modified time.
     */
    public void setOptions(RatioType type) {
        this.getParameters().setRatioType(type);
    }

    public int getOption(String name) {
        return this.getParameters().setRatio(name);
    }

    public void setRunning(boolean flag) {
        this.getParameters().setUseFlowRatioForSubbasins(flag);
    }

    public void setSkipFlag(boolean flag) {
        this.getParameters().setUseFlowRatioForSources(flag);
    }

    public void setParamText(String text) {
        this.getParameters().setStartStateName(text);
    }

    /**
     * The change test ignores case, and a null current name counts as a change. If the new file's
     * folder cannot be both read and written, the path is replaced by the default one resolved
     * from the run name. The file is created when missing, and the last execution is cleared
     * because earlier results are in the old file; the DSS listeners are then notified.
     */
    @Override
    public void setDssFileName(String dssFileName) {
        if (this.dssFileName == null || !this.dssFileName.equalsIgnoreCase(dssFileName)) {
            String parentPath = FileUtil.getParentPath(dssFileName);
            File parentDir = new File(parentPath);
            if (!parentDir.canRead() || !parentDir.canWrite()) {
                dssFileName = this.resolveDssFile(this.name);
            }

            this.dssFileName = dssFileName;
            if (!HecDSSFileAccess.doesDSSFileExist(this.dssFileName)) {
                HecDataManager manager = new HecDataManager(this.dssFileName);
                manager.close();
                manager = null;
            }

            this.clearLastExecution();
            this.notifyDssChanged(this.dssFileName);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * While the description is generated, it is rebuilt here so that it shows the current model
     * names.
     */
    public String getDescription() {
        if (this.defaultDescription) {
            this.updateDescription();
        }

        return this.description;
    }

    public String getLogFileName() {
        return this.logFileName;
    }

    /**
     * A path given through setBasinFile takes precedence; otherwise the name is built from the
     * basin name with the ".basin" extension.
     */
    public String getBasinFile() {
        if (this.basinFile != null) {
            return this.basinFile;
        }
        return FileUtil.toFileName(getBasinName(), ".basin");
    }

    /** The basin file of the run when it stands in another folder than the project's. */
    public void setBasinFile(String path) {
        this.basinFile = path;
    }

    /**
     * Null until setBasinFile is called.
     */
    private String basinFile;

    public String getMetFile() {
        return FileUtil.toFileName(getMeteorologyName(), ".met");
    }

    public String getControlFile() {
        return FileUtil.toFileName(getControlName(), ".control");
    }

    /**
     * Names the log after the run when no name is set, then creates the file in the working
     * directory if it is missing. An error is reported if creation fails, and another if the file
     * is not both readable and writable, so a failed creation reports two errors. The name is
     * returned in every case; with an empty run name it returns an empty name without touching the
     * disk.
     */
    @Override
    public String ensureLogFile() {
        if (this.logFileName == null) {
            this.logFileName = "";
        }

        if (this.logFileName.length() == 0) {
            if (this.name.length() == 0) {
                return this.logFileName;
            }

            this.logFileName = FileUtil.buildSafeFileName(this.name, ".log");
        }

        String path = FileUtil.joinPath(DataUtil.getWorkingDir(), this.logFileName);
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Object[] args = new Object[]{this.logFileName};
                ErrorProcessor.notifyError(12276, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        if (!file.canWrite() || !file.canRead()) {
            Object[] args = new Object[]{this.logFileName};
            ErrorProcessor.notifyError(12275, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return this.logFileName;
    }

    /** The DSS file the run writes its results to: the same as getDssFileName. */
    public String getOutputFile() {
        return getDssFileName();
    }

    public void setOutputFile(String fileName) {
        setDssFileName(fileName);
    }

    @Override
    public String getDssFileName() {
        return this.dssFileName;
    }

    /**
     * Read under nameLock, so the value is never taken while another thread is in the middle of a
     * setter.
     */
    @Override
    public String getBasinName() {
        this.nameLock.lock();

        String value;
        try {
            value = this.basinName;
        } finally {
            this.nameLock.unlock();
        }

        return value;
    }

    public void setMetName(String name, boolean updateUnmodified) {
        setMeteorologyName(name, updateUnmodified);
    }

    /**
     * The computes of this run in progress.
     */
    public synchronized int getComputeCount() {
        return computeCount;
    }

    /**
     * Counts every start whatever is passed in; the count stays right only if each start is
     * matched by one computeFinished call.
     */
    public synchronized void computeStarting(RunLink compute) {
        computeCount++;
    }

    /**
     * Decrements whether the compute succeeded or not.
     */
    public synchronized void computeFinished(RunLink compute, boolean success) {
        computeCount--;
    }

    /**
     * Computes the run through the project's run manager (every element, as after a change).
     * Returns 0 when the compute finished, -1 otherwise.
     */
    public int compute() {
        return ProjectDataRegistry.getProject().getRunManager().computeRunUnspecified(getName(), true) ? 0 : -1;
    }

    public HecTime getLastComputeTime() {
        return getLastExecution();
    }

    @Override
    public String getMeteorologyName() {
        this.nameLock.lock();

        String value;
        try {
            value = this.meteorologyName;
        } finally {
            this.nameLock.unlock();
        }

        return value;
    }

    @Override
    public void setBasin(String basinName) {
        this.setBasinName(basinName, false);
    }

    /** The run's control specifications, opened from the project. */
    public Control getControlSpec() {
        return ProjectDataRegistry.getProject().openControl(this.getControlName());
    }

    public String getControlName() {
        this.nameLock.lock();

        String value;
        try {
            value = this.controlName;
        } finally {
            this.nameLock.unlock();
        }

        return value;
    }

    @Override
    public SaveStateRatioSettings getParameters() {
        return this.parameters;
    }

    /**
     * The interface's flow-ratio getters all read the settings object: getControlSettings returns
     * the ratio type, getGridSettings the ratio, isComplete the subbasin flag and isValid the
     * sources flag.
     */
    @Override
    public RatioType getControlSettings() {
        return this.getParameters().getRatioType();
    }

    @Override
    public ParameterValue getGridSettings() {
        return this.getParameters().getRatio();
    }

    @Override
    public boolean isComplete() {
        return this.getParameters().getUseFlowRatioForSubbasins();
    }

    @Override
    public boolean isValid() {
        return this.getParameters().getUseFlowRatioForSources();
    }

    /**
     * These getters read the settings object too: getModelName, getOutputName, getStartTime and
     * getSaveTiming return the save-state name, description, time and type. getComputeName returns
     * the start-state name, isRunnable returns shouldSaveState and isDisabled returns
     * hasStartState.
     */
    @Override
    public String getModelName() {
        return this.getParameters().getSaveStateName();
    }

    @Override
    public String getOutputName() {
        return this.getParameters().getSaveStateDescription();
    }

    @Override
    public HecTime getStartTime() {
        return this.getParameters().getSaveStateTime();
    }

    @Override
    public SaveTiming getSaveTiming() {
        return this.getParameters().getSaveStateType();
    }

    @Override
    public String getComputeName() {
        return this.getParameters().getStartStateName();
    }

    @Override
    public boolean isRunnable() {
        return this.getParameters().shouldSaveState();
    }

    @Override
    public boolean isDisabled() {
        return this.getParameters().hasStartState();
    }

    /**
     * Copies the run's records into another DSS file, then renames the copies there to the new F
     * part; the run's own records are left as they are. It returns -2 if the run's file fails to
     * open, -3 if no record carries the run's F part, and -4 if the target fails to open. It
     * returns -5 if fewer than one record was copied, and otherwise the status from renameRecords.
     */
    public int renameFPart(String targetFile, String newFPart) {
        HecDSSUtilities manager = new HecDSSUtilities();
        if (manager.setDSSFileName(this.getDssFileName(), true) != 0) {
            manager.close();
            return -2;
        } else {
            DSSPathname pathname = new DSSPathname();
            pathname.setAPart("*");
            pathname.setBPart("*");
            pathname.setCPart("*");
            pathname.setDPart("*");
            pathname.setEPart("*");
            pathname.setFPart(this.getRecordPathname());
            List records = List.of(manager.getCatalog(false, pathname.toString()));
            if (records.isEmpty()) {
                manager.close();
                return -3;
            } else {
                HecDSSUtilities utilities = new HecDSSUtilities();
                if (utilities.setDSSFileName(targetFile, false) == 0) {
                    if (manager.copyRecordsInto(targetFile, new Vector(records)) < 1) {
                        manager.close();
                        utilities.close();
                        return -5;
                    } else {
                        Vector renamed = new Vector();
                        Iterator iterator = records.iterator();

                        while(iterator.hasNext()) {
                            String record = (String)iterator.next();
                            DSSPathname recordPath = new DSSPathname(record);
                            recordPath.setFPart(newFPart);
                            renamed.add(recordPath.getPathname());
                        }

                        int result = utilities.renameRecords(new Vector(records), renamed);
                        manager.close();
                        utilities.close();
                        return result;
                    }
                } else {
                    utilities.close();
                    manager.close();
                    return -4;
                }
            }
        }
    }

    /**
     * Removes the element under the old name from the state store and saves the store only if the
     * removal left it dirty.
     */
    public void updateLog(String oldName, String newName) {
        ElementStateStore store = this.getStateStore();
        store.removeElement(oldName);
        if (store.isDirty()) {
            store.save();
        }

    }

    /**
     * Finds every record in the run's DSS file with the run's F part, keeps only the grid records
     * and renames their B part in the same file. It returns -2 if the file fails to open, -3 if
     * the catalog is empty, -4 if the second handle fails, and otherwise the rename status. If
     * none of the records is a grid, the rename runs on an empty list.
     */
    public int renameGridRecords(String newBPart) {
        String dssFile = this.getDssFileName();
        HecDataManager manager = new HecDataManager();
        int status = manager.setDSSFileName(dssFile, true);
        if (status != 0) {
            manager.close();
            return -2;
        } else {
            DSSPathname pathname = new DSSPathname();
            pathname.setAPart("*");
            pathname.setBPart("*");
            pathname.setCPart("*");
            pathname.setDPart("*");
            pathname.setEPart("*");
            pathname.setFPart(this.getRecordPathname());
            String[] catalog = manager.getCatalog(false, pathname.toString());
            if (catalog.length < 1) {
                manager.close();
                return -3;
            } else {
                Vector gridRecords = new Vector();
                for (String record : catalog) {
                    if (manager.isGridRecord(record)) {
                        gridRecords.add(record);
                    }
                }

                HecDSSUtilities utilities = new HecDSSUtilities();
                if (utilities.setDSSFileName(dssFile, true) == 0) {
                    Vector renamed = new Vector();
                    Iterator iterator = gridRecords.iterator();

                    while(iterator.hasNext()) {
                        String record = (String)iterator.next();
                        DSSPathname recordPath = new DSSPathname(record);
                        recordPath.setBPart(newBPart);
                        renamed.add(recordPath.getPathname());
                    }

                    status = utilities.renameRecords(gridRecords, renamed);
                    manager.close();
                    utilities.close();
                    return status;
                } else {
                    utilities.close();
                    manager.close();
                    return -4;
                }
            }
        }
    }

    /** Reads the run's record from the run file. */
    public void load(List<ParsedLine> lines, String separator) {
        readProperties(lines, separator);
    }

    /** Writes the run's record to the run file. */
    public void write(PrintWriter output) {
        printTimes(output);
    }

    public String getLogFile() {
        return getLogFileName();
    }

    public HecTime getLastModifiedTime() {
        return getLastModified();
    }

    /**
     * The inherited time entries are read first and the settings object's entries next; then each
     * line not yet used, with a non-empty key, is matched here by key ignoring case and marked
     * used. The run is disabled while the lines are applied and enabled again before its DSS file
     * is checked.
     */
    public void readProperties(List<ParsedLine> lines, String separator) {
        this.setEnabled(false);
        super.readTimeProperties(lines);
        this.getParameters().readProperties(lines, separator);
        int count = lines.size();

        for(int index = 0; index < count; ++index) {
            ParsedLine line = lines.get(index);
            if (!line.used && line.key != null && line.key.length() >= 1) {
                if (line.key.compareToIgnoreCase("Description") == 0) {
                    this.setDescription(line.value);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("DefaultDescription") == 0) {
                    // Only rebuilds the text, and only while the generated-description flag is
                    // set. If a non-empty Description line came first, the flag is already cleared
                    // and "Yes" has no effect.
                    if (line.value.compareToIgnoreCase("Yes") == 0) {
                        this.updateDescription();
                    }

                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Logfile") == 0) {
                    this.setLogFileName(line.value);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("DssFile") == 0) {
                    String projectDss = "";

                    try {
                        projectDss = ProjectDataRegistry.getProject().projectDSSFileName();
                    } catch (NullPointerException e) {
                    }

                    if (FileUtil.getFileName(projectDss).toLowerCase().compareTo(line.value.toLowerCase()) == 0) {
                        this.setDssFileName(projectDss);
                    } else {
                        String projectDir = "";

                        try {
                            projectDir = ProjectDataRegistry.getProject().projectDirectory();
                        } catch (NullPointerException e) {
                        }

                        this.setDssFileName(FileUtil.joinPath(projectDir, FileUtil.normalizeSeparators(line.value, separator)));
                    }

                    line.used = true;
                } else if (line.key.compareToIgnoreCase("IsSaveSpatialResults") == 0) {
                    // Any value other than "Yes", ignoring case, turns saving off.
                    if (line.value.compareToIgnoreCase("Yes") == 0) {
                        this.saveSpatialResults = true;
                        line.used = true;
                    } else {
                        this.saveSpatialResults = false;
                        line.used = true;
                    }
                } else if (line.key.compareToIgnoreCase("SpatialResultsWriteInterval") == 0) {
                    // A value that is not a whole number throws NumberFormatException and ends the
                    // read.
                    this.spatialWriteInterval = Integer.parseInt(line.value);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Basin") == 0) {
                    // Read names pass updateUnmodified false, so each one is taken as it is
                    // written.
                    this.setBasinName(line.value, false);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Precip") == 0) {
                    this.setMeteorologyName(line.value, false);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Control") == 0) {
                    this.setControlName(line.value, false);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("DataVariantName")) {
                    this.setDataVariantName(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("SpatialVariableType")) {
                    // The whole line list goes to the data store, which picks out its own lines.
                    this.getDataStore().loadItems(lines);
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("PrecipLastExecutionDate") == 0) {
                    // These keys are consumed and not used, so applyProperties does not see them.
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("PrecipLastExecutionTime") == 0) {
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("BasinLastExecutionDate") == 0) {
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("BasinLastExecutionTime") == 0) {
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("Time-SeriesOutput") == 0) {
                    this.setOutputType(OutputControlMode.fromInternalName(line.value));
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("End") == 0) {
                    line.used = true;
                }
            }
        }

        this.applyProperties(lines);
        // A file without a log entry still gets a log file named after the run.
        if (this.getLogFileName() == null || this.getLogFileName().length() < 1) {
            this.ensureLogFile();
        }

        this.setEnabled(true);
        this.validateDssFile(this.getDssFileName());
        // Without this run's element results file on disk, the last execution is cleared so that
        // the run does not count as computed.
        File storeFile = new File(BasinElementStore.buildFileName(this.getName(), true));
        if (!storeFile.exists()) {
            this.clearLastExecution();
        }

    }

    /**
     * Writes the entries readProperties reads, indented under "Run: name", in this order: the
     * description, files and spatial options, the inherited times, the model names, the settings,
     * the variant and output mode, then the data store and output writer entries. It ends with
     * "End:" and a blank line. Only one of "Default Description" and "Description" is written, and
     * the DSS path is written relative to the working directory.
     */
    @Override
    public void printTimes(PrintWriter output) {
        output.println("Run: " + this.name);
        if (this.defaultDescription) {
            output.println("     Default Description: Yes");
        } else if (this.description.length() > 0) {
            output.println("     Description: " + this.description);
        }

        if (this.logFileName.length() > 0) {
            output.println("     Log File: " + this.logFileName);
        }

        if (this.dssFileName.length() > 0) {
            output.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.dssFileName));
        }

        if (this.saveSpatialResults) {
            output.println("     Is Save Spatial Results: Yes");
        } else {
            output.println("     Is Save Spatial Results: No");
        }

        // The interval is written only when saving is on, so a file that was written with saving
        // off and read back leaves the field at its earlier value.
        if (this.saveSpatialResults) {
            output.println("     Spatial Results Write Interval: " + this.spatialWriteInterval);
        }

        super.printTimes(output);
        if (this.basinName.length() > 0) {
            output.println("     Basin: " + this.basinName);
        }

        if (this.meteorologyName.length() > 0) {
            output.println("     Precip: " + this.meteorologyName);
        }

        if (this.controlName.length() > 0) {
            output.println("     Control: " + this.controlName);
        }

        this.getParameters().writeSettings(output);
        if (this.getDataVariantName().length() > 0) {
            output.println("     Data Variant Name: " + this.getDataVariantName());
        }

        output.println("     Time-Series Output: " + this.getOutputType().toString());
        this.getDataStore().write(output);
        this.getOutputWriter().writeResults(output);
        output.println("End:");
        output.println();
    }

    /**
     * Returns null, not an empty list, when the run has no log file name.
     */
    public List<String> getLogLines() {
        List lines = null;
        if (this.logFileName != null && this.logFileName.length() > 0) {
            lines = FileUtil.readLines(DataUtil.getWorkingDir(), this.logFileName);
        }

        return lines;
    }

    /**
     * The check runs under the inherited lock. A false result from the base check returns at once.
     * Otherwise the run is current only if its control opens, both the last run time and the
     * control's modified time are defined, and the control was modified no later than the last
     * run. For example, a control modified at 10:00 after a run at 09:00 makes the run out of
     * date, and a control that cannot be opened does too.
     */
    @Override
    public boolean isUpToDate() {
        int flags = 0;
        this.lock.lock();

        boolean upToDate;
        try {
            boolean current = super.isUpToDate();
            if (!current) {
                return current;
            }

            // Also out of date when the control was modified after the last run.
            current = false;
            Control control = null;
            control = ProjectDataRegistry.getProject().openControl(this.getControlName());
            if (control != null) {
                HecTime lastRun = this.getLastRunTime();
                HecTime lastModified = control.getLastModifiedTime();
                if (lastRun != null && lastRun.isDefined() && lastModified != null && lastModified.isDefined() && lastModified.lessThanEqualTo(lastRun)) {
                    current = true;
                }

                return current;
            }

            upToDate = current;
        } finally {
            this.lock.unlock();
        }

        return upToDate;
    }

    /**
     * Builds a new variant on each call from the data variant name, the run's F part and the last
     * run time.
     */
    @Override
    public SimulationVariant toRunConfig() {
        SimulationVariant variant = new SimulationVariant();
        variant.setDataVariantName(this.getDataVariantName());
        variant.setOutputFPart(this.getRecordPathname());
        variant.setExecutionTime(this.getLastRunTime());
        return variant;
    }

    /**
     * The DSS F part that marks this run's records, for example "RUN:Storm" for a run named
     * "Storm" that contains no characters to replace.
     */
    @Override
    public String getRecordPathname() {
        return "RUN:" + FileUtil.replaceUnsafeChars(this.getName());
    }

    public int deleteRunRecords() {
        return this.deleteRecordsWithFPart(this.getRecordPathname());
    }

    /**
     * Deletes the run's records and its own files: its DSS and message (.out) files when they are
     * the ones named for the run (not a file chosen for its output, which may hold other data),
     * its results store and its spatial results.
     */
    public void deleteFiles() {
        this.deleteRunRecords();
        // The comparison with the default path ignores case, and the file is closed through
        // HecDSSFileAccess before it is deleted.
        if (this.getDssFileName().equalsIgnoreCase(FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(),
                FileUtil.buildSafeFileName(this.getName(), ".dss")))) {
            HecDSSFileAccess.close(this.getDssFileName(), false);
            new File(this.getDssFileName()).delete();
            new File(FileUtil.stripExtension(this.getDssFileName()) + ".out").delete();
        }
        new File(BasinElementStore.buildFileName(this.getName(), true)).delete();
        new DataSet(this, null).deleteFile();
    }

    /**
     * Catalogs the records with the given F part, keeps those whose recordType is 100 and deletes
     * them. It clears the last execution even when nothing was deleted, and returns the result of
     * the delete call.
     */
    private int deleteRecordsWithFPart(String FPart) {
        HecDataManager manager = new HecDataManager(this.getDssFileName());
        DSSPathname pathname = new DSSPathname();
        pathname.setAPart("*");
        pathname.setBPart("*");
        pathname.setCPart("*");
        pathname.setDPart("*");
        pathname.setEPart("*");
        pathname.setFPart(FPart);
        String[] catalog = manager.getCatalog(false, pathname.toString());
        List records = new ArrayList();
        for (String record : catalog) {
            if (manager.recordType(record) == 100) {
                records.add(record);
            }
        }

        HecDSSUtilities utilities = new HecDSSUtilities();
        utilities.setDSSFileName(manager.DSSFileName());
        int deleted = utilities.delete(new Vector(records));
        utilities.done();
        manager.done();
        this.clearLastExecution();
        return deleted;
    }

    /**
     * Passes the run's name itself as the F part, not the "RUN:" form from getRecordPathname.
     */
    public void deleteRecordsByName() {
        this.deleteRecordsWithFPart(this.name);
    }

    /**
     * Builds text such as "Basin: B1 , Meteorology: M1 , Control: C1" from the current names. No
     * notice is sent when the text is unchanged, and nothing happens once the description has been
     * set by hand.
     */
    private void updateDescription() {
        if (this.defaultDescription) {
            StringBuilder builder = new StringBuilder();
            builder.append("Basin: ");
            builder.append(this.basinName);
            builder.append(" , ");
            builder.append("Meteorology: ");
            builder.append(this.meteorologyName);
            builder.append(" , ");
            builder.append("Control: ");
            builder.append(this.controlName);
            if (this.description.compareTo(builder.toString()) == 0) {
                return;
            }

            this.description = builder.toString();
            this.notifyNameChanged(this.description);
        }

    }

    /**
     * Keeps only the listeners that are RunListener instances, in their original order.
     */
    private List<RunListener> getRunListeners() {
        List listeners = this.getListeners();
        List runListeners = new ArrayList();
        for (ComputeListener listener : (List<ComputeListener>) listeners) {
            if (listener instanceof RunListener) {
                runListeners.add((RunListener) listener);
            }
        }

        return runListeners;
    }

    /**
     * Notifies only when updateLastModified reports a change. Listeners that are not RunListener
     * make the cast throw, and the caught exception skips them while the loop goes on;
     * notifyLogChanged, notifyMetChanged and notifyControlChanged below work the same way.
     */
    private void notifyDssChanged(String dssFileName) {
        if (this.updateLastModified((HecTime)null)) {
            Iterator iterator = this.getListeners().iterator();

            while(iterator.hasNext()) {
                try {
                    ((RunListener)iterator.next()).onDssChanged(dssFileName);
                } catch (ClassCastException e) {
                }
            }
        }

    }

    private void notifyLogChanged(String logFileName) {
        if (this.updateLastModified((HecTime)null)) {
            Iterator iterator = this.getListeners().iterator();

            while(iterator.hasNext()) {
                try {
                    ((RunListener)iterator.next()).onLogChanged(logFileName);
                } catch (ClassCastException e) {
                }
            }
        }

    }

    private void notifyMetChanged(String meteorologyName) {
        if (this.updateLastModified((HecTime)null)) {
            Iterator iterator = this.getListeners().iterator();

            while(iterator.hasNext()) {
                try {
                    ((RunListener)iterator.next()).onMetChanged(meteorologyName);
                } catch (ClassCastException e) {
                }
            }
        }

    }

    private void notifyControlChanged(String controlName) {
        if (this.updateLastModified((HecTime)null)) {
            Iterator iterator = this.getListeners().iterator();

            while(iterator.hasNext()) {
                try {
                    ((RunListener)iterator.next()).onControlChanged(controlName);
                } catch (ClassCastException e) {
                }
            }
        }

    }

    /**
     * Skips listeners that are not RunListener through getRunListeners instead of a caught cast.
     */
    private void notifyOutputChanged(OutputControlMode outputType) {
        if (this.updateLastModified((HecTime)null)) {
            for (RunListener listener : this.getRunListeners()) {
                listener.onOutputChanged(outputType);
            }
        }

    }

    /**
     * These handlers only update the last-modified time; they send no notice.
     */
    final void onBasinChanged(String name) {
        this.updateLastModified((HecTime)null);
    }

    final void onMetChanged(String name) {
        this.updateLastModified((HecTime)null);
    }

    final void onControlChanged(String name) {
        this.updateLastModified((HecTime)null);
    }

    private void setLastModified(HecTime modified) {
        this.updateLastModified((HecTime)null);
    }

    private void onOptionsChanged(RatioType options) {
        this.updateLastModified((HecTime)null);
    }

    private void onGridChanged(ParameterValue grid) {
        this.updateLastModified((HecTime)null);
    }

    private void onFlagsChanged(boolean runs, boolean skip) {
        this.updateLastModified((HecTime)null);
    }

    /**
     * Builds a new window from the control on each call, or an empty window in the project's time
     * zone when the control cannot be opened.
     */
    @Override
    public TimeWindow getTimeSettings() {
        TimeWindow timeWindow = null;
        Control control = ProjectDataRegistry.getProject().openControl(this.getControlName());
        if (control != null) {
            timeWindow = control.createTimeWindow();
        } else {
            TimeZone zone = ProjectDataRegistry.getProject().projectTimeZone();
            timeWindow = new TimeWindow(zone);
        }

        return timeWindow;
    }

    @Override
    public String getDataVariantName() {
        return this.dataVariantName;
    }

    public void setDataVariantName(String dataVariantName) {
        this.dataVariantName = dataVariantName;
    }

    /**
     * Made on first use with the argument 1 and kept until close.
     */
    public synchronized AnalysisRunner getComputeCache() {
        if (this.computeCache == null) {
            this.computeCache = new AnalysisRunner(1);
        }

        return this.computeCache;
    }

    /**
     * After the base clear, this closes the element store and deletes the spatial results file
     * under resultsLock, so the next getStateStore call starts a fresh store.
     */
    @Override
    public void clearLastExecution() {
        super.clearLastExecution();
        this.resultsLock.lock();

        try {
            if (this.logWriter != null) {
                this.logWriter.close();
                this.logWriter = null;
            }

            if (this.spatialResults != null) {
                this.spatialResults.deleteFile();
                this.spatialResults = null;
            }
        } finally {
            this.resultsLock.unlock();
        }

    }

    @Override
    public boolean isSaveSpatialResults() {
        return this.saveSpatialResults;
    }

    /**
     * Stores the flag without an equality check and then calls notifyCurrentTime.
     */
    public void setSaveSpatialResults(boolean saveSpatialResults) {
        this.saveSpatialResults = saveSpatialResults;
        this.notifyCurrentTime();
    }

    /** The store of the run's element results. */
    public ElementStateStore getResults() {
        return getStateStore();
    }

    /**
     * Made on first use under resultsLock, so concurrent callers share one store.
     */
    @Override
    public ElementStateStore getStateStore() {
        this.resultsLock.lock();

        ElementStateStore store;
        try {
            if (this.logWriter == null) {
                this.logWriter = new BasinElementStore(this);
            }

            store = this.logWriter;
        } finally {
            this.resultsLock.unlock();
        }

        return store;
    }

    /**
     * Always makes a new DataSet and replaces the one held, without deleting the old one's file.
     */
    @Override
    public DataSet createSpatialResults(Project2 project) {
        this.resultsLock.lock();

        DataSet results;
        try {
            this.spatialResults = new DataSet(this, project);
            results = this.spatialResults;
        } finally {
            this.resultsLock.unlock();
        }

        return results;
    }

    /**
     * resultsLock is reentrant, so the nested createSpatialResults call on the same thread locks
     * it again without blocking.
     */
    @Override
    public DataSet getOrCreateSpatialResults(Project2 project) {
        this.resultsLock.lock();

        DataSet results;
        try {
            if (this.spatialResults == null) {
                this.spatialResults = this.createSpatialResults(project);
            }

            results = this.spatialResults;
        } finally {
            this.resultsLock.unlock();
        }

        return results;
    }

    public void setSpatialWriteInterval(int spatialWriteInterval) {
        this.spatialWriteInterval = spatialWriteInterval;
    }

    @Override
    public int getSpatialWriteInterval() {
        return this.spatialWriteInterval;
    }

    @Override
    public DataSet getSpatialResults() {
        this.resultsLock.lock();

        DataSet results;
        try {
            results = this.spatialResults;
        } finally {
            this.resultsLock.unlock();
        }

        return results;
    }

    @Override
    public OutputControlMode getOutputType() {
        return this.outputType;
    }

    /**
     * The writer's selection is updated before the listeners are told, so listeners see the new
     * mode in effect.
     */
    public void setOutputType(OutputControlMode outputType) {
        if (!this.outputType.equals(outputType)) {
            this.outputType = outputType;
            this.getOutputWriter().setSelection(this.outputType);
            this.notifyOutputChanged(this.outputType);
        }
    }

    /**
     * Any object that is not a RunProject makes the cast throw ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        return this.compareByName((RunProject)obj);
    }

    /**
     * The methods from here to the end are second names that forward to the accessors above or to
     * the settings object, so they have the same locking, notices and side effects as those
     * methods.
     */
    public OutputControlMode getOutputControlMode() { return getOutputType(); }

    public void setOutputControlMode(OutputControlMode mode) { setOutputType(mode); }

    public String getMetModelName() { return getMeteorologyName(); }

    public String getBasinModelName() { return getBasinName(); }

    public void setBasinModelName(String name, boolean updateUnmodified) { setBasinName(name, updateUnmodified); }

    public void setBasinModel(String name, boolean updateUnmodified) { setBasinName(name, updateUnmodified); }

    public void setMetModelName(String name, boolean updateUnmodified) { setMetName(name, updateUnmodified); }

    public void setMetModel(String name, boolean updateUnmodified) { setMetName(name, updateUnmodified); }

    public void setControl(String name, boolean updateUnmodified) { setControlName(name, updateUnmodified); }

    public boolean isSpatialResults() { return isSaveSpatialResults(); }

    public void setSpatialResults(boolean save) { setSaveSpatialResults(save); }

    public int getGridInterval() { return getSpatialWriteInterval(); }

    public void setGridInterval(int interval) { setSpatialWriteInterval(interval); }

    public void setComputeVariant(String name) { setDataVariantName(name); }

    public RatioType getRatioType() { return getControlSettings(); }

    public void setRatioType(RatioType type) { setOptions(type); }

    public hms.ParameterValue getRatioValue() { return getParameters().getRatio(); }

    public int setRatioValue(String ratio) { return getParameters().setRatio(ratio); }

    public boolean isApplyToSubbasins() { return getParameters().getUseFlowRatioForSubbasins(); }

    public void setApplyToSubbasins(boolean flag) { getParameters().setUseFlowRatioForSubbasins(flag); }

    public boolean isApplyToSources() { return getParameters().getUseFlowRatioForSources(); }

    public void setApplyToSources(boolean flag) { getParameters().setUseFlowRatioForSources(flag); }

    public HecTime getComputeTime() { return getLastComputeTime(); }
}
