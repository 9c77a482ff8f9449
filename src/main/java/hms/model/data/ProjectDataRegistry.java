/*
 * Holds the state of one open project in static fields, shared by the whole program. The fields
 * cover the gage, grid and paired-data stores, the element-variant lookup, the basin and terrain
 * stores, result caches built on first use, and the user's current choices: compute specification,
 * basin record, met record, basin and run names, selected items and mapping. The usual order is
 * initialize, then setGlobalData or initStores to build the stores, then saveAll to write them,
 * then releaseForProject and clearProject to close and drop everything. The selection setters
 * share one ReentrantLock and return early on an unchanged value. They also reset related choices;
 * for example, a new basin record clears the selected items, the run name and the mapping. After
 * unlocking, they notify DataChangeListeners from a copy of the listener list. collectDssFiles and
 * findMissingFiles scan the project's files on disk for the DSS files they reference.
 */
package hms.model.data;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.MathUtil;
import hms.geo.TaskManager;
import hms.cache.FrequencyStatusManager;
import hms.cache.DepthAreaResultManager;
import hms.cache.ForecastRunManager;
import hms.cache.OptimizationStatusManager;
import hms.cache.ProjectStatusCache;
import hms.cache.SimulationStatusManager;
import hms.cache.EnsembleAnalysisCatalog;
import hms.model.Project;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinHandlerParent;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinParent;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.discretization.Discretization;
import hms.model.blend.ForecastFileFilter;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.GridManagerParser;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageFileWriter;
import hms.model.met.MetProxy;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Every member is static, so the protected constructor only allows subclassing; an instance
 * carries no state of its own.
 */
public class ProjectDataRegistry {

    private static final Logger logger = Logger.getLogger(ProjectDataRegistry.class.getName());

    /**
     * Written only by setSettings and read only by getSettings; no other member here uses it.
     */
    private static ProgramSettings settings = null;
    /**
     * The project that every store and result cache is built for. initialize replaces it and
     * clearProject sets it back to null.
     */
    private static Project project = null;

    /**
     * These four stores are built by initStores only while they are null, and are released and
     * nulled by releaseStores.
     */
    private static DataSource2 gageData = null;
    private static DataSetCollection gridData = null;
    private static PairedDataContainer2 pairedDataContainer = null;
    private static DataVariantManager elementLookup = null;

    /**
     * Built by initialize rather than initStores, but released by releaseStores along with the
     * other stores.
     */
    private static BasinParent basinStore = null;
    private static TaskManager taskManager = null;
    /**
     * Map from a caller-chosen key to its own map of Discretization objects. It is not guarded by
     * the lock, and only clearParameters empties it; clearProject leaves it as it is.
     */
    private static final Map<String, Map<String, Discretization>> parameterCache = new HashMap<>();

    /**
     * Each result cache is built on first use by its getter and closed and nulled by
     * releaseForProject.
     */
    private static ProjectStatusCache runResults = null;
    private static OptimizationStatusManager optimizationResults = null;
    private static DepthAreaResultManager depthAreaResults = null;
    private static ForecastRunManager forecastResults = null;
    private static SimulationStatusManager monteCarloResults = null;
    private static FrequencyStatusManager frequencyResults = null;
    private static EnsembleAnalysisCatalog ensembleCatalog = null;

    /**
     * The current selection state. Every access goes through the lock.
     */
    private static ComputeSpecification computeSpec = null;
    private static BasinModel3 currentBasin = null;
    private static MetProxy currentMet;
    /**
     * Never null: setBasinName stores an empty string in place of null, and the same holds for
     * currentRunName.
     */
    private static String currentBasinName = "";
    private static String currentRunName = "";

    /**
     * A final set that is changed in place. The readers hand out copies, arrays or counts, never
     * the set itself.
     */
    private static final Set<Basin> selectedItems = new HashSet<>();
    private static MathUtil currentSelection = null;
    private static ElementGroup currentMapping = null;

    /**
     * Must be reentrant, because each setter calls other setters and getters while already holding
     * it.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Guarded by its own monitor rather than by the lock. Notifications loop over a copy, so a
     * listener may add or remove listeners during a callback.
     */
    private static final List<DataChangeListener> listeners = new ArrayList<>(10);

    /**
     * Only setLoaded and isLoaded touch this flag.
     */
    private static boolean loaded = false;

    protected ProjectDataRegistry() {
    }

    public static void setLoaded(boolean value) {
        loaded = value;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * The process id of the running JVM, taken from ProcessHandle.
     */
    public static long currentProcessId() {
        return ProcessHandle.current().pid();
    }

    public static ProgramSettings getSettings() {
        return settings;
    }

    /**
     * Returns the same field as getProject.
     */
    public static Project currentProject() {
        return project;
    }

    /**
     * The next two getters return this same gage store under other names. Like the grid and
     * paired-data getters below, all of them return null before initStores has run or after
     * releaseStores.
     */
    public static DataSource2 getGageManager() {
        return gageData;
    }

    public static DataSource2 getSeriesSource() {
        return gageData;
    }

    public static DataSource2 getTimeSeriesData() {
        return gageData;
    }

    /**
     * getGridCollection, getDataManager and getGridData return this same field.
     */
    public static DataSetCollection getGridManager() {
        return gridData;
    }

    public static DataSetCollection getGridCollection() {
        return gridData;
    }

    public static DataSetCollection getDataManager() {
        return gridData;
    }

    /**
     * getPairedContainer, getPairedData and getPairedDataContainer return this same field.
     */
    public static PairedDataContainer2 getPairedDataManager() {
        return pairedDataContainer;
    }

    public static PairedDataContainer2 getPairedContainer() {
        return pairedDataContainer;
    }

    public static PairedDataContainer2 getPairedData() {
        return pairedDataContainer;
    }

    public static Project getProject() {
        return project;
    }

    public static DataSource2 getGageData() {
        return gageData;
    }

    public static DataSetCollection getGridData() {
        return gridData;
    }

    public static PairedDataContainer2 getPairedDataContainer() {
        return pairedDataContainer;
    }

    public static DataVariantManager getElementLookup() {
        return elementLookup;
    }

    /**
     * Calls getOrCreateVariant on the lookup. It throws NullPointerException if initStores has not
     * built the lookup.
     */
    public static DataVariant findElement(String name) {
        return getElementLookup().getOrCreateVariant(name);
    }

    /**
     * Differs from findElement only in calling findVariant instead of getOrCreateVariant; the same
     * lookup must exist.
     */
    public static DataVariant findElementByKey(String name) {
        final DataVariantManager lookup = getElementLookup();
        return lookup.findVariant(name);
    }

    public static BasinParent getBasinStore() {
        return basinStore;
    }

    public static TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Built once, with whatever project is current at the first call, even a null one. A later
     * change of project does not rebuild it; that happens only after releaseForProject sets the
     * field back to null.
     */
    public static ProjectStatusCache getRunResults() {
        if (runResults == null) {
            runResults = new ProjectStatusCache(project);
        }
        return runResults;
    }

    /**
     * Like the other result getters, this creates the manager on first use and returns the same
     * instance until releaseForProject clears it.
     */
    public static OptimizationStatusManager getOptimizationResults() {
        if (optimizationResults == null) {
            optimizationResults = new OptimizationStatusManager(project);
        }
        return optimizationResults;
    }

    public static DepthAreaResultManager getDepthAreaResults() {
        if (depthAreaResults == null) {
            depthAreaResults = new DepthAreaResultManager(project);
        }
        return depthAreaResults;
    }

    public static ForecastRunManager getForecastResults() {
        if (forecastResults == null) {
            forecastResults = new ForecastRunManager(project);
        }
        return forecastResults;
    }

    public static SimulationStatusManager getMonteCarloResults() {
        if (monteCarloResults == null) {
            monteCarloResults = new SimulationStatusManager(project);
        }
        return monteCarloResults;
    }

    public static FrequencyStatusManager getFrequencyResults() {
        if (frequencyResults == null) {
            frequencyResults = new FrequencyStatusManager(project);
        }
        return frequencyResults;
    }

    // The result caches under the names the results windows use.

    public static ProjectStatusCache getRunManager() {
        return getRunResults();
    }

    /**
     * getTrialManager, getTrialResults and getTrialStore all return the single optimization cache.
     */
    public static OptimizationStatusManager getTrialManager() {
        return getOptimizationResults();
    }

    public static OptimizationStatusManager getTrialResults() {
        return getOptimizationResults();
    }

    public static OptimizationStatusManager getTrialStore() {
        return getOptimizationResults();
    }

    public static ForecastRunManager getForecastManager() {
        return getForecastResults();
    }

    /**
     * Returns the forecast cache, not the one from getMonteCarloResults.
     */
    public static ForecastRunManager getSimulationCache() {
        return getForecastResults();
    }

    public static DepthAreaResultManager getDepthAreaManager() {
        return getDepthAreaResults();
    }

    public static FrequencyStatusManager getFrequencyManager() {
        return getFrequencyResults();
    }

    /**
     * Created on first use like the result caches above, and also closed by releaseForProject.
     */
    public static EnsembleAnalysisCatalog getEnsembleCatalog() {
        if (ensembleCatalog == null) {
            ensembleCatalog = new EnsembleAnalysisCatalog(project);
        }
        return ensembleCatalog;
    }

    /**
     * Returns null, not an empty list, when no paired-data container exists, so callers must check
     * for null.
     */
    public static List<PairedData> listElements(PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return pairedDataContainer.getDataOfType(dataType);
        }
        return null;
    }

    public static PairedData getElementFor(String name, PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return pairedDataContainer.findData(name, dataType);
        }
        return null;
    }

    public static DataObserver getTypedElement(String name, PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return pairedDataContainer.getPairedData(name, dataType);
        }
        return null;
    }

    /**
     * The cast throws ClassCastException if the entry stored under this name and type is another
     * PairedData subclass. A null from findData passes through the cast unchanged.
     */
    public static AnnualPatternData getAnnualPatternData(String name, PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return (AnnualPatternData) pairedDataContainer.findData(name, dataType);
        }
        return null;
    }

    public static TimeStepPatternData getTimeStepPatternData(String name, PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return (TimeStepPatternData) pairedDataContainer.findData(name, dataType);
        }
        return null;
    }

    public static DataRecord getDataRecord(String name, PairedDataType dataType) {
        if (pairedDataContainer != null) {
            return (DataRecord) pairedDataContainer.findData(name, dataType);
        }
        return null;
    }

    public static PairedData getAElement(String name, PairedDataType dataType) {
        return getElementFor(name, dataType);
    }

    /** The paired data of the given name and type, as the kind the caller holds (a pattern or a table). */
    @SuppressWarnings("unchecked")
    public static <T extends PairedData> T findPairedData(String name, PairedDataType dataType) {
        // The cast is unchecked and erased, so a wrong type surfaces as ClassCastException where
        // the caller assigns the result, not here.
        return (T) getElementFor(name, dataType);
    }

    /**
     * getPairedData, getAnnualPattern, findAnnualPattern, findPattern and getPattern all return
     * the same annual-pattern lookup.
     */
    public static AnnualPatternData getPairedData(String name, PairedDataType dataType) {
        return getAnnualPatternData(name, dataType);
    }

    public static AnnualPatternData getAnnualPattern(String name, PairedDataType dataType) {
        return getAnnualPatternData(name, dataType);
    }

    public static AnnualPatternData findAnnualPattern(String name, PairedDataType dataType) {
        return getAnnualPatternData(name, dataType);
    }

    public static DataObserver getObserver(String name, PairedDataType dataType) {
        return getTypedElement(name, dataType);
    }

    public static DataObserver findTable(String name, PairedDataType dataType) {
        return getTypedElement(name, dataType);
    }

    public static AnnualPatternData findPattern(String name, PairedDataType dataType) {
        return getAnnualPatternData(name, dataType);
    }

    public static AnnualPatternData getPattern(String name, PairedDataType dataType) {
        return getAnnualPatternData(name, dataType);
    }

    public static List<PairedData> getDataList(PairedDataType dataType) {
        return listElements(dataType);
    }

    /**
     * Looks the name up with getUnit in the basin store. Returns null when initialize has not
     * built that store.
     */
    public static BasinHandlerParent getBasin(String name) {
        if (basinStore != null) {
            return basinStore.getUnit(name);
        }
        return null;
    }

    /**
     * Returns the task manager's terrain of the given name, or null before initStores has built
     * the task manager.
     */
    public static MathUtil getSelection(String name) {
        if (taskManager != null) {
            return taskManager.getTerrain(name);
        }
        return null;
    }

    public static void setSettings(ProgramSettings programSettings) {
        settings = programSettings;
    }

    /**
     * The DSS paths from collectDssFiles that do not exist on disk, sorted and without duplicates.
     * For example, if the collected paths are /p/a.dss and /p/b.dss and only the first exists, the
     * result is {/p/b.dss}.
     */
    public static SortedSet<String> findMissingFiles(String projectName, String directoryPath) {
        return collectDssFiles(projectName, directoryPath).stream()
            .filter(f -> Files.notExists(Path.of(f)))
            .collect(Collectors.toCollection(TreeSet::new));
    }

    // Gathers the absolute paths of the DSS files referenced by the project's data files.
    public static Set<String> collectDssFiles(String projectName, String directoryPath) {
        // A set, so a DSS file referenced from several data files is listed once.
        final HashSet<String> dssFiles = new HashSet<>();
        // Looks for the project's paired-data file, named after the project with the .pdata
        // extension, in the given directory.
        String pdataPath = FileUtil.resolvePath(directoryPath, FileUtil.buildFileName(projectName, ".pdata"));
        File file = new File(pdataPath);
        // A missing or unreadable file is skipped without any message.
        if (file.exists() && file.canRead()) {
            // Read errors are swallowed; any paths already added from this file stay in the
            // result.
            try (FileReader fileIn = new FileReader(file)) {
                List<ParsedLine> lines = new ArrayList<>(25);
                BufferedReader reader = new BufferedReader(fileIn);
                // Each call returns how many lines it parsed into lines. The loop runs again until
                // a call returns zero or less.
                int numParsed = FileUtil.readParsedLines(reader, lines, false, false);
                if (numParsed > 0) {
                    do {
                        for (ParsedLine parsed : lines) {
                            // Keys are matched ignoring case. The break records at most one path
                            // from each group of lines read.
                            if ((parsed.key.compareToIgnoreCase("DssFile") == 0) || (parsed.key.compareToIgnoreCase("DssFileName") == 0)) {
                                // Relative values are resolved against the project directory and
                                // stored as absolute paths.
                                File dssFile = new File(FileUtil.resolvePath(directoryPath, parsed.value));
                                dssFiles.add(dssFile.getAbsolutePath());
                                break;
                            }
                        }
                    } while ((numParsed = FileUtil.readParsedLines(reader, lines, false, false)) > 0);
                }
                // try-with-resources closes fileIn on every exit; this call also closes the
                // buffered reader wrapped around it.
                reader.close();
            } catch (FileNotFoundException fnfe) {
            } catch (IOException ioe) {
            }
        }

        // The gage file is scanned the same way, but a FileName key also counts here.
        pdataPath = FileUtil.resolvePath(directoryPath, FileUtil.buildFileName(projectName, ".gage"));
        file = new File(pdataPath);
        if (file.exists() && file.canRead()) {
            try (FileReader fileIn = new FileReader(file)) {
                List<ParsedLine> lines = new ArrayList<>(25);
                BufferedReader reader = new BufferedReader(fileIn);
                int numParsed = FileUtil.readParsedLines(reader, lines, false, false);
                if (numParsed > 0) {
                    do {
                        for (ParsedLine parsed : lines) {
                            if (parsed.key.compareToIgnoreCase("DssFile") == 0 || parsed.key.compareToIgnoreCase("DssFileName") == 0 || parsed.key.compareToIgnoreCase("FileName") == 0) {
                                File dssFile = new File(FileUtil.resolvePath(directoryPath, parsed.value));
                                dssFiles.add(dssFile.getAbsolutePath());
                                break;
                            }
                        }
                    } while ((numParsed = FileUtil.readParsedLines(reader, lines, false, false)) > 0);
                }
                reader.close();
            } catch (FileNotFoundException fnfe) {
            } catch (IOException ioe) {
            }
        }

        // The grid file accepts the same three keys as the gage file.
        pdataPath = FileUtil.resolvePath(directoryPath, FileUtil.buildFileName(projectName, ".grid"));
        file = new File(pdataPath);
        if (file.exists() && file.canRead()) {
            try (FileReader fileIn = new FileReader(file)) {
                List<ParsedLine> lines = new ArrayList<>(25);
                BufferedReader reader = new BufferedReader(fileIn);
                int numParsed = FileUtil.readParsedLines(reader, lines, false, false);
                if (numParsed > 0) {
                    do {
                        for (ParsedLine parsed : lines) {
                            if ((parsed.key.compareToIgnoreCase("DssFile") == 0) || (parsed.key.compareToIgnoreCase("DssFileName") == 0) || parsed.key.compareToIgnoreCase("FileName") == 0) {
                                File dssFile = new File(FileUtil.resolvePath(directoryPath, parsed.value));
                                dssFiles.add(dssFile.getAbsolutePath());
                                break;
                            }
                        }
                    } while ((numParsed = FileUtil.readParsedLines(reader, lines, false, false)) > 0);
                }
                reader.close();
            } catch (FileNotFoundException fnfe) {
            } catch (IOException ioe) {
            }
        }

        // Every file the DataVariantFileFilter accepts in the datavar folder is scanned. Only
        // DSSFileName keys with a non-empty value count, and there is no break, so each matching
        // line is recorded.
        File datavar_dir = new File(FileUtil.resolvePath(directoryPath, "datavar"));
        if (datavar_dir.exists()) {
            for (File currFile : datavar_dir.listFiles(new DataVariantFileFilter())) {
                file = currFile;
                if (file.exists() && file.canRead()) {
                    try (FileReader fileIn = new FileReader(file)) {
                        List<ParsedLine> lines = new ArrayList<>(25);
                        BufferedReader reader = new BufferedReader(fileIn);
                        int numParsed = FileUtil.readParsedLines(reader, lines, false, false);
                        if (numParsed > 0) {
                            do {
                                for (ParsedLine parsed : lines) {
                                    if ((parsed.key.compareToIgnoreCase("DSSFileName") == 0) && (parsed.value.length() > 0)) {
                                        File dssFile = new File(FileUtil.resolvePath(directoryPath, parsed.value));
                                        dssFiles.add(dssFile.getAbsolutePath());
                                    }
                                }
                            } while ((numParsed = FileUtil.readParsedLines(reader, lines, false, false)) > 0);
                        }
                        reader.close();
                    } catch (FileNotFoundException fnfe) {
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        // The same scan runs over the forecast folder, using ForecastFileFilter and the
        // InputDSSFileName key.
        datavar_dir = new File(FileUtil.resolvePath(directoryPath, "forecast"));
        if (datavar_dir.exists()) {
            for (File currFile : datavar_dir.listFiles(new ForecastFileFilter())) {
                file = currFile;
                if (file.exists() && file.canRead()) {
                    try (FileReader fileIn = new FileReader(file)) {
                        List<ParsedLine> lines = new ArrayList<>(25);
                        BufferedReader reader = new BufferedReader(fileIn);
                        int numParsed = FileUtil.readParsedLines(reader, lines, false, false);
                        if (numParsed > 0) {
                            do {
                                for (ParsedLine parsed : lines) {
                                    if ((parsed.key.compareToIgnoreCase("InputDSSFileName") == 0) && (parsed.value.length() > 0)) {
                                        File dssFile = new File(FileUtil.resolvePath(directoryPath, parsed.value));
                                        dssFiles.add(dssFile.getAbsolutePath());
                                    }
                                }
                            } while ((numParsed = FileUtil.readParsedLines(reader, lines, false, false)) > 0);
                        }
                        reader.close();
                    } catch (FileNotFoundException fnfe) {
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        // Returns the working HashSet itself; the caller may change it.
        return dssFiles;
    }

    /**
     * If a different project is current, its result caches are closed and its selections and
     * stores dropped first. Then each selection is reset; each setter notifies listeners only when
     * its value actually changes. This method does not build the data stores; setGlobalData or
     * initStores does that afterwards.
     */
    public static void initialize(Project project, String oldDSSName, HashMap<String, String> fpartReplacements) {
        if (ProjectDataRegistry.project != null && !ProjectDataRegistry.project.equals(project)) {
            releaseForProject(ProjectDataRegistry.project);
            clearProject(ProjectDataRegistry.project);
        }
        setBasinName("", ProjectDataRegistry.class);
        setComputeSpec((ComputeSpecification) null, ProjectDataRegistry.class);
        setRunName("", ProjectDataRegistry.class);
        setSelectedItems((Collection) null, ProjectDataRegistry.class);
        setBasinRecord((hms.model.basin.BasinModel3) null, ProjectDataRegistry.class);
        setMetRecord(null);
        // Set after the resets, so listeners reacting to those events still see the previous
        // project through currentProject.
        ProjectDataRegistry.project = project;
        // Re-initializing the same project keeps its basin store. A different project reaches this
        // point with a null store, because clearProject released it.
        if (basinStore == null) {
            basinStore = new BasinParent(ProjectDataRegistry.project);
        }
    }

    /**
     * Makes sure the data stores of the current project exist, built with the given unit changes.
     * The directory is where the project's data files were read before a copy or rename.
     */
    public static void setGlobalData(String directory, HashMap<String, String> fpartReplacements) {
        // Does nothing when no project is set. The DSS name keeps only the file-name part of the
        // project's DSS path. For example, directory /old/proj and DSS path /new/proj/run.dss give
        // /old/proj/run.dss.
        if (project != null) {
            initStores(FileUtil.joinPath(directory, new File(project.projectDSSFileName()).getName()), fpartReplacements);
        }
    }

    /**
     * Requires a non-null project; each builder call dereferences it. Each store is built only
     * while its field is null, so repeated calls keep the existing stores. The old DSS name is
     * passed to the gage writer and to DataVariantManager only.
     */
    public static void initStores(String oldDSSName, HashMap<String, String> fpartReplacements) {
        if (gageData == null) {
            gageData = 
                    GageFileWriter
                    .create(project.getDefaultGageFilePath())
                    .withProject(project)
                    .withDssFile(oldDSSName)
                    .withOverrides(fpartReplacements)
                    .write();
        }
        if (gridData == null) {
            gridData = GridManagerParser
                    .forFile(project.getDefaultGridFilePath())
                    .withProject(project)
                    .build();
        }
        if (pairedDataContainer == null) {
            // The container reads its tables' relative DSS files from the project's folder.
            pairedDataContainer = new PairedDataContainer2(project, project.getDirectory(), fpartReplacements);
            // Called once, right after the container is built, and not again while the same
            // container stays in use.
            pairedDataContainer.fixLongNames();
        }
        if (elementLookup == null) {
            elementLookup = new DataVariantManager(project, oldDSSName, fpartReplacements);
        }
        if (taskManager == null) {
            taskManager = new TaskManager(project);
        }
    }

    /**
     * Each store is released and its field then nulled in finally. Any exception other than
     * NullPointerException propagates after that one field is nulled, and the stores after it are
     * left untouched.
     */
    public static void releaseStores() {
        try {
            // A null field raises NullPointerException here, which is swallowed, so this may be
            // called when some or all stores were never built.
            gageData.releaseReferences();
        } catch (NullPointerException ex) {
        } finally {
            gageData = null;
        }
        try {
            gridData.releaseReferences();
        } catch (NullPointerException ex) {
        } finally {
            gridData = null;
        }
        try {
            pairedDataContainer.close();
        } catch (NullPointerException ex) {
        } finally {
            pairedDataContainer = null;
        }
        try {
            elementLookup.dispose();
        } catch (NullPointerException ex) {
        } finally {
            elementLookup = null;
        }
        try {
            taskManager.release();
        } catch (NullPointerException ex) {
        } finally {
            taskManager = null;
        }
        try {
            basinStore.dispose();
        } catch (NullPointerException ex) {
        } finally {
            basinStore = null;
        }
    }

    /**
     * Does nothing while a different project is current. With no current project, the caches are
     * still closed. Each field is nulled, so the next getter call builds a new cache against the
     * project current at that time.
     */
    public static void releaseForProject(Project proj) {
        if (project != null && !project.equals(proj)) {
            return;
        }
        Optional.ofNullable(runResults).ifPresent(ProjectStatusCache::close);
        runResults = null;
        Optional.ofNullable(depthAreaResults).ifPresent(DepthAreaResultManager::close);
        depthAreaResults = null;
        Optional.ofNullable(forecastResults).ifPresent(ForecastRunManager::close);
        forecastResults = null;
        Optional.ofNullable(optimizationResults).ifPresent(OptimizationStatusManager::close);
        optimizationResults = null;
        Optional.ofNullable(monteCarloResults).ifPresent(SimulationStatusManager::close);
        monteCarloResults = null;
        Optional.ofNullable(frequencyResults).ifPresent(FrequencyStatusManager::close);
        frequencyResults = null;
        Optional.ofNullable(ensembleCatalog).ifPresent(EnsembleAnalysisCatalog::close);
        ensembleCatalog = null;
    }

    /**
     * Uses the same project guard as releaseForProject. The selections are reset, and their
     * listeners notified, before releaseStores runs, so listeners can still reach the stores. The
     * project is nulled last.
     */
    public static void clearProject(Project proj) {
        if (project != null && !project.equals(proj)) {
            return;
        }
        setBasinName("", ProjectDataRegistry.class);
        setComputeSpec((ComputeSpecification) null, ProjectDataRegistry.class);
        setRunName("", ProjectDataRegistry.class);
        setSelectedItems((Collection) null, ProjectDataRegistry.class);
        setBasinRecord((hms.model.basin.BasinModel3) null, ProjectDataRegistry.class);
        setMetRecord(null);
        releaseStores();
        project = null;
    }

    /**
     * Writes or removes the files in a fixed order: gage, grid, paired data, basin store, task
     * manager. Each step writes a store that has content; an empty store has its file deleted
     * instead.
     */
    public static void saveAll() {
        saveGageData();
        saveGridData();
        deletePdataFile();
        deleteSmuFile();
        clearTimeseriesFile();
    }

    /**
     * With at least one entry the store is written to the project's default gage file. With zero
     * entries that file is deleted, so an emptied store leaves no old file behind.
     */
    public static void saveGageData() {
        if (gageData != null) {
            if (gageData.count() > 0) {
                DataSource2.saveTo(gageData, project.getDefaultGageFilePath());
             } else {
                String fileName = project.getDefaultGageFilePath();
                try {
                    File f = new File(fileName);
                    // File.delete returns false rather than throwing when the file is missing. The
                    // catch is reached only when the delete itself throws, such as a
                    // SecurityException; it then reports the file name as a note with message
                    // 10275.
                    f.delete();
                } catch (Exception e) {
                    Object[] messageListArgs = new Object[1];
                    messageListArgs[0] = fileName;
                    ErrorProcessor.notifyError(10275, messageListArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }

    /**
     * Same rule as saveGageData, applied to the default grid file; a failed delete is reported
     * with message 10278.
     */
    public static void saveGridData() {
        if (gridData != null) {
            if (gridData.count() > 0) {
                DataSetCollection.saveTo(gridData, project.getDefaultGridFilePath());
            } else {
                String fileName = project.getDefaultGridFilePath();
                try {
                    File f = new File(fileName);
                    f.delete();
                } catch (Exception e) {
                    Object[] messageListArgs = new Object[1];
                    messageListArgs[0] = fileName;
                    ErrorProcessor.notifyError(10278, messageListArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }

    /**
     * Saves the container first. Only if it then holds no entries at all is the project's .pdata
     * file deleted from DataUtil.getDataDirectory().
     */
    public static void deletePdataFile() {
        if (pairedDataContainer != null) {
            pairedDataContainer.save();
        }
        if (pairedDataContainer != null) {
            if (pairedDataContainer.countAll() == 0) {
                String fileName = FileUtil.buildFileName(project.name(), ".pdata");
                String pdataFilePath = FileUtil.resolvePath(DataUtil.getDataDirectory(), fileName);
                try {
                    File f = new File(pdataFilePath);
                    f.delete();
                } catch (Exception e) {
                    Object[] messageListArgs = new Object[1];
                    messageListArgs[0] = pdataFilePath;
                    ErrorProcessor.notifyError(10276, messageListArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }

        }
    }

    /**
     * Saves the basin store. If it holds no units, counting a null unit list as zero, the
     * project's .smu file is deleted from the data directory; a failed delete is reported with
     * message 10277.
     */
    public static void deleteSmuFile() {
        if (basinStore != null) {
            basinStore.save();
        }
        if (basinStore != null) {
            int count = 0;
            if (basinStore.getUnits() != null) {
                count += basinStore.getUnits().size();
            }
            if (count == 0) {
                String fileName = FileUtil.buildFileName(project.name(), ".smu");
                String smuFilePath = FileUtil.resolvePath(DataUtil.getDataDirectory(), fileName);
                try {
                    File f = new File(smuFilePath);
                    f.delete();
                } catch (Exception e) {
                    Object[] messageListArgs = new Object[1];
                    messageListArgs[0] = smuFilePath;
                    ErrorProcessor.notifyError(10277, messageListArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }

    /**
     * Saves the task manager. If it holds no terrains, the file at the path the task manager
     * reports is deleted.
     */
    public static void clearTimeseriesFile() {
        if (taskManager != null) {
            taskManager.save();
        }
        if (taskManager != null) {
            if (taskManager.getTerrainCount() == 0) {
                String filePath = taskManager.getFilePath();
                try {
                    File f = new File(filePath);
                    f.delete();
                } catch (Exception e) {
                    Object[] messageListArgs = new Object[1];
                    messageListArgs[0] = filePath;
                    ErrorProcessor.notifyError(10280, messageListArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }

    /**
     * getComputeSpecification, getSelectedSpecification and getCurrentRun all read the same field
     * through the lock.
     */
    public static ComputeSpecification getComputeSpecification() {
        return getComputeSpec();
    }

    public static ComputeSpecification getSelectedSpecification() {
        return getComputeSpec();
    }

    public static ComputeSpecification getCurrentRun() {
        return getComputeSpec();
    }

    public static void setSelectedSpecification(ComputeSpecification newComputeSpec, Class<?> changer) {
        setComputeSpec(newComputeSpec, changer);
    }

    public static ComputeSpecification getComputeSpec() {
        boolean notify = false;
        lock.lock();
        try {
            return computeSpec;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns early when both values are null or the current value equals the new one, so passing
     * null over a non-null value goes on to clear it. Otherwise it stores the new value and clears
     * the basin name. It drops the basin record when that record's name differs from the spec's
     * basin name, unless the compute type is frequency or ensemble analysis. It drops the met
     * record when the met names differ.
     */
    public static void setComputeSpec(ComputeSpecification newComputeSpec, Class<?> changer) {
        ComputeSpecification newInstance = null;
        boolean notify = false;
        lock.lock();
        try {
            if (computeSpec == null && newComputeSpec == null) {
                return;
            }
            if (computeSpec != null && computeSpec.equals(newComputeSpec)) {
                return;
            }
            computeSpec = newComputeSpec;
            // Read back through getComputeSpec, which takes the reentrant lock again while this
            // thread already holds it.
            newInstance = getComputeSpec();
            // The resulting onBasinNameChanged reaches listeners now, before onComputeSpecChanged.
            // This thread still holds the lock, because one unlock only lowers the reentrant hold
            // count.
            setBasinName((String) null, changer);
            final hms.model.basin.BasinModel3 theBasinRecord = getBasinRecord();
            if (theBasinRecord != null && newInstance != null) {
                String basinName = newInstance.getBasinName();
                if (basinName != null && !DataUtil.getNameComparator().equals(basinName, theBasinRecord.getNameSync()) && newInstance.getComputeType() != ComputeType.FREQUENCY_ANALYSIS && newInstance.getComputeType() != ComputeType.ENSEMBLE_ANALYSIS) {
                    // For example, a simulation spec for basin Lower while basin Upper is loaded
                    // drops the record. setBasinRecord(null) then clears the selected items, the
                    // run name and the mapping, and skips its own spec check because the new basin
                    // is null.
                    setBasinRecord((hms.model.basin.BasinModel3) null, changer);
                }
            }
            final MetProxy theMetRecord = getMetRecord();
            if (theMetRecord != null && newInstance != null) {
                String metName = newInstance.getMetName();
                if (metName != null && !DataUtil.getNameComparator().equals(metName, theMetRecord.getName())) {
                    setMetRecord(null);
                }
            }

            // Reached only if no step above threw. On an exception no one is notified, although
            // computeSpec may already hold the new value.
            notify = true;
        } finally {
            // The lock is released before the callbacks. When this setter was called from another
            // setter, the outer call still holds it while the listeners run.
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                // Copied under the list's monitor, so listeners added or removed during the
                // callbacks do not affect this round.
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onComputeSpecChanged(newInstance, changer);
                }
            }
        }
    }

    public static MathUtil getSelectionState() {
        boolean notify = false;
        lock.lock();
        try {
            return currentSelection;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same pattern as the other setters: skip unchanged or null-over-null values, store, then
     * notify onSelectionChanged outside the lock. It resets nothing else.
     */
    public static void setSelectionState(MathUtil newSelection, Class<?> changer) {
        MathUtil newInstance = null;
        boolean notify = false;
        lock.lock();
        try {
            if (currentSelection == null && newSelection == null) {
                return;
            }
            if (currentSelection != null && currentSelection.equals(newSelection)) {
                return;
            }
            currentSelection = newSelection;
            newInstance = currentSelection;
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onSelectionChanged(newInstance, changer);
                }
            }
        }
    }
    
    /**
     * Stores the new ElementGroup and reports it through onBasinSelection. setBasinRecord calls
     * this with null whenever the basin changes.
     */
    public static void setMapping(ElementGroup newMap, Class<?> changer) {
        ElementGroup newInstance = null;
        boolean notify = false;
        lock.lock();
        try {
            if (currentMapping == null && newMap == null) {
                return;
            }
            if (currentMapping != null && currentMapping.equals(newMap)) {
                return;
            }
            currentMapping = newMap;
            newInstance = currentMapping;
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onBasinSelection(newInstance, changer);
                }
            }
        }
    }

    public static hms.model.basin.BasinModel3 getCurrentBasin() {
        return getBasinRecord();
    }

    /**
     * setCurrentBasin and register both just call setBasinRecord.
     */
    public static void setCurrentBasin(hms.model.basin.BasinModel3 newBasin, Class<?> changer) {
        setBasinRecord(newBasin, changer);
    }

    public static void register(hms.model.basin.BasinModel3 newBasin, Class<?> changer) {
        setBasinRecord(newBasin, changer);
    }

    public static hms.model.basin.BasinModel3 getBasinRecord() {
        boolean notify = false;
        lock.lock();
        try {
            return currentBasin;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns early on an unchanged value. Otherwise it stores the basin, then clears the selected
     * items, the run name and the mapping. If the current spec names another basin, the spec is
     * cleared too. For example, loading basin B while the spec names A sets the spec to null; that
     * call clears the basin name and cannot reach back here, because its new value is null.
     */
    public static void setBasinRecord(hms.model.basin.BasinModel3 newBasin, Class<?> changer) {
        hms.model.basin.BasinModel3 newInstance = null;
        boolean notify = false;
        lock.lock();
        try {
            if (currentBasin == null && newBasin == null) {
                return;
            }
            if (currentBasin != null && currentBasin.equals(newBasin)) {
                return;
            }
            currentBasin = newBasin;
            // currentBasin is already updated, so the nested setters and their listeners see the
            // new basin.
            newInstance = getBasinRecord();
            setSelectedItems((Collection) null, changer);
            setRunName(null, changer);
            setMapping((ElementGroup)null, changer);
            ComputeSpecification theComputeSpec = getComputeSpec();
            if (theComputeSpec != null && newInstance != null) {
                String basinName = theComputeSpec.getBasinName();
                if (basinName != null && !DataUtil.getNameComparator().equals(basinName, newInstance.getNameSync())) {
                    setComputeSpec((ComputeSpecification) null, changer);
                }
            }
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onBasinChanged(newInstance, changer);
                }
            }
        }
    }

    /**
     * Replaces any map already stored under the key. The cache is not locked.
     */
    public static void putParameters(String key, Map<String, Discretization> params) {
        parameterCache.put(key, params);
    }

    /**
     * Returns the live map from the cache, so entries the caller adds stay cached. For example,
     * the first call with key k creates and stores an empty map, and later calls return that same
     * instance.
     */
    public static Map<String, Discretization> getOrCreateParameters(String key) {
        Map<String, Discretization> params = parameterCache.get(key);
        if (params == null) {
            params = new HashMap<>();
            parameterCache.put(key, params);
        }
        return params;
    }

    public static void clearParameters() {
        parameterCache.clear();
    }

    public static MetProxy getMetRecord() {
        lock.lock();
        try {
            return currentMet;
        } finally {
            lock.unlock();
        }
    }

    // Listeners are notified even when the met record is left unchanged.
    public static void setMetRecord(MetProxy newMet) {
        lock.lock();
        try {
            // Only an equal, non-null current value takes the early return. With a null current
            // value, setting null stores null again.
            if (currentMet != null && currentMet.equals(newMet)) {
                return;
            }
            currentMet = newMet;
        } finally {
            lock.unlock();
            List<DataChangeListener> listenersCopy;
            synchronized (listeners) {
                listenersCopy = new ArrayList<>(listeners);
            }
            // Listeners get the value passed to this call.
            listenersCopy.forEach(l -> l.onMetChanged(newMet));
        }
    }
    
    /**
     * Never returns null, because setBasinName stores an empty string in place of null.
     */
    public static String getBasinName() {
        String temp = "";
        lock.lock();
        try {
            return currentBasinName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * null and the empty string count as the same empty value. For example, current "" and new
     * null is no change and sends no event, while current A and new null stores "" and sends "".
     * Non-empty names are compared with DataUtil's name comparator.
     */
    public static void setBasinName(String newName, Class<?> changer) {
        String temp = "";
        boolean notify = false;
        lock.lock();
        try {
            if ((currentBasinName == null || currentBasinName.length() == 0) && (newName == null || newName.length() == 0)) {
                return;
            }
            if ((currentBasinName != null && newName != null) && (DataUtil.getNameComparator().equals(currentBasinName, newName))) {
                return;
            }
            if (newName == null) {
                currentBasinName = "";
            } else {
                currentBasinName = newName;
            }
            // Read back under the lock, so listeners receive the stored "" rather than the null
            // that was passed in.
            temp = getBasinName();
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onBasinNameChanged(temp, changer);
                }
            }
        }
    }

    public static String getRunName() {
        String temp = "";
        lock.lock();
        try {
            return currentRunName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same null and empty-string rules as setBasinName, applied to the run name and reported
     * through onRunNameChanged.
     */
    public static void setRunName(String newName, Class<?> changer) {
        String temp = "";
        boolean notify = false;
        lock.lock();
        try {
            if ((currentRunName == null || currentRunName.length() == 0) && (newName == null || newName.length() == 0)) {
                return;
            }
            if ((currentRunName != null && newName != null) && (DataUtil.getNameComparator().equals(currentRunName, newName))) {
                return;
            }
            if (newName == null) {
                currentRunName = "";
            } else {
                currentRunName = newName;
            }
            temp = getRunName();
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    listener.onRunNameChanged(temp, changer);
                }
            }
        }
    }

    public static int getSelectionCount() {
        int temp = 0;
        lock.lock();
        try {
            return selectedItems.size();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Keeps only the selected items that are BasinElement2 instances. The array follows HashSet
     * iteration order, not the order of selection.
     */
    public static BasinElement2[] getBasinArray() {
        lock.lock();
        try {
            return selectedItems.stream()
                    .filter(BasinElement2.class::isInstance)
                    .map(BasinElement2.class::cast)
                    .toArray(BasinElement2[]::new);
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Like the other selection readers, this one takes the lock.
     */
    public static Set<Basin> getSelectedSet() {
        lock.lock();
        try {
            // An immutable copy, so later selection changes do not show in the returned set.
            return Set.copyOf(selectedItems);
        } finally {
            lock.unlock();
        }
    }

    /**
     * One name for each selected item, in HashSet iteration order.
     */
    public static String[] getSelectedNames() {
        lock.lock();
        try {
            return selectedItems.stream().map(Basin::getName).toArray(String[]::new);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns early when the selection is already empty and items is null or empty. It also
     * returns early when items lists the same elements in the same order as the set iterates them.
     * In every other case the set is rebuilt and listeners are notified.
     */
    public static void setSelectedItems(Collection<? extends Basin> items, Class<?> changer) {
        lock.lock();
        boolean notify = false;
        Set<Basin> newInstance = null;
        try {
            if (selectedItems.isEmpty() && (items == null || items.isEmpty())) {
                return;
            }
            if (items != null && Arrays.deepEquals(selectedItems.toArray(), items.toArray())) {
                return;
            }
            // Duplicates in items collapse, so [A, A, B] leaves {A, B}. A null element would be
            // stored, but Set.copyOf below then throws NullPointerException and no notification is
            // sent.
            selectedItems.clear();
            if (items != null && (!items.isEmpty())) {
                selectedItems.addAll(items);
            }
            newInstance = Set.copyOf(selectedItems);
            notify = true;
        } finally {
            lock.unlock();
            if (notify) {
                List<DataChangeListener> listenersCopy;
                synchronized (listeners) {
                    listenersCopy = new ArrayList<>(listeners);
                }
                for (DataChangeListener listener : listenersCopy) {
                    // Each listener gets the immutable copy of the set taken while the lock was
                    // held.
                    listener.onSelectedItemsChanged(newInstance, changer);
                }
            }
        }
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice for each event.
     * removeListener removes one occurrence at a time.
     */
    public static void addListener(DataChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DataChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
