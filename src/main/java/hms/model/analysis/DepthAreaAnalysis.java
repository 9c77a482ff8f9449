/*
 * Holds the settings of one depth-area analysis and runs it: name, description, DSS and log files,
 * time window, basin and met model names, analysis points, and output mode. Each setter returns
 * early when the value is unchanged. Otherwise it stores the value and passes it to the listeners
 * that are DepthAreaSettings, but only when updateLastModified reports true. Three locks split the
 * shared state: lock3 guards the point list, stateLock guards the model names, and dataLock guards
 * the result store and spatial dataset. compute validates the settings, borrows the met and basin
 * models through their proxies, runs a BasinAnalysisTask on copies of them, and releases the
 * proxies in a finally block.
 */
package hms.model.analysis;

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
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.cache.ResultStore;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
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
import hms.model.project.RunProject;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.task.GarbageCollectTask;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class DepthAreaAnalysis extends ComputeBase implements Comparable {
	protected String name;

	protected String description;

	protected String logFileName;

	protected String dssFileName;

	/**
	 * Written only by setIdent; nothing shown here reads it.
	 */
	private String ident;

	private boolean saved;

	private boolean running2;

	private int pendingCount;

	/**
	 * Guards analysisPoints. It is reentrant, so removePointIfPresent and removePointsWithPart can
	 * call removeAnalysisPoint while already holding it.
	 */
	private ReentrantLock lock3;

	protected List<AnalysisPoint> analysisPoints;

	private TimeWindow timeWindow;

	private SaveStateRatioSettings options;

	private String metModelName;

	private String basinModelName;

	/**
	 * Proxy for the basin named by basinModelName. loadBasinProxy fills it lazily and replaces it
	 * when the name changes.
	 */
	private BasinModel3 basinProxy;

	/**
	 * Model acquired from basinProxy by getBasinModel. It stays held until releaseBasin releases
	 * the proxy and clears this field.
	 */
	private BasinModel2 basinModel;

	/**
	 * Guards basinModelName and metModelName. Listeners are notified only after it is unlocked.
	 */
	private ReentrantLock stateLock = new ReentrantLock();

	private BasinProxyListener basinListener8;

	private ElementWatcher basinWatcher;

	private ReachWatcher metWatcher;

	private AnalysisRunner runControl;

	/**
	 * Result store created lazily by getDataStore4. clearLastExecution disposes it and sets it to
	 * null, so the next access builds a fresh one.
	 */
	private ResultStore dataStore3;

	private ReentrantLock dataLock;

	/**
	 * Spatial result set. It is created on demand under dataLock, and clearLastExecution deletes
	 * its file.
	 */
	private DataSet outputs;

	private OutputControlMode outputType;

	/**
	 * Task of the run in progress. While it is set, notifyErrorMessage sends errors to this task
	 * instead of the global processor.
	 */
	private BasinAnalysisTask currentRun;

	public DepthAreaAnalysis(String name) {
		this(name, "");
	}

	public DepthAreaAnalysis(String name, String outputFPart) {
		super();
		this.name = name;
		description = "";
		// Sets dssFileName to a file named after the analysis in the project directory and creates
		// that file when it does not exist; the returned path is not needed here.
		resolveDssPath(this.name);
		saved = true;
		lock3 = new ReentrantLock();
		analysisPoints = new ArrayList<AnalysisPoint>();
		// A project must already be registered, because its time zone seeds the time window.
		Project project = ProjectDataRegistry.getProject();
		TimeZone zone = project.projectTimeZone();
		timeWindow = new TimeWindow(zone);
		// Starts with no ratio, no flow ratio for sources or subbasins, and no saved state.
		initDefaults();
		metModelName = "";
		basinModelName = "";
		basinProxy = null;
		basinModel = null;
		basinListener8 = null;
		basinWatcher = null;
		metWatcher = null;
		// Derives the log name from the analysis name and creates the file in the working
		// directory if it is missing.
		ensureLogFile();
		runControl = null;
		outputs = null;
		dataStore3 = null;
		dataLock = new ReentrantLock();

		outputType = OutputControlMode.ALL;
	}

	/**
	 * Copies the description, time window, options, model names, points, and output mode from the
	 * source. Run state, the result store, and the proxy wiring start empty.
	 */
	public DepthAreaAnalysis(DepthAreaAnalysis source, String name) {

		super(source);
		this.name = name;
		description = source.description;
		// The DSS file is derived from the new name, so the copy does not write into the source's
		// file.
		resolveDssPath(this.name);
		saved = true;
		lock3 = new ReentrantLock();
		analysisPoints = new ArrayList<AnalysisPoint>();
		timeWindow = new TimeWindow(source.getTimeWindow());
		options = new SaveStateRatioSettings(source.getOptions());
		basinProxy = null;
		basinModel = null;
		basinListener8 = null;

		basinWatcher = null;
		metWatcher = null;
		metModelName = "";
		// The names go through the setters so that the basin proxy is loaded and listeners are
		// told. Empty names are skipped and the fields stay "".
		if (source.getMetModelName() != null && source.getMetModelName().length() > 0) {
			setMetModelName(source.getMetModelName());
		}
		basinModelName = "";
		if (source.getBasinModelName() != null && source.getBasinModelName().length() > 0) {
			setBasin(source.getBasinModelName());
		}
		int len = source.analysisPoints.size();

		// Each point is rebuilt with this analysis as its owner rather than shared with the
		// source.
		for (int kx = 0; kx < len; kx++) {
			AnalysisPoint ap = source.analysisPoints.get(kx);
			AnalysisPoint newap = new AnalysisPoint(ap, this);
			analysisPoints.add(newap);
		}

		runControl = null;
		outputs = null;

		dataStore3 = null;
		dataLock = new ReentrantLock();
		outputType = source.getOutputType();
	}

	@Override
	public ComputeType getType() {
		return ComputeType.DEPTH_AREA;
	}

	public int compareByName(DepthAreaAnalysis da) {
		String lname = this.getName();
		String rname = da.getName();
		return DataUtil.getCollator().compare(lname, rname);
	}

	@Override
	public boolean equals(Object o) {
		// Equality compares only the names, using the collator. Any object that is not a
		// DepthAreaAnalysis fails the cast and returns false.
		if (o == null) {
			return false;
		}
		try {
			DepthAreaAnalysis da = (DepthAreaAnalysis) o;
			if (!DataUtil.getCollator().equals(da.getName(), this.getName())) {
				return false;
			}
		} catch (ClassCastException cx) {
			return false;
		}
		return true;
	}

	private void initDefaults() {
		options = new SaveStateRatioSettings();
		options.setRatioType(RatioType.NO_RATIO);
		options.setUseFlowRatioForSources(false);
		options.setUseFlowRatioForSubbasins(false);
		options.setSaveStateType(SaveTiming.NONE);
	}

	@Override
	public void dispose() {
		super.dispose();
		// cleanDSSFileName writes the normalized file name into the container, and that name is
		// used to close any open handle.
		stringContainer name = new stringContainer();
		HecDataManager.cleanDSSFileName(this.getDssFileName(), name);
		if (HecDataManager.doesDSSFileExist(name.toString())) {
			new HecDataManager(name.toString()).closeDSSFile();
		}
		// Watchers are detached before the basin model is released and the proxy listener is
		// disposed, so no watcher outlives the model it watches.
		detachListeners();
		releaseBasin();
		if (basinListener8 != null) {

			basinListener8.dispose();
			basinListener8 = null;
		}
		basinProxy = null;
		runControl = null;
		outputs = null;
		dataStore3 = null;
	}

	/** The name the analysis results are kept under in the grid store. */
	public String getKey() {
		return getName();
	}

	/** True when the analysis names its basin and met models and has at least one analysis point. */
	public boolean isReady() {
		return !getBasinModelName().isEmpty() && !getMetModelName().isEmpty() && !getAnalysisPoints().isEmpty();
	}

	/** @return the analysis point of the given name, or null */
	public AnalysisPoint getAnalysis(String name) {
		return findAnalysisPoint(name);
	}

	/**
	 * Scans the points linearly under lock3 and returns the first whose name the collator ranks
	 * equal; returns null when none match.
	 */
	public AnalysisPoint findAnalysisPoint(String name) {
		AnalysisPoint ap = null;
		lock3.lock();
		try {
			Iterator<AnalysisPoint> pointx = analysisPoints.iterator();
			while (pointx.hasNext()) {
				AnalysisPoint myap = pointx.next();
				int x = DataUtil.getCollator().compare(name, myap.getName());
				if (x == 0) {
					ap = myap;
					break;
				}
			}
		} finally {
			lock3.unlock();
		}
		return ap;
	}

	public List<AnalysisPoint> getAnalysisPoints() {
		List<AnalysisPoint> apList = null;
		lock3.lock();
		try {
			// Returns a snapshot, so callers can iterate without holding lock3 while the live list
			// keeps changing.
			apList = new ArrayList<AnalysisPoint>(analysisPoints);
		} finally {
			lock3.unlock();
		}
		return apList;
	}

	public BasinModel2 getBasinModel() {
		// Acquires the model from the proxy on first use. The result is null while no basin is
		// named or the project has no such basin.
		if (basinModel == null) {

			BasinModel3 bmp = this.getBasinProxy5();
			if (bmp != null) {
				basinModel = bmp.acquireModel();
			}
		}
		return basinModel;
	}

	public void releaseBasin() {
		if (basinProxy == null) {
			return;
		}
		// Releases only when a model is held, so each acquire in getBasinModel is matched by at
		// most one release.
		if (basinModel != null) {
			basinProxy.release();
			basinModel = null;
		}
	}

	/**
	 * Replaces any existing element and reach watchers with new ones bound to the given model and
	 * its element store.
	 */
	void attachBasinListeners(BasinModel2 bm) {
		if (basinWatcher != null) {
			basinWatcher.dispose();
			basinWatcher = null;
		}
		if (metWatcher != null) {
			metWatcher.detach();
			metWatcher = null;
		}

		basinWatcher = new ElementWatcher(this, bm, this);

		List<BasinElement2> eList = bm.getElements();
		metWatcher = new ReachWatcher(this, bm.getElementStore(), this);
	}

	final void detachListeners() {
		if (basinWatcher != null) {
			basinWatcher.dispose();
			basinWatcher = null;
		}

		if (metWatcher != null) {
			metWatcher.detach();
			metWatcher = null;
		}
	}

	protected BasinModel3 getBasinProxy5() {

		// The proxy is loaded only while the field is null; a name change reaches loadBasinProxy
		// through setBasin.
		if (basinProxy == null) {

			basinProxy = loadBasinProxy(getBasinModelName());
		}
		return basinProxy;
	}

	private BasinModel3 loadBasinProxy(String basinName) {

		// If the proxy already has the requested name it is reused. Otherwise watchers, the held
		// model, and the proxy listener are torn down before the proxy is dropped.
		if (basinProxy != null) {
			if (DataUtil.getCollator().equals(basinName, basinProxy.getNameSync())) {
				return basinProxy;
			}
			detachListeners();
			if (basinModel != null) {

				releaseBasin();
			}
			if (basinListener8 != null) {

				basinListener8.dispose();
				basinListener8 = null;
			}

			basinProxy = null;
		}
		// A null or empty name leaves no proxy loaded, so there is no listener and no watchers.
		if (basinName == null || basinName.length() <= 0) {
			return basinProxy;
		}

		Project project = ProjectDataRegistry.getProject();
		basinProxy = project.getBasinProxy(basinName);
		if (basinProxy == null) {
			return basinProxy;
		}

		basinListener8 = new BasinProxyListener(basinProxy, this);

		// The model is only borrowed to attach watchers and is released right away. While the
		// proxy is closed, no watchers are attached here.
		if (basinProxy.isOpen()) {

			BasinModel2 bm = basinProxy.acquireModel();
			attachBasinListeners(bm);
			basinProxy.release();
		}

		return basinProxy;
	}

	public String getBasinModelName() {
		return readBasinModelName();
	}

	@Override
	public String getBasinName() {
		return readBasinModelName();
	}

	public String readBasinModelName() {
		String name = "";
		stateLock.lock();
		try {
			name = basinModelName;
		} finally {
			stateLock.unlock();
		}
		return name;
	}

	@Override
	public void setBasin(String basinName) {
		// Stays false on the early return, so the finally block unlocks without notifying anyone.
		boolean notify = false;
		stateLock.lock();
		try {
			// Null is stored as "", which keeps isReady and validateRun working on a non-null
			// string.
			if (basinName == null) {
				basinName = "";
			}
			if (DataUtil.getCollator().equals(basinModelName, basinName)) {
				notify = false;
				return;
			}
			basinModelName = basinName;

			// Loads the proxy for the new name while stateLock is held, so readers never see a
			// name without the matching proxy.
			loadBasinProxy(basinModelName);
			setBasinName(basinName);
			notify = true;
		} finally {
			stateLock.unlock();
			if (notify) {
				// Listeners run after the unlock, so a listener that reads the basin name does not
				// wait on stateLock.
				propagateBasinName(basinModelName);
			}
		}
	}

	public String getMetModelName() {
		return readMetModelName();
	}

	@Override
	public String getMeteorologyName() {
		return readMetModelName();
	}

	public String readMetModelName() {
		String name = "";
		stateLock.lock();
		try {
			name = metModelName;
		} finally {
			stateLock.unlock();
		}
		return name;
	}

	/**
	 * Follows the same no-change check and notify-after-unlock order as setBasin. No met proxy is
	 * loaded here; compute fetches it when it runs.
	 */
	public void setMetModelName(String metName) {
		boolean notify = false;
		stateLock.lock();
		try {
			if (metName == null) {
				metName = "";
			}
			if (DataUtil.getCollator().equals(metModelName, metName)) {
				notify = false;
				return;
			}
			metModelName = metName;
			setMetName(metModelName);

			notify = true;
		} finally {
			stateLock.unlock();
			if (notify) {
				propagateMetName(metModelName);
			}
		}
	}

	private void removePointIfPresent(String fPart) {
		if (fPart == null || fPart.length() < 1) {
			return;
		}
		lock3.lock();
		try {

			if (analysisPoints.size() < 1) {
				return;
			}
			// Iterates a copy because removeAnalysisPoint removes from the live list. Only the
			// first point whose name matches is removed.
			ArrayList<AnalysisPoint> pointxs = new ArrayList<AnalysisPoint>(analysisPoints);
			Iterator<AnalysisPoint> pointx = pointxs.iterator();

			while (pointx.hasNext()) {
				AnalysisPoint ap = pointx.next();
				if (DataUtil.getCollator().equals(fPart, ap.getName())) {
					removeAnalysisPoint(ap.getName());

					break;
				}
			}
		} finally {
			lock3.unlock();
		}
	}

	/**
	 * Removes the first point whose name the collator ranks equal, tells listeners, then disposes
	 * the point. Returns the removed point, or null when no name matches.
	 */
	public AnalysisPoint removeAnalysisPoint(String name) {
		AnalysisPoint point = null;
		lock3.lock();
		try {
			Iterator<AnalysisPoint> pointx = analysisPoints.iterator();
			while (pointx.hasNext()) {
				AnalysisPoint myap = pointx.next();
				int x = DataUtil.getCollator().compare(name, myap.getName());
				if (x == 0) {
					point = myap;
					break;
				}
			}
			if (point != null) {

				analysisPoints.remove(point);

				// Listeners are told while lock3 is still held and before the point is disposed.
				propagateRemovePoint(point);
				point.dispose();
			}
		} finally {
			lock3.unlock();
		}

		return point;
	}

	@Override
	public void setDssFileName(String fileName) {
		File f;
		// The comparison ignores case, so "Run.DSS" and "run.dss" count as the same file and leave
		// the current results alone.
		if (dssFileName != null && dssFileName.equalsIgnoreCase(fileName)) {
			return;
		}
		String myPath = FileUtil.getParentPath(fileName);
		f = new File(myPath);
		// When the parent directory cannot be both read and written, the path falls back to the
		// one derived from the analysis name.
		if (!f.canRead() || !f.canWrite()) {
			dssFileName = resolveDssPath(name);
		} else {
			dssFileName = fileName;
		}
		if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
			new HecDataManager(dssFileName).close();
		}
		// Results from the previous file no longer apply, so the store and the spatial output are
		// cleared before listeners hear the new name.
		clearLastExecution();
		propagateDssFileName(dssFileName);
	}

	@Override
	public String getDssFileName() {
		return dssFileName;

	}

	public void setLogFileName(String fName) {

		if (this.logFileName != null && fName != null && DataUtil.getCollator().equals(this.logFileName, fName)) {
			return;
		}
		logFileName = fName;
	}

	/**
	 * The base, without extension, of the file names made from an analysis name; null for a null
	 * name.
	 */
	public static String toFileBaseName(String name) {
		return (name == null) ? null : FileUtil.buildSafeFileName(name, "");
	}

	public String getFileBaseName() {
		return toFileBaseName(getName());
	}

	/**
	 * For the name "Storm", the base handed to buildSafeFileName is "Storm_daa" with extension
	 * ".log".
	 */
	protected static String logFileNameFor(String da) {
		return FileUtil.buildSafeFileName(da + "_daa", ".log");
	}

	@Override
	public String ensureLogFile() {
		// A null name becomes "". An empty log name with an empty analysis name returns "" without
		// touching the disk.
		if (logFileName == null) {
			logFileName = "";
		}
		if (logFileName.length() == 0) {
			if (name.length() == 0) {
				return logFileName;
			}
			logFileName = logFileNameFor(name);
		}
		String path = FileUtil.joinPath(DataUtil.getWorkingDir(), logFileName);
		File f = new File(path);
		if (!f.exists()) {
			// A failed create is reported with code 14005. Missing read or write access is
			// reported separately with 14004. The name is returned in both cases.
			try {
				f.createNewFile();
			} catch (java.io.IOException x) {
				ErrorProcessor.notifyError(14005, new Object[] { logFileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		if (!f.canWrite() || !f.canRead()) {
			ErrorProcessor.notifyError(14004, new Object[] { logFileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return logFileName;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public List<String> readLogLines() {
		List<String> lines = null;
		// Returns null when no log name can be derived; otherwise returns the lines read from the
		// file in the working directory.
		if (logFileName == null) {
			ensureLogFile();
		}
		if (logFileName == null || logFileName.length() <= 0) {
			return lines;
		}
		lines = FileUtil.readLines(DataUtil.getWorkingDir(), logFileName);
		return lines;
	}

	public AnalysisPoint addAnalysisPoint(String fPart) {
		AnalysisPoint nap = null;
		// Returns null when a point with an equal or same-safe-form name already exists, so
		// duplicates are never added.
		if (!hasAnalysisPoint(fPart)) {

			nap = new AnalysisPoint(fPart, this);
			addPointInternal(nap);
		}
		return nap;
	}

	protected void addPointInternal(AnalysisPoint anap) {
		lock3.lock();
		try {

			// Listeners are told in the finally block after the unlock, so they hear about the
			// point even if the add throws.
			analysisPoints.add(anap);
		} finally {
			lock3.unlock();
			propagateAddPoint(anap);
		}
	}

	public boolean hasAnalysisPoint(String fPart) {
		boolean match = false;
		lock3.lock();
		try {
			// Two names also count as a match when replaceUnsafeChars maps them to the same
			// string, because points with such names would share the same safe-form key.
			String tmp = FileUtil.replaceUnsafeChars(fPart);
			Iterator<AnalysisPoint> pointx = analysisPoints.iterator();
			while (pointx.hasNext()) {
				AnalysisPoint ap = pointx.next();
				int x = DataUtil.getCollator().compare(fPart, ap.getName());
				if (x == 0) {
					match = true;
					break;
				}
				String tmp2 = FileUtil.replaceUnsafeChars(ap.getName());
				if (tmp.compareTo(tmp2) == 0) {
					match = true;
					break;
				}
			}
		} finally {
			lock3.unlock();
		}
		return match;
	}

	/**
	 * Renames a basin element inside every point. An empty new name delegates to
	 * removePointsWithPart instead.
	 */
	public void updatePointPaths(String path, String oldFPart, String newFPart) {
		if (path == null || path.length() < 1) {
			return;
		}
		if (oldFPart == null || oldFPart.length() < 1) {
			return;
		}
		lock3.lock();
		try {
			if (analysisPoints.size() < 1) {
				return;
			}
			if (newFPart == null || newFPart.length() < 1) {
				removePointsWithPart(path, oldFPart);
				return;
			}
			// The old element is dropped from the store globally and then from each point's
			// element list in the store, before each point renames its own reference.
			ResultStore ds = this.getDataStore4();
			ds.removeElement(oldFPart);
			ArrayList<AnalysisPoint> pxs = new ArrayList<AnalysisPoint>(analysisPoints);
			Iterator<AnalysisPoint> px = pxs.iterator();
			while (px.hasNext()) {
				AnalysisPoint ap = px.next();
				String otherName = ap.getName();
				ds.removePointElement(otherName, oldFPart);

				if (newFPart.length() > 0) {
					ap.renameElement(oldFPart, newFPart);
				} else {
					ap.dispose();
					px.remove();
				}
			}
			// The store is saved only when the removals changed it. The analysis is marked
			// modified either way.
			if (ds.isModified()) {
				ds.save();
			}
			setModifiedNow();
		} finally {
			lock3.unlock();
		}
	}

	/**
	 * Tells every point that the element was removed but keeps all the points. Null or empty
	 * arguments, or an empty list, return early.
	 */
	public void setAllPointsPart(String path, String oldFPart) {
		if (path == null || path.length() < 1) {
			return;
		}
		if (oldFPart == null || oldFPart.length() < 1) {
			return;
		}
		lock3.lock();
		try {
			if (analysisPoints.size() < 1) {
				return;
			}
			ArrayList<AnalysisPoint> pxs = new ArrayList<AnalysisPoint>(analysisPoints);
			Iterator<AnalysisPoint> px = pxs.iterator();
			while (px.hasNext()) {
				AnalysisPoint ap = px.next();
				ap.onElementRemoved(oldFPart);
			}
			setModifiedNow();
		} finally {
			lock3.unlock();
		}
	}

	/**
	 * For each point whose element name equals fPart, calls removePointIfPresent with that name.
	 * Every other point is told the element changed. The loop works on a copy, so removals do not
	 * disturb it.
	 */
	public void removePointsWithPart(String path, String fPart) {
		if (path == null || path.length() < 1) {
			return;
		}
		if (fPart == null || fPart.length() < 1) {
			return;
		}
		lock3.lock();
		try {
			if (analysisPoints.size() < 1) {
				return;
			}

			ArrayList<AnalysisPoint> pxs = new ArrayList<AnalysisPoint>(analysisPoints);
			Iterator<AnalysisPoint> px = pxs.iterator();
			while (px.hasNext()) {
				AnalysisPoint ap = px.next();
				if (DataUtil.getCollator().equals(ap.getElement().getName(), fPart)) {
					this.removePointIfPresent(fPart);
				} else {
					ap.onElementChanged(fPart);
				}
			}
			setModifiedNow();
		} finally {
			lock3.unlock();
		}
	}

	/**
	 * Invalidates every point's data and marks the analysis modified. An empty path, or no points,
	 * leaves everything unchanged.
	 */
	public void resetPointData(String path) {
		if (path == null || path.length() < 1) {
			return;
		}
		lock3.lock();
		try {
			if (analysisPoints.size() < 1) {
				return;
			}
			ArrayList<AnalysisPoint> pxs = new ArrayList<AnalysisPoint>(analysisPoints);
			Iterator<AnalysisPoint> px = pxs.iterator();
			while (px.hasNext()) {
				AnalysisPoint ap = px.next();
				ap.invalidate();
			}
			setModifiedNow();
		} finally {
			lock3.unlock();
		}
	}

	/**
	 * Returns the number of problems found and reports each one. Checks that the basin and met
	 * names are in the project lists and that the time settings are valid; any failure there
	 * returns before the file checks.
	 */
	private int validateRun() {

		int nErrors = 0;
		Project project = ProjectDataRegistry.getProject();
		if (!project.isBasinInList(this.readBasinModelName())) {
			notifyErrorMessage(14008, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			nErrors++;
		}

		if (!project.isMetInList(this.readMetModelName())) {
			notifyErrorMessage(14009, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			nErrors++;
		}
		nErrors += this.getTimeSettings().validate(getName());
		if (nErrors > 0) {
			return nErrors;
		}

		// The DSS file must exist and be writable, and at least one analysis point is required.
		// Each of these failures returns at once with its own error code.
		File dss = new File(dssFileName);
		if (!dss.exists() || !dss.canWrite()) {
			ErrorProcessor.notifyError(14006, new Object[] { dssFileName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			nErrors++;
			return nErrors;
		}
		List<AnalysisPoint> apList = this.getAnalysisPoints();
		if (apList == null || apList.isEmpty()) {
			ErrorProcessor.notifyError(14007, new Object[] { getCurrentRun().getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			nErrors++;
			return nErrors;
		}

		return nErrors;
	}

	/**
	 * Built once under the object's monitor and reused by every later run.
	 */
	public synchronized AnalysisRunner getRunControl() {
		if (runControl == null) {
			runControl = new AnalysisRunner(2);
		}
		return runControl;
	}

	/**
	 * Beyond the base reset, disposes the result store and deletes the spatial results file under
	 * dataLock.
	 */
	@Override
	public void clearLastExecution() {
		super.clearLastExecution();
		dataLock.lock();
		try {
			if (dataStore3 != null) {
				dataStore3.dispose();
				dataStore3 = null;
			}

			if (outputs != null) {
				outputs.deleteFile();
				outputs = null;
			}
		} finally {
			dataLock.unlock();
		}
	}

	/** Computes the analysis. */
	public int compute(boolean waitForCompletion) {

		Project project = ProjectDataRegistry.getProject();
		// The task is set as the current run before validation, so validation errors go to this
		// task.
		BasinAnalysisTask task = new BasinAnalysisTask(project, this, waitForCompletion);
		task.setSpecification(this);
		setCurrentRun(task);
		task.setExecutionTime(getLastExecution());
		int validationErrors = validateRun();
		// On invalid settings, the run control is marked incomplete and warning 15403 is issued
		// with the current time. Nothing has been acquired yet, so there is nothing to release.
		if (validationErrors > 0) {
			getRunControl().setComplete(false);
			HecTime dateTime = new HecTime(0);
			dateTime.setCurrent();
			notifyErrorMessage(15403, new Object[] { getName(), DataUtil.formatDateTime(dateTime, true) }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		// The met and basin models are loaded from the project and acquired through their proxies.
		// Copies are made so the run works on its own instances.
		MetProxy mypProxy = project.getMetProxy(getMetModelName());
		mypProxy.loadFromProject();
		MetModel met = mypProxy.acquireModel();
		MetModel met2 = new MetModel(met);
		task.setMeteorology(met);
		BasinModel3 basinProxy = project.getBasinProxy(getBasinModelName());
		basinProxy.loadFromProjectDirectory();
		BasinModel2 basinModel = basinProxy.acquireModel();
		BasinModel2 basinModel2 = new BasinModel2(basinModel);
		task.setBasin(basinModel);
		task.setAnalysis(this);
		// Model bundles are made for both the originals and the copies. Both are detached in the
		// finally block together with the proxy releases.
		ProjectModels pm = ProjectModels.create(basinModel, met);
		ProjectModels pm2 = ProjectModels.create(basinModel2, met2);
		boolean success = false;
		try {

			for (AnalysisPoint ap : analysisPoints) {

				// The running total adds each point's count. As soon as the total is above zero,
				// the run stops with warning 15403, frees the copies and clears the current run,
				// while the finally block still releases the proxies.
				validationErrors = validationErrors + ap.getTotalCount();

				if (validationErrors > 0) {

					getRunControl().setComplete(false);
					HecTime dateTime = new HecTime(0);
					dateTime.setCurrent();
					notifyErrorMessage(15403, new Object[] { getName(), DataUtil.formatDateTime(dateTime, true) }, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
					met2.releaseReferences();
					basinModel2.releaseReferences();
					setCurrentRun((BasinAnalysisTask) null);
					return -1;
				}
				List<BasinElement2> list = ap.getElements();
				ArrayList<String> eNames = new ArrayList<String>(list.size());

				for (BasinElement2 elem : list) {
					eNames.add(elem.getName());
				}

				// Records which element names belong to each point in the result store before the
				// compute starts.
				ResultStore dsx = this.getDataStore4();
				dsx.setPointElements(ap.getName(), eNames);
			}

			// The task is switched from the original models to the copies just before it runs.
			task.setBasin(basinModel2);
			task.setBasinElements(basinModel2.getElements());
			task.setMeteorology(met2);
			notifyStart(task);

			success = task.compute();
		} finally {
			pm.detach();
			pm2.detach();
			mypProxy.release();
			basinProxy.release();
		}

		// The project is told the outcome before listeners get notifyEnd, and before the task and
		// copies are released.
		ProjectDataRegistry.getProject().notifyDepthAreaAnalysisCompute(this, success);

		notifyEnd(task, success);

		task.release();
		met2.releaseReferences();
		basinModel2.releaseReferences();

		setCurrentRun((BasinAnalysisTask) null);

		// A garbage-collection task is queued with a delay once the copies are released. The
		// method returns 0 on success and -1 on failure.
		GarbageCollectTask gct = new GarbageCollectTask();
		EventBus.scheduleDelayed(gct);

		return success ? 0 : -1;
	}

	private Project2 getCurrentRun() {
		return currentRun;
	}

	private void setCurrentRun(BasinAnalysisTask task) {
		currentRun = task;
	}

	protected void notifyErrorMessage(int variety, Object[] parameters, ErrorLevel level, ErrorDestination where) {

		// Errors go to the current run when one is active; otherwise they go to the global error
		// processor.
		Project2 run = getCurrentRun();
		if (run != null) {
			run.reportError(variety, parameters, level, where);
		} else {
			ErrorProcessor.notifyError(variety, parameters, level, where);
		}
	}

	/**
	 * Deletes the DSS records of each point's path. The count starts at 0 and drops by one for
	 * each delete that returns a negative value, so 0 means every delete succeeded.
	 */
	public int countMissingRecords() {
		int count = 0;
		Iterator<AnalysisPoint> medx = analysisPoints.iterator();
		while (medx.hasNext()) {
			AnalysisPoint ap = medx.next();
			String BPart = ap.getPath();
			int result = deleteRecordsFor(BPart);
			if (result < 0) {
				count--;
			}
		}
		return count;
	}

	private int deleteRecordsFor(String bPart) {

		HecDataManager myDss = new HecDataManager(getDssFileName());
		DSSPathname myPath = new DSSPathname();
		// Matches every A through E part with "*" and the given value as the F part, so all
		// records carrying that F part are listed.
		myPath.setAPart("*");
		myPath.setBPart("*");
		myPath.setCPart("*");
		myPath.setDPart("*");
		myPath.setEPart("*");
		myPath.setFPart(bPart);
		String myPattern = myPath.toString();

		String[] catalogElements = myDss.getCatalog(false, myPattern);

		List<String> myCatalogElements = new ArrayList<String>();
		for (String pathName : catalogElements) {
			int ds_type = myDss.recordType(pathName);
			// Only catalog entries whose record type code is 100 are deleted.
			if (ds_type == 100) {
				myCatalogElements.add(pathName);
			}
		}

		HecDSSUtilities dssUtility = new HecDSSUtilities();
		dssUtility.setDSSFileName(myDss.DSSFileName());
		int numRecords = dssUtility.delete(new Vector(myCatalogElements));
		// Both the utility and the file handle are closed before the cached results are cleared,
		// since the stored records have changed.
		dssUtility.done();
		myDss.done();

		this.clearLastExecution();
		return numRecords;
	}

	public void setSaved(boolean saveState) {

		saved = saveState;
		// Marking the analysis unsaved also asks the project to show its save message.
		if (!saved) {
			ErrorProcessor.issueProjectSaveMessage();
		}
	}

	public boolean isSaved() {
		return saved;
	}

	protected void setIdent(String idString) {
		ident = idString;
	}

	@Override
	public void printTimes(PrintWriter w) {

		w.println("Analysis: " + name);
		w.println("     Description: " + getDescription());
		// The DSS path is written relative to the working directory and only when it is set.
		if (dssFileName.length() > 0) {
			w.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), dssFileName));
		}

		super.printTimes(w);
		w.println();

		TimeZone zone = getTimeZone();
		if (zone != null) {
			// getRawOffset gives the zone's standard offset from GMT in milliseconds, without
			// daylight saving.
			w.println("     Time Zone GMT Offset: " + zone.getRawOffset());
		}

		HecTime ht = getStartTime();
		if (ht.isDefined()) {
			w.println("     Start Date: " + ht.date());
			w.println("     Start Time: " + ht.time());
		}
		ht = getEndTime();
		if (ht.isDefined()) {
			w.println("     End Date: " + ht.date());
			w.println("     End Time: " + ht.time());
		}
		int tInv = getTimeInterval();
		// Integer.MIN_VALUE marks an interval that was never set, so that line is left out.
		if (tInv != Integer.MIN_VALUE) {
			w.println("     Time Interval: " + Integer.toString(tInv));
		}
		w.println();

		w.println("     Basin Model Name: " + this.readBasinModelName());

		w.println("     Met Model Name: " + this.readMetModelName());
		w.println();

		Iterator<AnalysisPoint> medx = analysisPoints.iterator();
		while (medx.hasNext()) {
			AnalysisPoint ap = medx.next();
			w.println("     Analysis Point: " + ap.getName());
		}
		w.println("     Time-Series Output: " + this.getOutputType().toString());
		this.getDataStore().write(w);
		this.getDataExport().writeResults(w);

		w.println("End:");
		w.println();

	}

	/**
	 * Notifications are disabled for the whole load and re-enabled near the end. Lines already
	 * marked used, for example by readTimeProperties, are skipped.
	 */
	public void loadFromProperties(List<ParsedLine> properties, String separator) {
		setEnabled(false);
		String key, value;
		super.readTimeProperties(properties);
		String timeZoneId = "";
		int timeZoneOffset = Integer.MIN_VALUE;
		String myRunName = "";
		int max = properties.size();
		for (int pndx = 0; pndx < max; ++pndx) {
			ParsedLine p = properties.get(pndx);
			if (p.used) {
				continue;
			}
			key = p.key;
			if (key == null || key.length() < 1) {
				continue;
			}
			value = p.value;
			if (key.equalsIgnoreCase("Description")) {
				setDescription(value);
				p.used = true;
			} else if (key.compareToIgnoreCase("DssFile") == 0) {
				String projectDssFileName = "";
				try {
					// A missing project is tolerated here, leaving the project DSS name as "".
					projectDssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
				} catch (NullPointerException npx) {

				}
				// A value equal to the project DSS file name, ignoring case, means the project's
				// own file. Any other value is normalized for the separator and resolved against
				// the project directory.
				if (FileUtil.getFileName(projectDssFileName).toLowerCase().compareTo(value.toLowerCase()) == 0) {
					setDssFileName(projectDssFileName);
				} else {
					setDssFileName(FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), FileUtil.normalizeSeparators(value, separator)));
				}
				p.used = true;
			} else if (key.equalsIgnoreCase("TimeZoneID")) {
				timeZoneId = value;
				p.used = true;
			} else if (key.equalsIgnoreCase("TimeZoneGMTOffset")) {
				// parseInt throws NumberFormatException on a value that is not an integer, and
				// this method does not catch it.
				timeZoneOffset = Integer.parseInt(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("StartDate")) {
				setStartDate(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("StartTime")) {
				setStartClock(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("EndDate")) {
				setEndDate(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("EndTime")) {
				setEndClock(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("TimeInterval")) {
				setTimeInterval(Integer.parseInt(value));
				p.used = true;
			} else if (key.equalsIgnoreCase("Run")) {
				myRunName = value;
				p.used = true;
			} else if (key.equalsIgnoreCase("BasinModelName")) {
				setBasin(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("MetModelName")) {
				setMetModelName(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("AnalysisPoint")) {
				this.addAnalysisPoint(value);
				p.used = true;
			} else if (key.equalsIgnoreCase("SpatialVariableType")) {
				// Hands the whole property list to the data store, which reads its own entries
				// from it.
				getDataStore().loadItems(properties);
				p.used = true;
			} else if (key.equalsIgnoreCase("Time-SeriesOutput")) {
				this.setOutputType(OutputControlMode.fromInternalName(value));
				p.used = true;
			} else if (key.equalsIgnoreCase("End")) {
				p.used = true;
			}

		}

		// The remaining lines not claimed by the loop are passed on through applyProperties.
		applyProperties(properties);

		// A named run that exists overrides the time window and model names read above. Its values
		// are applied after the loop, so they win.
		if (myRunName != null && myRunName.length() > 0) {
			RunProject find = ProjectDataRegistry.getProject().getRunManager().findRun(myRunName);
			if (find != null) {
				TimeWindow w = find.getTimeSettings();
				this.setStartTime(w.getStartTime());
				this.setEndTime(w.getEndTime());
				this.setTimeInterval(w.getInterval());
				String t = find.getBasinName();
				this.setBasin(t);
				t = find.getMeteorologyName();
				this.setMetModelName(t);
			}
		}

		// An explicit GMT offset takes precedence over a zone id when both are present.
		if (timeZoneOffset != Integer.MIN_VALUE) {
			TimeZone zone = Project.getTimeZone(timeZoneOffset);
			setTimeZone(zone);
		} else if (timeZoneId != null && timeZoneId.length() > 0) {
			TimeZone zone = TimeZone.getTimeZone(timeZoneId);
			setTimeZone(zone);
		}
		if (logFileName == null || logFileName.length() < 1) {
			this.ensureLogFile();
		}
		setEnabled(true);
		// After notifications are re-enabled, any results saved for an earlier run are cleared
		// when the result directory for this name does not exist.
		validateDssFile(this.getDssFileName());

		String distDir = ResultStore.getDirectory(getName(), true);
		File f = new File(distDir);
		if (!f.exists()) {

			this.clearLastExecution();
		}

	}

	public HecTime getStartTime() {
		return timeWindow.getStartTime();
	}

	public HecTime getEndTime() {
		return timeWindow.getEndTime();
	}

	public synchronized int getTimeInterval() {
		return timeWindow.getInterval();
	}

	public synchronized TimeZone getTimeZone() {
		return timeWindow.getTimeZone();
	}

	@Override
	public SimulationVariant toRunConfig() {
		SimulationVariant sim = new SimulationVariant();
		sim.setDataVariantName("");
		// The output F part is the "DAA:" title built from the analysis name.
		sim.setOutputFPart(buildTitle());
		sim.setExecutionTime(this.getLastExecution());
		return sim;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Deletes the log and result-store files kept under the old name, then switches to the new
	 * name and derives a fresh log file and DSS path.
	 */
	public void setName(String nName) {
		if (DataUtil.getCollator().equals(this.name, nName)) {
			return;
		}

		List<String> fNames = new ArrayList<String>(2);
		fNames.add(DataUtil.getWorkingDir() + File.separator + this.getLogFileName());
		// getDataStore4 creates the store if needed, so its file name is always available here.
		fNames.add(DataUtil.getResultsDir() + File.separator + this.getDataStore4().getFileName());
		for (String pathStr : fNames) {
			if (pathStr == null) {
				continue;
			}
			Path path = Paths.get(pathStr);
			// Only existing regular files are deleted. A delete failure is printed and the rename
			// still goes ahead.
			if (Files.isRegularFile(path)) {
				try {
					Files.deleteIfExists(path);
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}

		String oldName = this.name;
		this.name = nName;
		this.setLogFileName("");
		ensureLogFile();
		resolveDssPath(this.name);
		notifyNamePairChanged(oldName, this.name);
	}

	public void setDescription(String descr) {
		// The no-change check applies only when both descriptions are non-null; a null on either
		// side always stores the new value.
		if (description != null && descr != null && DataUtil.getCollator().compare(description, descr) == 0) {
			return;
		}
		description = descr;
		notifyNameChanged(description);
	}

	private String resolveDssPath(String name) {

		// If building the name-based path throws NullPointerException, the project DSS file is
		// used instead. If that also throws, dssFileName stays "".
		try {
			dssFileName = "";
			String newName = FileUtil.buildSafeFileName(name, ".dss");
			Project project = ProjectDataRegistry.getProject();
			dssFileName = FileUtil.joinPath(project.projectDirectory(), newName);
		} catch (NullPointerException npx) {
			try {
				dssFileName = ProjectDataRegistry.getProject().projectDSSFileName();
			} catch (NullPointerException npx2) {
			}
		}

		// The chosen file is created when absent, so callers can open it at once.
		if (!HecDSSFileAccess.doesDSSFileExist(dssFileName)) {
			new HecDataManager(dssFileName).close();
		}
		return dssFileName;
	}

	/**
	 * Only listeners that are DepthAreaSettings take part in propagation; all other listeners are
	 * skipped.
	 */
	private List<DepthAreaSettings> listHandlers() {
		List<DepthAreaSettings> myHandlers = new ArrayList<DepthAreaSettings>();
		for (ComputeListener o : this.getListeners()) {
			if (o instanceof DepthAreaSettings) {
				DepthAreaSettings handler = (DepthAreaSettings) o;
				myHandlers.add(handler);
			}

		}
		return myHandlers;
	}

	private void propagateDssFileName(String fileName) {
		// Handlers are notified only when updateLastModified reports true, and only those that are
		// DepthAreaSettings listeners.
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setKey(fileName);
			}
		}
	}

	/**
	 * A new point is passed to handlers through setComponent.
	 */
	private void propagateAddPoint(AnalysisPoint ap) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setComponent(ap);
			}
		}
	}

	private void propagateBasinName(String basinName) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setAlias(basinName);
			}
		}
	}

	private void propagateMetName(String metName) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setUnits(metName);
			}
		}
	}

	/**
	 * A removed point is passed to handlers through setParentComponent.
	 */
	private void propagateRemovePoint(AnalysisPoint ap) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setParentComponent(ap);
			}
		}
	}

	private void propagateStartTime(HecTime time) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setStartTime(time);
			}
		}
	}

	private void propagateEndTime(HecTime time) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setEndTime(time);
			}
		}
	}

	/**
	 * The new time interval is passed to handlers through setPrecision.
	 */
	private void propagateInterval(int interval) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setPrecision(interval);
			}
		}
	}

	private void propagateTimeZone(TimeZone zone) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setTimeZone(zone);
			}
		}
	}

	private void propagateOutputType(OutputControlMode type) {
		boolean sync = updateLastModified(null);
		if (sync) {
			for (DepthAreaSettings handler : listHandlers()) {
				handler.setSpecification(type);
			}
		}
	}

	/**
	 * Created lazily under dataLock, so concurrent callers share one store until
	 * clearLastExecution drops it.
	 */
	public ResultStore getDataStore4() {
		dataLock.lock();
		try {
			if (dataStore3 == null) {
				dataStore3 = new ResultStore(this);
			}
			return dataStore3;
		} finally {
			dataLock.unlock();
		}
	}

	@Override
	public boolean isSaveSpatialResults() {
		return running2;
	}

	/**
	 * Each call replaces the current result set with a new one.
	 */
	@Override
	public DataSet createSpatialResults(Project2 project) {
		dataLock.lock();
		try {
			outputs = new DataSet(this, project);
			return outputs;
		} finally {
			dataLock.unlock();
		}
	}

	@Override
	public DataSet getOrCreateSpatialResults(Project2 project) {
		dataLock.lock();
		try {
			// dataLock is reentrant, so calling createSpatialResults while holding it does not
			// block.
			if (outputs == null) {
				outputs = this.createSpatialResults(project);
			}
			return outputs;
		} finally {
			dataLock.unlock();
		}
	}

	@Override
	public DataSet getSpatialResults() {
		dataLock.lock();
		try {
			return outputs;
		} finally {
			dataLock.unlock();
		}
	}

	@Override
	public int getSpatialWriteInterval() {
		return pendingCount;
	}

	@Override
	public String getRecordPathname() {
		return this.buildTitle();
	}

	/**
	 * The title is "DAA:" followed by the name with unsafe characters replaced. It serves as both
	 * the record pathname and the output F part.
	 */
	protected String buildTitle() {
		return "DAA:" + FileUtil.replaceUnsafeChars(getName());
	}

	@Override
	public SaveStateRatioSettings getParameters() {
		return options;
	}

	@Override
	public TimeWindow getTimeSettings() {
		return timeWindow;
	}

	public synchronized void setStartTime(HecTime time) {
		if (getStartTime().equalTo(time)) {
			return;
		}
		timeWindow.setStartTime(time);
		propagateStartTime(getStartTime());
	}

	public synchronized void setStartClock(String clock) {
		if (getStartTime().time().compareToIgnoreCase(clock) == 0) {
			return;
		}
		timeWindow.setStartClock(clock);
		propagateStartTime(getStartTime());
	}

	/**
	 * Applies the date to a copy and compares Julian days, so only a change of day updates the
	 * window and notifies listeners.
	 */
	public synchronized void setStartDate(String date) {
		HecTime time = new HecTime(getStartTime());
		time.set(date);
		if (getStartTime().julian() == time.julian()) {
			return;
		}
		timeWindow.setStartDate(date);
		propagateStartTime(getStartTime());
	}

	public synchronized void setEndTime(HecTime time) {
		if (getEndTime().equalTo(time)) {
			return;
		}
		timeWindow.setEndTime(time);
		propagateEndTime(getEndTime());
	}

	public synchronized void setEndClock(String clock) {
		if (getEndTime().time().compareToIgnoreCase(clock) == 0) {
			return;
		}
		timeWindow.setEndClock(clock);
		propagateEndTime(getEndTime());
	}

	public synchronized void setEndDate(String date) {
		HecTime time = new HecTime(getEndTime());
		time.set(date);
		if (getEndTime().julian() == time.julian()) {
			return;
		}
		timeWindow.setEndDate(date);
		propagateEndTime(getEndTime());
	}

	/**
	 * Changing the interval from, say, 15 to 60 deletes the records stored for every point before
	 * the new value is set. Setting 60 again returns at once.
	 */
	public synchronized void setTimeInterval(int interval) {
		int current = getTimeInterval();
		if (current == interval) {
			return;
		}
		// records stored for the previous interval are removed
		if (current > 0) {
			countMissingRecords();
		}
		timeWindow.setInterval(interval);
		propagateInterval(getTimeInterval());
	}

	public synchronized void setTimeZone(TimeZone zone) {
		// A null current zone never matches, so any zone given is stored.
		TimeZone current = getTimeZone();
		if (current != null && current.equals(zone)) {
			return;
		}
		timeWindow.setTimeZone(zone);
		propagateTimeZone(getTimeZone());
	}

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

	@Override
	public boolean isDisabled() {
		return false;
	}

	/**
	 * Each of these accessors throws UnsupportedOperationException whenever it is called.
	 */
	@Override
	public String getComputeName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getModelName() {
		throw new UnsupportedOperationException();

	}

	@Override
	public String getOutputName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRunnable() {
		throw new UnsupportedOperationException();
	}

	@Override
	public HecTime getLastRunTime() {
		throw new UnsupportedOperationException();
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
	public OutputControlMode getOutputType() {
		return outputType;
	}

	@Override
	public ElementStateStore getStateStore() {
		return this.getDataStore4();
	}

	public ElementStateStore getStore() {
		return this.getDataStore4();
	}

	/**
	 * The data export's selection is updated before listeners are told, so both stay on the same
	 * mode.
	 */
	public void setOutputType(OutputControlMode type) {
		if (outputType.equals(type)) {
			return;
		}
		outputType = type;

		getDataExport().setSelection(outputType);
		propagateOutputType(outputType);
	}

	@Override
	public int compareTo(Object other) {
		return this.compareByName((DepthAreaAnalysis) other);
	}

	// The forms below are the names the callers use for members that stand above.

	public String getOutputFile() {
		return getDssFileName();
	}

	public void setOutputFile(String fileName) {
		setDssFileName(fileName);
	}

	public OutputControlMode getOutputControl() {
		return getOutputType();
	}

	public void setOutputControl(OutputControlMode type) {
		setOutputType(type);
	}
}
