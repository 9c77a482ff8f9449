package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Maintains a cache of the current state of each run being managed.
 * 
 * It listens to the project's {@link hms.model.project.RunManager} to track
 * each run.
 */
public class ProjectStatusCache extends ProjectCache {
	/** Listener on the project's run manager */
	private ProjectRunListener runListener;

	/** Held while an element-state update takes and copies its run's models; closing waits for it. */
	final ReentrantLock modelsLock = new ReentrantLock();

	/**
	 * Registers every run the manager already holds, so runs that exist before the cache is built
	 * get tracked as well as those started later.
	 */
	public ProjectStatusCache(Project project) {
		super(project);
		runListener = new ProjectRunListener(this, getRunManager(), this);
		for (RunProject run : getRunManager().getRuns()) {
			registerRun(run);
		}
	}

	@Override
	public void dispose() {
		// Waits for an element-state update taking its models (ElementStateUpdater).
		modelsLock.lock();
		try {
			super.dispose();
			runListener.detach();
			runListener = null;
		} finally {
			modelsLock.unlock();
		}
	}

	/**
	 * Builds one status per basin element of the run's basin, in the basin's element order. An
	 * element with no stored result is NOT_AVAILABLE. Otherwise it is IS_CURRENT when its output
	 * time is at or after the latest input time, and OUT_OF_DATE when it is earlier.
	 */
	public List<SeriesSource> getElementStatuses(String runName) {

		List<SeriesSource> elements = new ArrayList<SeriesSource>();
		// An unknown run name gives an empty list.
		RunProject run = getRun(runName);
		if (run == null) {
			return elements;
		}

		BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
		MetProxy metProxy = project.getMetProxy(run.getMetName());

		// The models are acquired inside the try so that both proxies are released even when
		// acquiring or computing throws.
		ProjectModels models = null;
		try {
			BasinModel2 basin = basinProxy.acquireModel();
			MetModel met = metProxy.acquireModel();
			models = ProjectModels.create(basin, met);

			BasinElementStore state = (BasinElementStore) getStore(runName);
			List<BasinElement2> basinElements = basin.getElementStore().getElements();
			// A sorted copy of the zone map is made and shared across all elements of this pass.
			Optional<Map<String,HecTime>> zoneMap = Optional.of(new TreeMap<>(DataUtil.createCollator()));
			for (BasinElement2 basinElement : basinElements) {
				String eleName = basinElement.getName();
				ElementType eleType = basinElement.getElementType();
				SeriesSource _dInfo = new SeriesSource(eleName, eleType, basinElement.isEnabled());
				SimulationResult result = state.findElement(eleName);
				if (result != null) {
					HecTime outTime = result.getTime();
					// The latest input time starts as the element's own resolved time. The
					// subbasin's met time and the run's last-modified time can only push it later.
					HecTime lastComp = basinElement.computeTime(outTime, true, zoneMap);

					// Special computations
					if (eleType.equals(ElementType.SUBBASIN)) {
						HecTime metTime = met.getComponentModifiedTime(basinElement.getName());
						if (metTime != null && metTime.isDefined() && metTime.greaterThan(lastComp)) {
							// A subbasin is stale once its meteorology changes after the output
							// time, even if the basin element itself did not change.
							lastComp.set(metTime);
						}
					}

					// Editing the run after the output was written makes every element stale. For
					// example, output at 10:00 with the run modified at 10:05 is OUT_OF_DATE.
					if (run.getLastModified().greaterThan(lastComp)) {
						lastComp.set(run.getLastModified());
					}
					// Equal times count as current.
					if (outTime.greaterThanEqualTo(lastComp)) {
						_dInfo.setStatus(ElementStatus.IS_CURRENT);
					} else {
						_dInfo.setStatus(ElementStatus.OUT_OF_DATE);
					}
				} else {
					_dInfo.setStatus(ElementStatus.NOT_AVAILABLE);
				}
				elements.add(_dInfo);
			}
		} finally {
			// The models are detached and the proxies released whether or not computing throws.
			if (models != null) {
				models.detach();
			}
			basinProxy.release();
			metProxy.release();
		}

		return elements;
	}

	/**
	 * Query current {@link SimulationResult} for specified element and run.
	 * 
	 * @param runName
	 *            Run containing the element result
	 * @param eleName
	 *            Name of element
	 * @param verifyCurrent
	 *            True to verify query was successful and result is available.
	 * @return Resulting {@link SimulationResult}, null if undefined.
	 */
	/** Tracks a run: its element events reach this cache. */
	void registerRun(RunProject run) {
		watchElement(run);
	}

	/** Brings the run's stored element results up to its last compute. */
	void refreshRun(RunProject run) {
		ElementStateStore store = getStore(run.getName());
		BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
		if (store == null || basinProxy == null) {
			return;
		}
		try {
			BasinModel2 basin = basinProxy.acquireModel();
			store.refresh(basin.getElementStore().getElements(), run.getLastExecution());
		} finally {
			basinProxy.release();
		}
	}

	/** Rechecks the named run's element states after a compute. */
	void updateComputeState(ComputeType type, String name) {
		RunProject run = getRun(name);
		if (run != null) {
			onElementUpdate(run);
		}
	}

	/** A run starts or ends a compute: its element states are checked again. */
	public void setRunning(RunProject run, boolean running) {
		onElementUpdate(run);
	}

	/** Tells the listeners whether the named element of the run is current. */
	void markElementState(RunProject run, String oldName, String name, boolean current) {
		notifyListeners(run, oldName, name, current);
	}

	public boolean isClosed() {
		return isDisposed();
	}

	public void close() {
		dispose();
	}

	/** Other names callers use for getElementState. */
	public SimulationResult getResult(String runName, String eleName, boolean verifyCurrent) {
		return getElementState(runName, eleName, verifyCurrent);
	}

	public SimulationResult getSimulation(String runName, String eleName, boolean verifyCurrent) {
		return getElementState(runName, eleName, verifyCurrent);
	}

	public SimulationResult getElementState(String runName, String eleName, boolean verifyCurrent) {
		// An unknown run raises a warning whether or not verifyCurrent is set.
		RunProject run = getRun(runName);
		if (run == null) {
			ErrorProcessor.notifyError(13001, new Object[] { runName }, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
			return null;
		}
		// With verifyCurrent, a run that has never executed, an invalid store, or a result that is
		// not available all give null without a warning. Only a missing element gives a warning.
		if (verifyCurrent) {
			if (!run.hasLastExecution()) {
				return null;
			}
		}
		// Reads the store straight from the run, without taking the cache lock that getStore uses.
		BasinElementStore store = (BasinElementStore) run.getStateStore();
		if (verifyCurrent) {
			if (!store.isValid()) {
				return null;
			}
		}
		SimulationResult result = store.findElement(eleName);
		if (result == null) {
			if (verifyCurrent) {
				ErrorProcessor.notifyError(13000, new Object[] { eleName, runName }, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
			}
			return null;
		}
		if (verifyCurrent) {
			if (!result.isAvailable()) {
				return null;
			}
		}
		return result;
	}

	/**
	 * Query current {@link ElementType} for specified element and run.
	 * 
	 * @param runName
	 *            Run containing the element result
	 * @param eleName
	 *            Name of element
	 * @param verifyCurrent
	 *            True to verify query was successful and result is available.
	 * @return Resulting {@link ElementType}, Unspecified if not available.
	 */
	public ElementType getElementType(String runName, String eleName, boolean verifyCurrent) {
		SimulationResult result = getElementState(runName, eleName, verifyCurrent);
		if (result != null) {
			return result.getElementType();
		}
		return ElementType.UNSPECIFIED;
	}

	/**
	 * Returns true when the run has a last execution, not while it is executing.
	 */
	public boolean isRunning(String run) {
		RunManager runs = project.getRunManager();
		RunProject runProperties = runs.findRun(run);
		if (runProperties != null) {
			if (runProperties.hasLastExecution())
				return true;
		}
		return false;
	}

	public boolean isCurrent(String run, String element) {
		return isElementCurrent(run, "", element);
	}

	/**
	 * Query if specified element is current.
	 * 
	 * @param run
	 *            Run modifier
	 * @param basin
	 *            Basin name, not used.
	 * @param element
	 *            Element to query.
	 * @return True if output is current, false otherwise.
	 */
	public boolean isElementCurrent(String run, String basin, String element) {
		// The isAvailable check repeats the one getElementState already does when verifyCurrent is
		// true.
		boolean ok = true;

		// Run element
		SimulationResult result = getElementState(run, element, true);
		if (result == null) {
			ok = false;
		} else {
			if (!result.isAvailable()) {
				ok = false;
			}
		}
		return ok;
	}

	private RunManager getRunManager() {
		Project project = getProject();
		return project.getRunManager();
	}

	/**
	 * Query {@link RunManager} for run with given name.
	 * 
	 * @param run
	 *            Run identifier of interest, such as "Run 1".
	 * @return Resulting {@link RunProject}, null if not found.
	 */
	public RunProject getRun(String run) {
		RunManager runs = getRunManager();
		return runs.findRun(run);
	}

	/**
	 * Gives an undefined time unless the run is up to date, so callers must check isDefined before
	 * comparing.
	 */
	public HecTime getElementTime(String run, String element) {
		HecTime time = new HecTime(10);

		RunProject runProperties = getRun(run);
		if (runProperties != null && runProperties.isUpToDate()) {
			ElementStateStore results = getStore(run);
			time = results.getElementTime(element);
		}
		return time;
	}

	/** True when the run has computed and its store holds element results. */
	public boolean hasResults(String runName) {
		RunProject run = getRun(runName);
		return run != null && run.hasLastExecution() && run.getStateStore().hasResults();
	}

	/** True when the run has computed and holds an available result for the element. */
	public boolean hasElementResults(String runName, String element) {
		RunProject run = getRun(runName);
		return run != null && run.hasLastExecution() && run.getStateStore().hasElementResults(element);
	}

	/**
	 * Same staleness rule as getElementStatuses, but for one element and without a zone map. An
	 * element missing from the basin reports false.
	 */
	public boolean isUpToDate(String run, String element) {
		boolean isValid = false;
		RunProject runProperties = getRun(run);
		if (runProperties != null) {
			if (runProperties.hasLastExecution()) {
				ElementStateStore runState = getStore(runProperties.getName());
				BasinModel3 basinProxy = this.project.getBasinProxy(runProperties.getBasinName());
				MetProxy metProxy = this.project.getMetProxy(runProperties.getMetName());
				BasinModel2 basin = basinProxy.acquireModel();
				MetModel met = metProxy.acquireModel();
				ProjectModels models = ProjectModels.create(basin, met);
				try {
					BasinElement2 basinElement = basin.findElementByName(element);
					if (basinElement != null) {
						HecTime outTime = runState.getElementTime(element);
						// The output time of an element with no stored result is undefined.
						HecTime lastComp = basinElement.computeTime(outTime, true, Optional.empty());

						// Special computations
						if (basinElement.getElementType().equals(ElementType.SUBBASIN)) {
							HecTime metTime = met.getComponentModifiedTime(basinElement.getName());
							if (metTime != null && metTime.isDefined() && metTime.greaterThan(lastComp)) {
								lastComp.set(metTime);
							}
						}

						if (runProperties.getLastModified().greaterThan(lastComp)) {
							lastComp.set(runProperties.getLastModified());
						}

						if (outTime.greaterThanEqualTo(lastComp)) {
							isValid = true;
						}
					}
				} finally {
					models.detach();
					basinProxy.release();
					metProxy.release();
				}
			}
		}
		return isValid;
	}

	/**
	 * Query all elements for specified run are current.
	 * 
	 * @param run
	 *            Run identifier for query
	 * @return True if all elements are current, false if
	 *         <ul>
	 *         <li>Run is not yet available
	 *         <li>One or more elements is out of date
	 *         </ul>
	 */
	public boolean allElementsCurrent(String run) {
		// Stops at the first stale element. A basin with no elements counts as all current.
		boolean ok = true;
		RunProject runProperties = getRun(run);
		if (runProperties == null) {
			ok = false;
		} else {
			if (!runProperties.hasLastExecution()) {
				ok = false;
			} else {
				ElementStateStore state = getStore(run);

				BasinModel3 basinProxy = this.project.getBasinProxy(runProperties.getBasinName());
				MetProxy metProxy = this.project.getMetProxy(runProperties.getMetName());
				BasinModel2 basin = basinProxy.acquireModel();
				MetModel met = metProxy.acquireModel();
				ProjectModels models = ProjectModels.create(basin, met);
				try {
					List<BasinElement2> basinElements = basin.getElements(ElementType.UNSPECIFIED);
					Optional<Map<String,HecTime>> zoneMap = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					for (BasinElement2 basinElement : basinElements) {
						HecTime outTime = state.getElementTime(basinElement.getName());
						HecTime lastComp = basinElement.computeTime(outTime, true, zoneMap);

						// Special computations
						if (basinElement.getElementType().equals(ElementType.SUBBASIN)) {
							HecTime metTime = met.getComponentModifiedTime(basinElement.getName());
							if (metTime != null && metTime.isDefined() && metTime.greaterThan(lastComp)) {
								lastComp.set(metTime);
							}
						}

						if (runProperties.getLastModified().greaterThan(lastComp)) {
							lastComp.set(runProperties.getLastModified());
						}

						if (outTime.lessThan(lastComp)) {
							ok = false;
							break;
						}
					}
				} finally {
					models.detach();
					basinProxy.release();
					metProxy.release();
				}
			}
		}
		return ok;
	}

	/**
	 * Query {@link ElementStateStore} currently contained in specified run. The
	 * store is obtained from the named run.
	 * 
	 * @param runName
	 *            Name of run to query.
	 * @return Resulting results, or null if run was not found.
	 */
	public ElementStateStore getStore(String runName) {

		// Serializes run lookup with other users of the cache lock. The store itself has its own
		// lock.
		lock.lock();
		try {
			RunProject run = getRun(runName);
			if (run == null) {
				ErrorProcessor.notifyError(13001, new Object[] { runName }, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				return null;
			}
			ElementStateStore stateStore = run.getStateStore();
			// Fails with ClassCastException if a run holds a store other than BasinElementStore.
			return (BasinElementStore) stateStore;
		} finally {
			lock.unlock();
		}

	}

	// CallbackAPI - RunProject
	@Override
	protected void onElementTimeChange(ComputeBase run, HecTime modelTime) {
		// Any change to a run's elements either recomputes the per-element state, when the run has
		// executed and is up to date, or marks every element out of date. The work goes through
		// the event bus instead of running on the caller's thread.
		super.onElementTimeChange(run, modelTime);

		RunProject projectRun = (RunProject) run;
		if (projectRun.hasLastExecution() && projectRun.isUpToDate()) {
			EventBus.post(new ElementStateUpdater(this, (RunProject) run));
		} else {
			EventBus.post(new OutOfDateMarkTask(this, (RunProject) run));
		}
	}

	@Override
	protected void onElementTime(ComputeBase run, HecTime modelTime) {
		super.onElementTime(run, modelTime);
		RunProject projectRun = (RunProject) run;
		if (projectRun.hasLastExecution() && projectRun.isUpToDate()) {
			EventBus.post(new ElementStateUpdater(this, (RunProject) run));
		} else {
			EventBus.post(new OutOfDateMarkTask(this, (RunProject) run));
		}
	}

	@Override
	protected void onElementUpdate(ComputeBase run) {
		super.onElementUpdate(run);
		RunProject projectRun = (RunProject) run;
		if (projectRun.hasLastExecution() && projectRun.isUpToDate()) {
			EventBus.post(new ElementStateUpdater(this, (RunProject) run));
		} else {
			EventBus.post(new OutOfDateMarkTask(this, (RunProject) run));
		}
	}

	public SimulationResult getRunResult(String runName, String eleName, boolean verifyCurrent) {
		return getResult(runName, eleName, verifyCurrent);
	}

	public SimulationResult getRunElement(String runName, String eleName, boolean verifyCurrent) {
		return getResult(runName, eleName, verifyCurrent);
	}

	public SimulationResult getElement(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult find(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult get(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult findRun(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult getResults(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public boolean hasExecution(String run, String element) {
		return hasElementResults(run, element);
	}

	public HecTime getExecutionTime(String run, String element) {
		return getElementTime(run, element);
	}

	public SimulationResult loadResult(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult findResult(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult getElementData(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	/** True when the run has computed and holds results. */
	public boolean contains(String runName) {
		return hasResults(runName);
	}
}
