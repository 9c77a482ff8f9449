package hms.model;

import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaManager;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.blend.ForecastManager;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleManager;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.OptimizationCollection;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeSpecificationProvider;
import hms.model.project.Control;
import hms.model.project.ProjectEntry;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.model.project.SnapshotAlbum;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The open project: its .hms file with the basin, meteorologic and control entries, the
 * project DSS file, the lock on the project's .access file, and the managers of its runs and
 * analyses, each created on first use so that it loads from the project's own folders.
 */
public class Project extends ModelBase {

	private static final Logger logger = Logger.getLogger(Project.class.getName());

	private String projectFileName;
	private String pendingFileName;
	private String dssFileName;
	private TimeZone timeZone;
	private boolean closed;

	private final List<BasinModel3> basins = new CopyOnWriteArrayList<>();
	private final List<MetProxy> mets = new CopyOnWriteArrayList<>();
	private final List<ProjectEntry> controls = new CopyOnWriteArrayList<>();
	private Control control;

	private RunManager runManager;
	private ForecastManager forecastManager;
	private MonteCarloStore monteCarloManager;
	private FrequencyAnalysisManager frequencyManager;
	private EnsembleManager ensembleManager;
	private DepthAreaManager depthAreaManager;
	private OptimizationCollection optimizationManager;
	private final HashMap<String, String> unitChangeMap;

	private RandomAccessFile lockAccess;
	private FileLock lock;

	/**
	 * Opens the project stored in projectFileName, or starts a new one there when the file does
	 * not exist yet. oldDssName names the DSS file the project's data referenced before a copy or
	 * rename (null otherwise); unitChangeMap collects the unit changes made while loading.
	 */
	public Project(String name, String projectFileName, String desc, String oldDssName, HashMap<String, String> unitChangeMap) {
		super(name);
		this.description = desc == null ? "" : desc;
		this.projectFileName = projectFileName;
		this.unitChangeMap = unitChangeMap == null ? new HashMap<>() : unitChangeMap;
		this.dssFileName = FileUtil.joinPath(projectDirectory(), FileUtil.addExtension(name, ".dss"));
		this.timeZone = TimeZone.getDefault();
		// The stores are made once the header is read, before the models' proxies that listen to
		// them; a new project, with no file to read, makes them after.
		Runnable stores = () -> {
			setGlobalData(projectDirectory(), this.unitChangeMap);
			ProjectDataRegistry.initStores(oldDssName, this.unitChangeMap);
		};
		load(stores);
		stores.run();
	}

	/**
	 * A copy of an open project under a new name in a new folder: every file of the source is
	 * copied there and the copy reads its entries from the copied project file.
	 */
	public Project(Project source, String name, String path, String desc) {
		super(name);
		this.projectFileName = FileUtil.joinPath(path, FileUtil.addExtension(name, ".hms"));
		this.unitChangeMap = new HashMap<>();
		this.timeZone = source.timeZone;
		source.saveAll();
		ProjectCopier.builder().setProject(source).setDestination(path).setBaseName(name).build().copyProjectFiles();
		// The copy's stores, read against the source's folder as ProjectManager.copyProject reads
		// them, are made once the header is read, before the models' proxies that listen to them.
		load(() -> {
			setGlobalData(source.projectDirectory(), unitChangeMap);
			ProjectDataRegistry.initStores(FileUtil.joinPath(source.projectDirectory(), FileUtil.addExtension(name, ".dss")), unitChangeMap);
		});
		this.description = desc == null || desc.isEmpty() ? source.description() : desc;
		this.dssFileName = FileUtil.joinPath(path, FileUtil.addExtension(name, ".dss"));
		modelModified();
	}

	// ---------------------------------------------------------------- project file

	public String getName() {
		return name();
	}

	public String projectFileName() {
		return projectFileName;
	}

	/** Copies of the elements last copied or cut in a basin model, with their downstream element's name. */
	private final List<BasinElement2> elementClipboard = new ArrayList<>();
	private final HashMap<String, String> clipboardDownstream = new HashMap<>();

	public int countElementClipboard() {
		return elementClipboard.size();
	}

	public void clearElementClipboard() {
		elementClipboard.clear();
		clipboardDownstream.clear();
	}

	/**
	 * Puts copies of the elements on the clipboard, in place of what it held, so a later cut of
	 * the elements leaves the copies whole. Returns the number of elements copied.
	 */
	public int copyElementClipboard(BasinModel2 basin, List<BasinElement2> elements) {
		clearElementClipboard();
		for (BasinElement2 element : elements) {
			BasinElement2 copy = basin.copyOfElement(element);
			copy.getLocation().setCanvasPosition(element.getLocation().getCanvasX(), element.getLocation().getCanvasY());
			elementClipboard.add(copy);
			BasinElement2 downstream = element.getUpstreamElement();
			if (downstream != null) {
				clipboardDownstream.put(element.getName(), downstream.getName());
			}
		}
		return elementClipboard.size();
	}

	/**
	 * Adds the clipboard's elements to the basin under names no element uses, the first one at
	 * (x, y) and the others at the same offsets from it as when copied, joined to each other as
	 * they were. Returns each copied name with the name it was pasted under.
	 */
	public Hashtable<String, String> pasteElementClipboard(BasinModel2 basin, double x, double y) {
		Hashtable<String, String> names = new Hashtable<>();
		if (elementClipboard.isEmpty()) {
			return names;
		}
		double dx = x - elementClipboard.get(0).getLocation().getCanvasX();
		double dy = y - elementClipboard.get(0).getLocation().getCanvasY();
		for (BasinElement2 copy : elementClipboard) {
			BasinElement2 pasted = basin.addElementCopy(copy);
			pasted.getLocation().setCanvasPosition(copy.getLocation().getCanvasX() + dx, copy.getLocation().getCanvasY() + dy);
			names.put(copy.getName(), pasted.getName());
		}
		for (BasinElement2 copy : elementClipboard) {
			String downstream = clipboardDownstream.get(copy.getName());
			if (downstream != null && names.containsKey(downstream)) {
				basin.connectDownstream(names.get(copy.getName()), names.get(downstream), false);
			}
		}
		return names;
	}

	/** The unit system new data of the project takes: the program's default. */
	public int getUnitSystem() {
		return ProjectDataRegistry.getSettings().getUnitSystem();
	}

	public String projectDirectory() {
		return FileUtil.parentPath(projectFileName);
	}

	public String getDirectory() {
		return projectDirectory();
	}

	public String projectDSSFileName() {
		return dssFileName;
	}

	public String getProjectDSSFileName() {
		return dssFileName;
	}

	public void setProjectDSSFileName(String fileName) {
		this.dssFileName = fileName;
		modelModified();
	}

	public String getProjectLogFileName() {
		return FileUtil.joinPath(projectDirectory(), FileUtil.addExtension(name(), ".log"));
	}

	public TimeZone projectTimeZone() {
		return timeZone;
	}

	/**
	 * The time zone of a raw GMT offset in milliseconds, as the files store it.
	 */
	public static TimeZone getTimeZone(int rawOffset) {
		return TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(rawOffset / 1000));
	}

	public String getDefaultGageFilePath() {
		return FileUtil.joinPath(projectDirectory(), FileUtil.addExtension(name(), ".gage"));
	}

	public String getDefaultGridFilePath() {
		return FileUtil.joinPath(projectDirectory(), FileUtil.addExtension(name(), ".grid"));
	}

	public void setPendingFileName(String fileName) {
		this.pendingFileName = fileName;
	}

	/**
	 * Renames the project in place: the project file now sits in path under the new name.
	 */
	public void setName(String newName, String path) {
		setName(newName);
		this.projectFileName = FileUtil.joinPath(path, FileUtil.addExtension(newName, ".hms"));
	}

	/**
	 * Ends a rename: the pending file name becomes the project file and the managers, bound to
	 * the old folders, are dropped so they load again from the new ones.
	 */
	public void finishRename() {
		if (pendingFileName != null) {
			projectFileName = pendingFileName;
			pendingFileName = null;
		}
		releaseManagers();
		acquireLock(projectFileName);
	}

	/**
	 * Reads the project file: the header block, then a block for each meteorologic model, basin
	 * model and control; headerRead runs between the two.
	 */
	private void load(Runnable headerRead) {
		File file = new File(projectFileName);
		if (!file.exists()) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			List<ParsedLine> list = new ArrayList<>(25);
			if (FileUtil.readBlock(in, list, false, false) == 0) {
				ErrorProcessor.notifyError(10174, new Object[] {projectFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				return;
			}
			for (ParsedLine line : list) {
				if (line.key.equalsIgnoreCase("Description")) {
					this.description = line.value;
				} else if (line.key.equalsIgnoreCase("Version")) {
					setSavedModelVersion(line.value);
				} else if (line.key.equalsIgnoreCase("FilepathSeparator")) {
					setSavedFilepathSeparator(line.value);
				} else if (line.key.equalsIgnoreCase("DssFileName")) {
					if (line.value.length() > 0) {
						dssFileName = FileUtil.resolvePath(projectDirectory(), line.value);
					}
				} else if (line.key.equalsIgnoreCase("TimeZoneID")) {
					timeZone = TimeZone.getTimeZone(line.value);
				}
			}
			list.clear();
			headerRead.run();
			while (FileUtil.readBlock(in, list, false, false) != 0) {
				String kind = null;
				String entryName = "";
				String fileName = "";
				String entryDesc = "";
				String date = "";
				String clock = "";
				for (ParsedLine line : list) {
					if (line.key.equalsIgnoreCase("Basin") || line.key.equalsIgnoreCase("Precipitation")
							|| line.key.equalsIgnoreCase("Control")) {
						kind = line.key;
						entryName = line.value;
					} else if (line.key.equalsIgnoreCase("Filename")) {
						fileName = line.value;
					} else if (line.key.equalsIgnoreCase("Description")) {
						entryDesc = entryDesc.isEmpty() ? line.value : entryDesc + " " + line.value;
					} else if (line.key.equalsIgnoreCase("LastModifiedDate")) {
						date = line.value;
					} else if (line.key.equalsIgnoreCase("LastModifiedTime")) {
						clock = line.value;
					}
				}
				list.clear();
				if ("Basin".equalsIgnoreCase(kind)) {
					basins.add(new BasinModel3(entryName, entryDesc, "", fileName, date, clock));
				} else if ("Precipitation".equalsIgnoreCase(kind)) {
					mets.add(new MetProxy(entryName, entryDesc, projectDirectory(), fileName, date, clock));
				} else if ("Control".equalsIgnoreCase(kind)) {
					controls.add(new ProjectEntry(entryName, entryDesc, fileName));
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			ErrorProcessor.notifyError(10203, new Object[] {projectFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
	}

	/**
	 * Writes the project file. Returns 0, or -1 when it cannot be written.
	 */
	public int saveProject() {
		File file = new File(projectFileName);
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			out.println("Project: " + name());
			out.println("     Description: " + description());
			out.println("     Version: " + HmsVersion.getVersion(3));
			out.println("     Filepath Separator: " + System.getProperty("file.separator"));
			// Held relative to the project folder, as the reader resolves it, so a copied or moved folder keeps its own DSS file.
			out.println("     DSS File Name: " + FileUtil.relativePath(projectDirectory(), dssFileName));
			out.println("     Time Zone ID: " + timeZone.getID());
			out.println("End:");
			out.println();
			for (MetProxy met : mets) {
				met.writeSummary(out);
			}
			for (BasinModel3 basin : basins) {
				basin.writeSummary(out);
			}
			for (ProjectEntry entry : controls) {
				out.println("Control: " + entry.getName());
				out.println("     FileName: " + entry.getId());
				out.println("     Description: " + entry.getType());
				out.println("End:");
				out.println();
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			ErrorProcessor.notifyError(10178, new Object[] {projectFileName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		return 0;
	}

	/**
	 * Saves the project file, its open models and control, and every manager already loaded.
	 */
	public int saveAll() {
		if (!savePermitted()) {
			return 0;
		}
		int result = 0;
		for (BasinModel3 basin : basins) {
			result = Math.min(result, basin.loadFromDirectory(projectDirectory()));
		}
		for (MetProxy met : mets) {
			result = Math.min(result, met.loadFromPath(projectDirectory()));
		}
		saveControl();
		if (runManager != null) {
			runManager.saveRuns();
		}
		if (forecastManager != null) {
			forecastManager.saveAlternatives(false);
		}
		if (monteCarloManager != null) {
			monteCarloManager.saveAll(false);
		}
		if (frequencyManager != null) {
			frequencyManager.saveAll();
		}
		if (ensembleManager != null) {
			ensembleManager.saveAll();
		}
		if (depthAreaManager != null) {
			depthAreaManager.save(false);
		}
		if (optimizationManager != null) {
			optimizationManager.saveAll(false);
		}
		ProjectDataRegistry.saveAll();
		return Math.min(result, saveProject());
	}

	/**
	 * Saves the run list, the record of the runs' logs.
	 */
	public void saveRunLog() {
		getRunManager().saveRunList();
	}

	/**
	 * Points the data folders at the project's directory and makes this the registry's project.
	 * The directory is where the project's data were read from before a copy or rename.
	 */
	public void setGlobalData(String dataDirectory, HashMap<String, String> unitChanges) {
		String directory = projectDirectory();
		DataUtil.setWorkingDir(directory);
		DataUtil.setDatavarDir(FileUtil.joinPath(directory, "datavar"));
		DataUtil.setForecastDir(FileUtil.joinPath(directory, "forecast"));
		DataUtil.setMontecarloDir(FileUtil.joinPath(directory, "montecarlo"));
		DataUtil.setOptimizerDir(FileUtil.joinPath(directory, "optimizer"));
		DataUtil.setFrequencyDir(FileUtil.joinPath(directory, "frequency"));
		DataUtil.setResultsDir(FileUtil.joinPath(directory, "results"));
		DataUtil.setBasinStatesDir(FileUtil.joinPath(directory, "basinStates"));
		DataUtil.setMapsDir(FileUtil.joinPath(directory, "maps"));
		DataUtil.setGisDir(FileUtil.joinPath(directory, "gis"));
		DataUtil.setTerrainDir(FileUtil.joinPath(directory, "terrain"));
		new File(DataUtil.getForecastDir()).mkdirs();
		new File(DataUtil.getOptimizerDir()).mkdirs();
		new File(DataUtil.getMontecarloDir()).mkdirs();
		new File(DataUtil.getFrequencyDir()).mkdirs();
		new File(DataUtil.getResultsDir()).mkdirs();
		new File(DataUtil.getBasinStatesDir()).mkdirs();
		new File(DataUtil.getMapsDir()).mkdirs();
		if (unitChanges != null && unitChanges != unitChangeMap) {
			unitChangeMap.putAll(unitChanges);
		}
		if (ProjectDataRegistry.getProject() != this) {
			ProjectDataRegistry.initialize(this, null, unitChangeMap);
		}
	}

	// ---------------------------------------------------------------- lock

	/**
	 * Takes the lock on the project's .access file. Returns 0 when no lock can be taken, 1 when
	 * another program holds it, 2 when this project holds it.
	 */
	public int acquireLock(String fileName) {
		File file = new File(FileUtil.joinPath(FileUtil.parentPath(fileName),
				FileUtil.addExtension(FileUtil.removeExtension(FileUtil.fileName(fileName)), ".access")));
		if (lock != null && lock.isValid()) {
			return 2;
		}
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			lockAccess = new RandomAccessFile(file, "rw");
			lock = lockAccess.getChannel().tryLock();
			if (lock == null) {
				lockAccess.close();
				lockAccess = null;
				return 1;
			}
			return 2;
		} catch (OverlappingFileLockException e) {
			try {
				lockAccess.close();
			} catch (IOException ex) {
				logger.log(Level.WARNING, ex, ex::getMessage);
			}
			lockAccess = null;
			return 1;
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return 0;
		}
	}

	public void releaseLock() {
		try {
			if (lock != null) {
				lock.release();
			}
			if (lockAccess != null) {
				lockAccess.close();
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
		}
		lock = null;
		lockAccess = null;
	}

	/**
	 * @return true while model elements may not be modified.
	 */
	public boolean isReadOnly() {
		return Identifiable.isReadOnly();
	}

	/** Whether model elements may be modified: the project is not read-only. */
	public boolean isChangeEnabled() {
		return !isReadOnly();
	}

	/**
	 * The route variable a new route component of an element takes the project's settings for
	 * (with isChangeEnabled). The project keeps no route variable of its own: null, and the route
	 * components apply the enabled flag alone.
	 */
	public ModelParameter getRouteFlags() {
		return null;
	}

	/**
	 * The time of the last compute of the active run, which the named element computes in; an
	 * undefined time when no run is active.
	 */
	public HecTime getComputedTime(String elementName) {
		RunProject run = getRunManager().getActiveRun();
		if (run == null || run.getLastComputeTime() == null) {
			return new HecTime();
		}
		return new HecTime(run.getLastComputeTime());
	}

	// ---------------------------------------------------------------- managers

	public synchronized RunManager getRunManager() {
		if (runManager == null) {
			runManager = new RunManager(this);
		}
		return runManager;
	}

	public synchronized ForecastManager getForecastManager() {
		if (forecastManager == null) {
			forecastManager = new ForecastManager(this, unitChangeMap);
		}
		return forecastManager;
	}

	public synchronized MonteCarloStore getMonteCarloManager() {
		if (monteCarloManager == null) {
			monteCarloManager = new MonteCarloStore(this);
		}
		return monteCarloManager;
	}

	public synchronized FrequencyAnalysisManager getFrequencyAnalysisManager() {
		if (frequencyManager == null) {
			frequencyManager = new FrequencyAnalysisManager(this);
		}
		return frequencyManager;
	}

	public synchronized EnsembleManager getEnsembleAnalysisManager() {
		if (ensembleManager == null) {
			ensembleManager = new EnsembleManager(this);
		}
		return ensembleManager;
	}

	public synchronized DepthAreaManager getDepthAreaAnalysisManager() {
		if (depthAreaManager == null) {
			depthAreaManager = new DepthAreaManager(this);
		}
		return depthAreaManager;
	}

	public synchronized OptimizationCollection getOptimizationManager() {
		if (optimizationManager == null) {
			optimizationManager = new OptimizationCollection(this);
		}
		return optimizationManager;
	}

	public boolean isSnapshotAlbumLoaded() {
		return runManager != null && runManager.hasStateIndex();
	}

	/**
	 * The compute of the given kind and name; the kind is the code the report dialogs' compute box groups
	 * computes by (RUN, OPT, DAA, FOR or MCA, as SimulationComboBox has them; FAC for a frequency analysis), or null
	 * for any kind.
	 */
	public ComputeSpecification getComputeSpecification(String computeType, String computeName) {
		ComputeSpecificationProvider[] providers = {getRunManager(), getOptimizationManager(), getDepthAreaAnalysisManager(),
				getForecastManager(), getMonteCarloManager(), getFrequencyAnalysisManager(), getEnsembleAnalysisManager()};
		String[] codes = {"RUN", "OPT", "DAA", "FOR", "MCA", "FAC", null};
		for (int i = 0; i < providers.length; i++) {
			for (ComputeSpecification spec : providers[i].getComputeSpecifications()) {
				if (DataUtil.nameComparator().equals(spec.getName(), computeName)
						&& (computeType == null || computeType.equalsIgnoreCase(codes[i]))) {
					return spec;
				}
			}
		}
		return null;
	}

	public SnapshotAlbum snapshotAlbum() {
		return getRunManager().getStateIndex();
	}

	private synchronized void releaseManagers() {
		if (runManager != null) {
			runManager.releaseReferences();
		}
		if (forecastManager != null) {
			forecastManager.releaseReferences();
		}
		if (monteCarloManager != null) {
			monteCarloManager.releaseReferences();
		}
		if (frequencyManager != null) {
			frequencyManager.releaseReferences();
		}
		if (ensembleManager != null) {
			ensembleManager.releaseReferences();
		}
		if (depthAreaManager != null) {
			depthAreaManager.releaseReferences();
		}
		if (optimizationManager != null) {
			optimizationManager.releaseReferences();
		}
		runManager = null;
		forecastManager = null;
		monteCarloManager = null;
		frequencyManager = null;
		ensembleManager = null;
		depthAreaManager = null;
		optimizationManager = null;
	}

	// ---------------------------------------------------------------- basin models

	public List<BasinModel3> getBasinProxyList() {
		return new ArrayList<>(basins);
	}

	public BasinModel3 getBasinProxy(String basinName) {
		for (BasinModel3 basin : basins) {
			if (DataUtil.nameComparator().equals(basin.getNameSync(), basinName)) {
				return basin;
			}
		}
		return null;
	}

	/**
	 * The GIS feature import replaced the delineation of these elements of the basin: their
	 * editors hear the geometry changed and their results are out of date.
	 */
	public void updateBasinElementDelineation(String basinName, Set<String> elementNames) {
		BasinModel3 basin = getBasinProxy(basinName);
		if (basin == null) {
			return;
		}
		BasinModel2 model = basin.acquireModel();
		try {
			for (String elementName : elementNames) {
				BasinElement2 element = model.findElementByName(elementName);
				if (element != null) {
					element.notifyListenersLoaded();
					element.markStale();
				}
			}
		} finally {
			basin.release();
		}
	}

	public List<String> getBasinNameList() {
		List<String> names = new ArrayList<>();
		for (BasinModel3 basin : basins) {
			names.add(basin.getNameSync());
		}
		return names;
	}

	public boolean isBasinInList(String basinName) {
		return getBasinProxy(basinName) != null;
	}

	public boolean isUniqueBasinName(String basinName) {
		return !isBasinInList(basinName);
	}

	/**
	 * Creates an empty basin model, writes its file and adds it to the project; it stays open
	 * when keepOpen is set.
	 */
	public BasinModel3 createNewBasin(String basinName, String desc, boolean keepOpen) {
		if (!isUniqueBasinName(basinName)) {
			return null;
		}
		BasinModel2 model = new BasinModel2(basinName);
		model.setDescription(desc);
		model.setUnitSystem(ProjectDataRegistry.getSettings().getUnitSettings().getUnitSystem());
		BasinModel3 basin = new BasinModel3(model);
		basin.loadFromDirectory(projectDirectory());
		if (!keepOpen) {
			basin.release();
		}
		basins.add(basin);
		modelModified();
		saveProject();
		notifyBasinChanged(basin);
		return basin;
	}

	/**
	 * Copies a basin model to a new name; the copy's file is written to the project folder.
	 */
	public BasinModel3 copyBasin(BasinModel3 source, String target, boolean keepOpen) {
		if (source == null || !isUniqueBasinName(target)) {
			return null;
		}
		File from = new File(FileUtil.joinPath(projectDirectory(), source.getFilenameSync()));
		String fileName = FileUtil.toFileName(target, ".basin");
		File to = new File(FileUtil.joinPath(projectDirectory(), fileName));
		if (from.exists()) {
			copy(from, to);
		}
		BasinModel3 copy = new BasinModel3(target, source.getDescriptionSync(), "", fileName, "", "");
		// its data source (the elements' features and cells) is copied with it, as rename and delete carry it
		if (hms.geo.BasinFileLocator.dataSourceExists(source)) {
			copy(hms.geo.BasinFileLocator.getDataSourceFile(source), hms.geo.BasinFileLocator.getDataSourceFile(copy));
		}
		copy.acquireModel().setName(target);
		copy.loadFromDirectory(projectDirectory());
		if (!keepOpen) {
			copy.release();
		}
		basins.add(copy);
		modelModified();
		notifyBasinChanged(copy);
		return copy;
	}

	/**
	 * Renames a basin model and its file; the runs and analyses that use it follow. Returns the
	 * name the basin takes.
	 */
	public String renameBasin(String oldName, String newName) {
		BasinModel3 basin = getBasinProxy(oldName);
		if (basin == null || !isUniqueBasinName(newName)) {
			return oldName;
		}
		String oldFile = basin.getFilenameSync();
		// opened first, so a closed basin reads its data source where its file names it
		BasinModel2 model = basin.acquireModel();
		// its data source (the elements' features and cells) takes the new name before the basin does
		hms.geo.BasinFileLocator.renameDataSource(basin, newName);
		// the basin's modification (which refreshes its computes' open tabs) is told once they name it anew
		model.beginModelEdit();
		model.setName(newName);
		basin.loadFromDirectory(projectDirectory());
		if (!oldFile.equals(basin.getFilenameSync())) {
			new File(FileUtil.joinPath(projectDirectory(), oldFile)).delete();
		}
		getRunManager().updateRunsBasinName(oldName, newName);
		getOptimizationManager().setBasinName(oldName, newName);
		getMonteCarloManager().replaceBasin(oldName, newName);
		getForecastManager().updateAlternatives(oldName, newName);
		getDepthAreaAnalysisManager().updateByKey(oldName, newName);
		model.endModelEdit();
		basin.release();
		// the met models that list the basin model list it by its new name (opened for it when closed)
		mets.forEach(met -> met.setLastModified(oldName, newName));
		modelModified();
		saveProject();
		notifyRenamed(oldName, newName);
		notifyListeners(listener -> listener.onCreated(oldName, newName));
		return newName;
	}

	public int deleteBasin(String basinName) {
		BasinModel3 basin = getBasinProxy(basinName);
		if (basin == null) {
			return -1;
		}
		basins.remove(basin);
		basin.close(false);
		// its data source (the elements' features and cells) goes with it
		hms.geo.BasinFileLocator.deleteDataSource(basin);
		new File(FileUtil.joinPath(projectDirectory(), basin.getFilenameSync())).delete();
		getRunManager().deleteRunsByBasin(basinName);
		getOptimizationManager().removeByBasin(basinName);
		getMonteCarloManager().removeByBasin(basinName);
		getForecastManager().removeAlternativesOf(basinName);
		getDepthAreaAnalysisManager().removeByKey(basinName);
		modelModified();
		saveProject();
		notifyRemoved(basinName);
		notifyListeners(listener -> listener.onSelected(basinName));
		return 0;
	}

	/**
	 * Imports a basin file from another folder into the project, under the name the file gives it.
	 */
	public BasinModel3 importBasin(String basinName, String path) {
		File from = new File(path);
		if (!from.exists() || !isUniqueBasinName(basinName)) {
			ErrorProcessor.notifyError(10141, new Object[] {basinName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}
		File to = new File(FileUtil.joinPath(projectDirectory(), from.getName()));
		if (!to.equals(from)) {
			copy(from, to);
		}
		BasinModel3 basin = new BasinModel3(basinName, fileDescription(to), "", to.getName(), "", "");
		basin.acquireModel();
		basin.loadFromDirectory(projectDirectory());
		basin.release();
		basins.add(basin);
		modelModified();
		saveProject();
		notifyBasinChanged(basin);
		return basin;
	}

	// ---------------------------------------------------------------- meteorologic models

	public List<MetProxy> getMetProxyList() {
		return new ArrayList<>(mets);
	}

	public MetProxy getMetProxy(String metName) {
		for (MetProxy met : mets) {
			if (DataUtil.nameComparator().equals(met.getName(), metName)) {
				return met;
			}
		}
		return null;
	}

	public List<String> getMetNameList() {
		List<String> names = new ArrayList<>();
		for (MetProxy met : mets) {
			names.add(met.getName());
		}
		return names;
	}

	public boolean isMetInList(String metName) {
		return getMetProxy(metName) != null;
	}

	public boolean isUniqueMetName(String metName) {
		return !isMetInList(metName);
	}

	/**
	 * Creates an empty meteorologic model, writes its file and adds it to the project; it stays
	 * open when keepOpen is set.
	 */
	public MetProxy createNewMet(String metName, String desc, boolean keepOpen) {
		if (!isUniqueMetName(metName)) {
			return null;
		}
		MetModel model = new MetModel(metName);
		model.setDescription(desc);
		model.setUnitSystem(ProjectDataRegistry.getSettings().getUnitSettings().getUnitSystem());
		MetProxy met = new MetProxy(model);
		met.loadFromPath(projectDirectory());
		if (!keepOpen) {
			met.release();
		}
		mets.add(met);
		modelModified();
		saveProject();
		notifyMetChanged(met);
		return met;
	}

	public MetProxy copyMet(MetProxy source, String target, boolean keepOpen) {
		if (source == null || !isUniqueMetName(target)) {
			return null;
		}
		File from = new File(FileUtil.joinPath(projectDirectory(), source.getFilename()));
		String fileName = FileUtil.toFileName(target, ".met");
		File to = new File(FileUtil.joinPath(projectDirectory(), fileName));
		if (from.exists()) {
			copy(from, to);
		}
		MetProxy copy = new MetProxy(target, source.getDescription(), projectDirectory(), fileName, "", "");
		copy.acquire().setName(target);
		copy.loadFromPath(projectDirectory());
		if (!keepOpen) {
			copy.release();
		}
		mets.add(copy);
		modelModified();
		notifyMetChanged(copy);
		return copy;
	}

	public String renameMet(String oldName, String newName) {
		MetProxy met = getMetProxy(oldName);
		if (met == null || !isUniqueMetName(newName)) {
			return oldName;
		}
		String oldFile = met.getFilename();
		met.acquire().setName(newName);
		met.loadFromPath(projectDirectory());
		met.release();
		if (!oldFile.equals(met.getFilename())) {
			new File(FileUtil.joinPath(projectDirectory(), oldFile)).delete();
		}
		getRunManager().updateRunsMet(oldName, newName);
		getOptimizationManager().setMetName(oldName, newName);
		getMonteCarloManager().replaceMet(oldName, newName);
		getForecastManager().getAlternatives().stream().filter(f -> oldName.equals(f.getMetName())).forEach(f -> f.setMetName(newName));
		getDepthAreaAnalysisManager().getAnalyses().stream().filter(a -> oldName.equals(a.getMetModelName())).forEach(a -> a.setMetModelName(newName));
		modelModified();
		saveProject();
		notifyRenamed(oldName, newName);
		notifyListeners(listener -> listener.onAttributeChanged(oldName, newName));
		return newName;
	}

	public int deleteMet(String metName) {
		MetProxy met = getMetProxy(metName);
		if (met == null) {
			return -1;
		}
		mets.remove(met);
		met.close(false);
		new File(FileUtil.joinPath(projectDirectory(), met.getFilename())).delete();
		getRunManager().deleteRunsByMet(metName);
		getOptimizationManager().removeByMet(metName);
		getMonteCarloManager().removeByMet(metName);
		new ArrayList<>(getForecastManager().getAlternatives()).stream().filter(f -> metName.equals(f.getMetName())).forEach(getForecastManager()::removeAlternative);
		new ArrayList<>(getDepthAreaAnalysisManager().getAnalyses()).stream().filter(a -> metName.equals(a.getMetModelName())).forEach(a -> getDepthAreaAnalysisManager().removeAnalysis(a.getName()));
		modelModified();
		saveProject();
		notifyListeners(listener -> listener.onFileRemoved(metName));
		return 0;
	}

	public MetProxy importMet(String metName, String path) {
		File from = new File(path);
		if (!from.exists() || !isUniqueMetName(metName)) {
			ErrorProcessor.notifyError(10144, new Object[] {metName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}
		File to = new File(FileUtil.joinPath(projectDirectory(), from.getName()));
		if (!to.equals(from)) {
			copy(from, to);
		}
		MetProxy met = new MetProxy(metName, fileDescription(to), projectDirectory(), to.getName(), "", "");
		met.acquire();
		met.loadFromPath(projectDirectory());
		met.release();
		mets.add(met);
		modelModified();
		saveProject();
		notifyMetChanged(met);
		return met;
	}

	// ---------------------------------------------------------------- controls

	public List<ProjectEntry> controlList() {
		return new ArrayList<>(controls);
	}

	public List<String> getControlNameList() {
		List<String> names = new ArrayList<>();
		for (ProjectEntry entry : controls) {
			names.add(entry.getName());
		}
		return names;
	}

	public ProjectEntry getControlInfo(String controlName) {
		for (ProjectEntry entry : controls) {
			if (DataUtil.nameComparator().equals(entry.getName(), controlName)) {
				return entry;
			}
		}
		return null;
	}

	public boolean isControlInList(String controlName) {
		return getControlInfo(controlName) != null;
	}

	public boolean isUniqueControlName(String controlName) {
		return !isControlInList(controlName);
	}

	/**
	 * The control opened last, or null.
	 */
	public Control control() {
		return control;
	}

	/**
	 * Makes the named control the open one, reading it from its file.
	 */
	public Control openControl(String controlName) {
		if (control != null && DataUtil.nameComparator().equals(control.name(), controlName)) {
			return control;
		}
		ProjectEntry entry = getControlInfo(controlName);
		if (entry == null) {
			return null;
		}
		closeControl(true);
		control = Control.readFromFile(FileUtil.joinPath(projectDirectory(), entry.getId()));
		return control;
	}

	/**
	 * Writes the open control to its file and its entry to the project.
	 */
	public int saveControl() {
		if (control == null) {
			return 0;
		}
		ProjectEntry entry = getControlInfo(control.name());
		if (entry == null) {
			entry = new ProjectEntry(control.name(), control.description(), control.getFileName());
			controls.add(entry);
		}
		entry.setType(control.description());
		entry.setId(control.getFileName());
		return control.saveToFile(FileUtil.joinPath(projectDirectory(), control.getFileName()));
	}

	public void closeControl(boolean save) {
		if (control == null) {
			return;
		}
		if (save) {
			saveControl();
		}
		Control closed = control;
		control.releaseReferences();
		control = null;
		notifyItemAdded(closed);
	}

	/**
	 * Creates a control starting now with a one-hour interval over one day and makes it the
	 * open one.
	 */
	public Control createNewControl(String controlName, String desc, boolean save) {
		if (!isUniqueControlName(controlName)) {
			return null;
		}
		closeControl(true);
		Control created = new Control(controlName, timeZone);
		created.setDescription(desc);
		HecTime start = new HecTime();
		start.setCurrent();
		start.setTime("0000");
		HecTime end = new HecTime(start);
		end.addMinutes(24 * 60);
		created.setStartTime(start);
		created.setEndTime(end);
		created.setInterval(60);
		created.setFileName(FileUtil.toFileName(controlName, ".control"));
		control = created;
		controls.add(new ProjectEntry(controlName, desc, created.getFileName()));
		if (save) {
			saveControl();
			saveProject();
		}
		modelModified();
		notifySelected(created);
		return created;
	}

	/**
	 * Copies the open control to a new name; the copy becomes the open control.
	 */
	public Control copyControl(String target) {
		if (control == null || !isUniqueControlName(target)) {
			return null;
		}
		saveControl();
		Control copy = new Control(control);
		copy.setName(target);
		copy.setFileName(FileUtil.toFileName(target, ".control"));
		closeControl(false);
		control = copy;
		controls.add(new ProjectEntry(target, copy.description(), copy.getFileName()));
		saveControl();
		saveProject();
		modelModified();
		notifySelected(copy);
		return copy;
	}

	/**
	 * Renames the open control and its file; runs that use it follow. Returns the new name.
	 */
	public String renameControl(String newName) {
		if (control == null || !isUniqueControlName(newName)) {
			return control == null ? newName : control.name();
		}
		String oldName = control.name();
		ProjectEntry entry = getControlInfo(oldName);
		new File(FileUtil.joinPath(projectDirectory(), control.getFileName())).delete();
		control.setName(newName);
		control.setFileName(FileUtil.toFileName(newName, ".control"));
		if (entry != null) {
			entry.setName(newName);
		}
		saveControl();
		getRunManager().updateRunsControl(oldName, newName);
		modelModified();
		saveProject();
		notifyRenamed(oldName, newName);
		notifyListeners(listener -> listener.onPairChanged(oldName, newName));
		return newName;
	}

	public int deleteControl(String controlName) {
		ProjectEntry entry = getControlInfo(controlName);
		if (entry == null) {
			return -1;
		}
		if (control != null && DataUtil.nameComparator().equals(control.name(), controlName)) {
			Control removed = control;
			closeControl(false);
			notifyItemRemoved(removed);
		}
		controls.remove(entry);
		new File(FileUtil.joinPath(projectDirectory(), entry.getId())).delete();
		getRunManager().deleteRunsByControl(controlName);
		modelModified();
		saveProject();
		notifyListeners(listener -> listener.onNoteChanged(controlName));
		return 0;
	}

	public Control importControl(String controlName, String path) {
		File from = new File(path);
		Control imported = Control.readFromFile(path);
		if (imported == null || !isUniqueControlName(imported.name())) {
			ErrorProcessor.notifyError(10203, new Object[] {path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return null;
		}
		File to = new File(FileUtil.joinPath(projectDirectory(), from.getName()));
		if (!to.equals(from)) {
			copy(from, to);
		}
		closeControl(true);
		control = imported;
		controls.add(new ProjectEntry(imported.name(), imported.description(), imported.getFileName()));
		modelModified();
		saveProject();
		notifySelected(imported);
		return imported;
	}

	public String defaultBasinName(String baseName) {
		return uniqueName(baseName.isEmpty() ? "Basin" : baseName, getBasinNameList());
	}

	public String defaultMetName(String baseName) {
		return uniqueName(baseName.isEmpty() ? "Met" : baseName, getMetNameList());
	}

	public String defaultControlName(String baseName) {
		return uniqueName(baseName.isEmpty() ? "Control" : baseName, getControlNameList());
	}

	/**
	 * The base name followed by the first number that no name in the list takes: "Basin 1",
	 * "Basin 2" ...
	 */
	private static String uniqueName(String baseName, List<String> names) {
		for (int n = 1; ; n++) {
			String candidate = baseName + " " + n;
			if (names.stream().noneMatch(name -> DataUtil.nameComparator().equals(name, candidate))) {
				return candidate;
			}
		}
	}

	/**
	 * Imports a HEC-1 input file: a new basin model, meteorologic model and control, named after
	 * the given name, are filled from the file's cards. Returns the import status (0 when it
	 * succeeded).
	 */
	public int importHEC1(String filePath, String name, String startDate, String endDate, String desc) {
		BasinModel3 basin = createNewBasin(isUniqueBasinName(name) ? name : defaultBasinName(name), desc, true);
		MetProxy met = createNewMet(isUniqueMetName(name) ? name : defaultMetName(name), desc, true);
		Control created = createNewControl(isUniqueControlName(name) ? name : defaultControlName(name), desc, false);
		if (basin == null || met == null || created == null) {
			return -1;
		}
		created.setStartDate(startDate);
		created.setEndDate(endDate);
		// The gages the cards fill are written into the project's DSS file, which must be there.
		new HecDataManager(dssFileName).closeDSSFile();
		BasinCardApplier applier = new BasinCardApplier(basin.acquireModel(), met.acquire(), created,
				ProjectDataRegistry.getGageData());
		int status = applier.importFile(filePath, dssFileName);
		basin.loadFromDirectory(projectDirectory());
		met.loadFromPath(projectDirectory());
		met.release();
		met.release();
		basin.release();
		basin.release();
		saveControl();
		ProjectDataRegistry.saveAll();
		saveProject();
		return status;
	}

	/**
	 * Imports a run of another project (its .hms file given): the run, with the notes as its
	 * description, joins this project's runs, and its control comes along when this project
	 * has none of that name. Returns the run manager's result, or -1 when the run is not found.
	 */
	public int importRun(String otherProjectFile, String runName, String notes) {
		String otherDirectory = FileUtil.parentPath(otherProjectFile);
		String runFile = FileUtil.joinPath(otherDirectory,
				FileUtil.addExtension(FileUtil.removeExtension(FileUtil.fileName(otherProjectFile)), ".run"));
		RunProject source = new RunManager(this, runFile).findRun(runName);
		if (source == null) {
			return -1;
		}
		// The control comes first: the copy keeps only the names this project holds.
		if (!isControlInList(source.getControlName())) {
			importControl(source.getControlName(), FileUtil.joinPath(otherDirectory, FileUtil.toFileName(source.getControlName(), ".control")));
			saveControl();
		}
		RunProject run = new RunProject(source);
		if (notes != null && !notes.isEmpty()) {
			run.setDescription(notes);
		}
		return getRunManager().addRun(run);
	}

	// ---------------------------------------------------------------- files

	/**
	 * The project's own configuration files: the project file, model and control files, the
	 * run list and the data files.
	 */
	public Set<String> configFiles(boolean includeMissing) {
		Set<String> files = new LinkedHashSet<>();
		files.add(projectFileName);
		for (BasinModel3 basin : basins) {
			files.add(FileUtil.joinPath(projectDirectory(), basin.getFilenameSync()));
		}
		for (MetProxy met : mets) {
			files.add(FileUtil.joinPath(projectDirectory(), met.getFilename()));
		}
		for (ProjectEntry entry : controls) {
			files.add(FileUtil.joinPath(projectDirectory(), entry.getId()));
		}
		files.add(FileUtil.joinPath(projectDirectory(), FileUtil.addExtension(name(), ".run")));
		files.add(getDefaultGageFilePath());
		files.add(getDefaultGridFilePath());
		if (!includeMissing) {
			files.removeIf(path -> !new File(path).exists());
		}
		return files;
	}

	/**
	 * Every file the project owns: its configuration files and those of its runs and analyses.
	 */
	public Set<String> getFilePaths(boolean includeMissing) {
		Set<String> files = configFiles(includeMissing);
		files.addAll(getRunManager().getRunFilePaths());
		files.addAll(getForecastManager().listFilePaths());
		files.addAll(getFrequencyAnalysisManager().collectOutputFiles());
		files.addAll(getDepthAreaAnalysisManager().getFilePaths());
		files.addAll(getOptimizationManager().getFileNames());
		files.addAll(snapshotAlbum().getStateFilePaths());
		files.add(dssFileName);
		if (!includeMissing) {
			files.removeIf(path -> !new File(path).exists());
		}
		return files;
	}

	/**
	 * Deletes the project's files; with keepData the DSS file stays. Returns 0, or -1 when some
	 * file could not be deleted.
	 */
	public int deleteProjectFiles(boolean keepData) {
		int result = 0;
		for (String path : getFilePaths(false)) {
			if (keepData && path.equals(dssFileName)) {
				continue;
			}
			File file = new File(path);
			if (file.exists() && !file.delete()) {
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Deletes the model files (deleteModels) and the data files (deleteData) of the project.
	 */
	public int deleteComponents(boolean deleteModels, boolean deleteData) {
		int result = 0;
		if (deleteModels) {
			closeControl(false);
			result = deleteProjectFiles(!deleteData);
			getForecastManager().deleteFiles();
			getFrequencyAnalysisManager().deleteFiles();
			getEnsembleAnalysisManager().deleteAllFiles();
			getOptimizationManager().deleteFiles();
			getMonteCarloManager().deleteOutputFiles();
			snapshotAlbum().deleteStateFiles();
			savePermitted = false; // the files are gone: closeProject's saveAll must not write them back
		}
		if (deleteData && !new File(dssFileName).delete() && new File(dssFileName).exists()) {
			result = -1;
		}
		return result;
	}

	/**
	 * Brings the old project's DSS file into this project under this project's DSS file name, and
	 * points the gages and tables that read the old project's DSS file at it, and the gages, tables
	 * and grids that read another file of the old project's folder, or of a folder in it other than
	 * this project's, at its copy in this one; save writes the data files. The callers save the
	 * project after: a rename's runs, read again from the copied run file, would otherwise be
	 * written here still naming the old folder's DSS files.
	 */
	public void localizeInternalData(String oldDssFileName, boolean save) {
		if (oldDssFileName != null && !oldDssFileName.equals(dssFileName)) {
			File from = new File(oldDssFileName);
			File to = new File(dssFileName);
			if (from.exists() && !to.exists()) {
				copy(from, to);
			}
			java.nio.file.Path oldFolder = from.getAbsoluteFile().getParentFile().toPath();
			java.nio.file.Path newFolder = to.getAbsoluteFile().getParentFile().toPath();
			for (hms.model.data.gage.DataEntry gage : ProjectDataRegistry.getGageData().getGages()) {
				File file = new File(gage.getPathname().getFilePath());
				java.nio.file.Path path = file.getAbsoluteFile().toPath();
				if (file.getName().equals(from.getName())) {
					gage.setDssFile(dssFileName);
				} else if (path.startsWith(oldFolder) && !path.startsWith(newFolder)) {
					gage.setDssFile(newFolder.resolve(oldFolder.relativize(path)).toString());
				}
			}
			for (hms.model.data.PairedData table : ProjectDataRegistry.getPairedData().getAll()) {
				File file = new File(table.getDescription());
				java.nio.file.Path path = file.getAbsoluteFile().toPath();
				if (file.getName().equals(from.getName())) {
					table.loadData(dssFileName, false, false);
				} else if (path.startsWith(oldFolder) && !path.startsWith(newFolder)) {
					table.loadData(newFolder.resolve(oldFolder.relativize(path)).toString(), false, false);
				}
			}
			for (hms.model.data.grid.CropGrid grid : ProjectDataRegistry.getGridData().getGrids()) {
				java.nio.file.Path path = new File(grid.getWindow().getFilename()).getAbsoluteFile().toPath();
				if (path.startsWith(oldFolder) && !path.startsWith(newFolder)) {
					grid.setWindowFromCode(newFolder.resolve(oldFolder.relativize(path)).toString());
				}
			}
		}
		if (save) {
			ProjectDataRegistry.saveAll();
		}
	}

	/**
	 * Copies the DSS files the project's data references outside the project folder into it, and
	 * points the gages that read them at the copies.
	 */
	public void localizeExternalDssData(boolean save, ProjectManager manager) {
		String directory = new File(projectDirectory()).getAbsolutePath();
		for (String path : ProjectDataRegistry.collectDssFiles(name(), projectDirectory())) {
			File from = new File(path);
			if (from.exists() && !directory.equals(from.getAbsoluteFile().getParent())) {
				File to = new File(directory, from.getName());
				copy(from, to);
				for (hms.model.data.gage.DataEntry gage : ProjectDataRegistry.getGageData().getGages()) {
					if (new File(gage.getPathname().getFilePath()).getAbsolutePath().equals(from.getAbsolutePath())) {
						gage.setDssFile(to.getPath());
					}
				}
			}
		}
		if (save) {
			saveAll();
		}
	}

	/**
	 * Leaves the data in the old project folder: while no DSS file of this project exists, the
	 * project refers to the old project's DSS file.
	 */
	public void specifyExternalDssData(String oldDirectory) {
		if (!new File(dssFileName).exists()) {
			File old = new File(oldDirectory, new File(dssFileName).getName());
			for (String path : ProjectDataRegistry.collectDssFiles(name(), oldDirectory)) {
				if (new File(path).getName().endsWith(".dss") && !old.exists()) {
					old = new File(path);
				}
			}
			if (old.exists()) {
				dssFileName = old.getPath();
			}
		}
	}

	public void updateSubordinateExternalData(String oldDirectory, String newDirectory) {
		getForecastManager().relocateAlternatives(newDirectory);
		getFrequencyAnalysisManager().relocateAll(DataUtil.getFrequencyDir());
		getEnsembleAnalysisManager().relocate(newDirectory);
		getDepthAreaAnalysisManager().setDirectory(newDirectory);
		getOptimizationManager().setDirectory(DataUtil.getOptimizerDir());
		getMonteCarloManager().setBaseDirectory(DataUtil.getMontecarloDir());
	}

	/**
	 * Writes the terrain list into this project's terrain file, so the split copy keeps its terrains.
	 */
	public void localizeTerrainData() {
		if (ProjectDataRegistry.getTaskManager() != null) {
			ProjectDataRegistry.getTaskManager().saveToFile(ProjectDataRegistry.getTaskManager().getFilePath());
		}
	}

	/**
	 * Brings every model of a project saved by an older version up to this one by opening and
	 * saving it.
	 */
	public void updateAllComponents() {
		for (BasinModel3 basin : basins) {
			basin.acquireModel();
			basin.loadFromDirectory(projectDirectory());
			basin.release();
		}
		for (MetProxy met : mets) {
			met.acquire();
			met.loadFromPath(projectDirectory());
			met.release();
		}
		getRunManager().saveRuns();
		setSavedModelVersion(HmsVersion.getVersion(3));
		saveProject();
	}

	// ---------------------------------------------------------------- closing

	/**
	 * Saves what changed and closes the models, the control and the managers.
	 */
	public void closeProject() {
		if (closed) {
			return;
		}
		notifyClosing();
		// The result caches close before the models, so a task they queued skips instead of opening a closed
		// model again (its release would save it into the project opened next).
		ProjectDataRegistry.releaseForProject(this);
		saveAll();
		closeControl(false);
		for (BasinModel3 basin : basins) {
			basin.close(false);
		}
		for (MetProxy met : mets) {
			met.close(false);
		}
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * The project or one of its components changed since it was last saved.
	 */
	public boolean hasChanges() {
		File file = new File(projectFileName);
		return !file.exists() || getLastComponentModifiedTime().getTimeInMillis() > file.lastModified();
	}

	@Override
	public void releaseReferences() {
		releaseManagers();
		ProjectDataRegistry.releaseForProject(this);
		ProjectDataRegistry.clearProject(this);
		basins.clear();
		mets.clear();
		controls.clear();
		super.releaseReferences();
	}

	@Override
	public HecTime getLastComponentModifiedTime() {
		HecTime latest = new HecTime(getLastModifiedTime());
		for (BasinModel3 basin : basins) {
			later(latest, basin.getLastModifiedTime());
		}
		for (MetProxy met : mets) {
			later(latest, met.getLastModified());
		}
		if (runManager != null) {
			later(latest, runManager.getLastComponentModifiedTime());
		}
		return latest;
	}

	@Override
	public HecTime getLastDependentModifiedTime() {
		return runManager == null ? new HecTime(getLastModifiedTime()) : runManager.getLastDependentModifiedTime();
	}

	/**
	 * The description the first block of an imported model file gives, as the project file lists it.
	 */
	private static String fileDescription(File file) {
		List<ParsedLine> list = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			FileUtil.readBlock(in, list, false, false);
		} catch (IOException e) {
			return "";
		}
		return list.stream().filter(line -> line.key.equalsIgnoreCase("Description")).map(line -> line.value)
				.findFirst().orElse("");
	}

	private static void copy(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			ErrorProcessor.notifyError(10163, new Object[] {from.getPath(), to.getPath()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
	}

	private static void later(HecTime latest, HecTime time) {
		if (time != null && time.isDefined() && (!latest.isDefined() || time.greaterThan(latest))) {
			latest.set(time);
		}
	}

	// ---------------------------------------------------------------- events

	public void notifyDepthAreaAnalysisCompute(DepthAreaAnalysis analysis, boolean success) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onDataSetChanged(analysis, success);
			}
		}
	}

	private void notifyClosing() {
		for (ComputeLink link : getObserversCopy()) {
			link.onProjectClosing();
		}
	}

	/**
	 * Hands an event to the project listeners. Their events by kind: basin added onBasinChanged, renamed
	 * onCreated(old, new), removed onSelected; met added onMetChanged, renamed onAttributeChanged, removed
	 * onFileRemoved; control added onItemSelected, renamed onPairChanged, removed onNoteChanged (onItemAdded
	 * closes its editor tab and selection).
	 */
	private void notifyListeners(java.util.function.Consumer<ProjectListenerAdapter> event) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				event.accept((ProjectListenerAdapter) link);
			}
		}
	}

	private void notifyBasinChanged(BasinModel3 basin) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onBasinChanged(basin);
			}
		}
	}

	private void notifyMetChanged(MetProxy met) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onMetChanged(met);
			}
		}
	}

	private void notifyRenamed(String oldName, String newName) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onRenamed(oldName, newName);
			}
		}
	}

	private void notifyCreated(String itemName, String path) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onCreated(itemName, path);
			}
		}
	}

	private void notifyRemoved(String itemName) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onRemoved(itemName);
			}
		}
	}

	private void notifySelected(Control selected) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onItemSelected(selected);
			}
		}
	}

	private void notifyItemAdded(Control added) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onItemAdded(added);
			}
		}
	}

	private void notifyItemRemoved(Control removed) {
		for (ComputeLink link : getObserversCopy()) {
			if (link instanceof ProjectListenerAdapter) {
				((ProjectListenerAdapter) link).onItemRemoved(removed);
			}
		}
	}
}
