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
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * The Optimization Status Manager class tracks the status of the
 * basin model elements computed by the optimization trials of a project.
 */
public class OptimizationStatusManager extends ProjectCache {
	private OptimizationCollection manager;
	private OptimizationListener listener;
	/**
	 * Snapshot of the trials at construction; each is watched here, and later ones through the
	 * listener's addParameter.
	 */
	private List<TrialProject> items;
	
	/**
	 * Instantiates an Optimization Status Manager for the given project
	 * @param project
	 * 	the project where the status manager is created
	 */
	public OptimizationStatusManager(Project project) {
		super(project);
		manager = this.project.getOptimizationManager();
		// The same manager is passed as both outer and owner.
		listener = new OptimizationListener(this, manager, this);
		items = manager.getSortedOptimizations();
		
		for (TrialProject item : items) { 
			watchElement(item);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// close clears the listener's owner, so callbacks arriving afterwards do nothing.
		listener.detach();
		listener = null;
	}
	
	public TrialProject findItem(String name) {
		return manager.findByName(name);
	}
	
	/** @return what the named trial's results hold, or null (with a warning) for an unknown trial */
	public hms.model.optimization.TrialResults getTrialProject(String name) {
		TrialProject item = findItem(name);
		if (item == null) {
			ErrorProcessor.notifyError(13400, new Object[] {name}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}
		return new hms.model.optimization.TrialResults(item);
	}

	public ConvergenceResult getResult(String name, boolean required) {
		return getItemWrapper(name, required);
	}

	public SimulationResult getResult(String optimization, String element, boolean required) {
		return findRecord(optimization, element, required);
	}

	public ConvergenceResult getItemWrapper(String name, boolean required) {
		lock.lock();
		try {
			TrialProject item = findItem(name);
			if (item != null) {
				ConvergenceResult wrapper;
				
				// A wrapper is built when no execution is required, or when the trial has run or
				// is still running. Otherwise null is returned without a warning.
				if (!required || item.hasLastExecution() || item.getRunning()) {
					wrapper = new ConvergenceResult(item);
				} else {
					wrapper = null;
				}
				return wrapper;
			} else {
				// An unknown trial always warns, even when nothing is required; getStore and every
				// lookup through it do the same.
				Object[] args = new Object[1];
				args[0] = name;
				ErrorProcessor.notifyError(13400, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				return null;
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns true if the selected optimization trial has been executed
	 * @param optimization
	 * 	the name of the optimization trial
	 * @return true if the trial has a last execution; false if it has none or was not found
	 */
	public boolean isActive(String optimization) {
		TrialProject item = findItem(optimization);
		if (item == null) {
			Object[] args = new Object[1];
			args[0] = optimization;
			ErrorProcessor.notifyError(13400, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return false;
		}
		return item.hasLastExecution();
	}
	
	/** A trial starts or ends a compute: its element states are checked again. */
	public void setRunning(TrialProject trial, boolean running) {
		onElementUpdate(trial);
	}

	/** True when the trial has been executed. */
	public boolean hasResults(String optimization) {
		return isActive(optimization);
	}

	/** True when the trial holds a usable record for the element. */
	public boolean hasElementResults(String optimization, String element) {
		return isReady(optimization, element);
	}

	/**
	 * Returns true if the selected optimization trial has a usable record
	 * for the selected element
	 * @param optimization
	 * 	the name of the optimization
	 * @param element
	 * 	the name of the element from the basin model
	 * @return true if a usable record was found
	 */
	public boolean isReady(String optimization, String element) {
		boolean retval = true;
		
		// required is false, so no error is posted here; the usability check is done below
		// instead.
		SimulationResult record = findRecord(optimization, element, false);
		if (null == record)
			retval = false;
		else if (!record.isUsable())
			retval = false;
		
		return retval;
	}
	
	/**
	 * Returns the ElementType of the selected element from the corresponding optimization trial
	 * @param optimization
	 * 	the name of the optimization trial that was evaluated
	 * @param element
	 * 	the name of the basin model element to display
	 * @param required
	 * 	determines if a simulation is required
	 * @return the ElementType assigned in the trial
	 */
	public ElementType getStatus(String optimization, String element, boolean required) {
		final ElementType retval;
		
		// required also controls whether a missing record posts an error.
		SimulationResult value = findRecord(optimization, element, required);
		if (value != null)
			retval = value.getType();
		else
			retval = ElementType.UNSPECIFIED;
		
		return retval;
	}
	
	/**
	 * Returns the time of the stored result for the selected element
	 * @param optimization
	 * 	the name of the optimization trial
	 * @param element
	 * 	the name of the element from the basin model
	 * @return the time of the stored result, or an undefined time
	 */
	public HecTime getTime(String optimization, String element) {
		// Stays undefined unless the trial is current and the element matches its target element.
		HecTime retval = new HecTime();
		TrialProject item = findItem(optimization);
		if ((item != null) && item.isUpToDate()) {
			// Names compare with the project collator; other names are accepted only if the target
			// element's matchesName accepts them.
			if (DataUtil.getCollator().equals(element, item.getTargetElementName())) {
				retval.set(getStore(optimization).getElementTime(element));
			} else {
				BasinModel3 proxy = project.getBasinProxy(item.getBasinProxyName());
				try {
					BasinModel2 model = proxy.acquireModel();
					BasinElement2 basin = model.findElementByName(item.getTargetElementName());
					if (basin != null && basin.matchesName(element)) {
						retval.set(getStore(optimization).getElementTime(element));
					}
				} finally {
					proxy.release();
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns true if the optimization trial is up to date and has data for the
	 * selected basin model element
	 * @param optimization
	 * 	the name of the optimization trial
	 * @param element
	 * 	the name of the element from the basin model 
	 * @return true if the stored result is not older than the inputs of the element
	 */
	public boolean isUpToDate(String optimization, String element) {
		// Only the trial's target element can be up to date; any other element returns false.
		// Otherwise the rule is the same as in FrequencyStatusManager.isUpToDate.
		boolean retval = false;
		TrialProject item = findItem(optimization);
		
		if ((item != null) && item.hasLastExecution()) {
			ElementStateStore store = getStore(optimization);
			BasinModel3 proxy = project.getBasinProxy(item.getBasinModelName());
			MetProxy met = project.getMetProxy(item.getMetModelName());
			// Acquired before the try; the group is detached before both proxies are released.
			BasinModel2 model = proxy.acquireModel();
			MetModel weather = met.acquireModel();
			ProjectModels group = ProjectModels.create(model, weather);
			try {
				BasinElement2 target = model.findElementByName(item.getTargetElementName()); 
				BasinElement2 basin = model.findElementByName(element);
				if (target != null && basin != null && target.matchesName(element)) {
					HecTime lastResult = store.getElementTime(element);
					HecTime updateTime = basin.computeTime(lastResult, true, Optional.empty());
					
					if (basin.getType().equals(ElementType.SUBBASIN)) {
						HecTime binaryTime = weather.getComponentModifiedTime(basin.getName());
						if ((binaryTime != null) && binaryTime.isDefined() && binaryTime.greaterThan(updateTime))
							updateTime.set(binaryTime);
					}
					if (item.getLastModified().greaterThan(updateTime))
						updateTime.set(item.getLastModified());
					
					if (lastResult.greaterThanEqualTo(updateTime))
						retval = true;
				}
			} finally {
				group.detach();
				proxy.release();
				met.release();
			}
		}
		
		return retval;
	}
	
	/**
	 * Finds the most recent record for a target element.
	 * @param optimization
	 * 	the name of the optimization trial
	 * @param element
	 * 	the name of the element from the basin model 
	 * @return a record from the generation can be found with the element; null otherwise
	 */
	public SimulationResult findRecord(String optimization, String element, boolean required) {
		SimulationResult retval = null;
		
		ConvergenceResult wrapper = getItemWrapper(optimization, required);
		if (wrapper != null) {
			// When required, an invalid store returns null silently, a missing result posts an
			// error and an unusable result is dropped. Without required, whatever findResult gives
			// is returned.
			if (!required || wrapper.isValid()) {
				retval = wrapper.findElement(element);
				
				if (retval != null) {
					if (required && !retval.isUsable())
						retval = null;
				} else if (required) {
					Object[] args = new Object[2];
					args[0] = optimization;
					args[1] = element;
					ErrorProcessor.notifyError(13401, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				}
			} else {
				retval = null;
			}
		}
		
		return retval;
	}
	
	public ElementStateStore getStore(String optimization) {
		lock.lock();
		try {
			// getItemWrapper takes the same lock again, so the lock must be reentrant. Returns
			// null for an unknown trial.
			return getItemWrapper(optimization, false);
		} finally {
			lock.unlock();
		}
	}	

	@Override
	protected void onElementUpdate(ComputeBase element) {
		super.onElementUpdate(element);
		TrialProject item = (TrialProject)element;
		// Executed, current trials get a refresh. Anything else gets a reset that reports every
		// element under the target as not current.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new OptimizationRefreshTask(this, item));
		} else {
			EventBus.submitPooled(new OptimizationResetTask(this, item));
		}
	}

	@Override
	protected void onElementTime(ComputeBase element, HecTime time) {
		super.onElementTime(element, time);
		TrialProject item = (TrialProject)element;
		// Same rule as onElementUpdate.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new OptimizationRefreshTask(this, item));
		} else {
			EventBus.submitPooled(new OptimizationResetTask(this, item));
		}
	}
	@Override
	protected void onElementTimeChange(ComputeBase element, HecTime time) {
		super.onElementTimeChange(element, time);
		TrialProject item = (TrialProject)element;
		// Same rule as onElementUpdate.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new OptimizationRefreshTask(this, item));
		} else {
			EventBus.submitPooled(new OptimizationResetTask(this, item));
		}
		
	}
	
	/**
	 * Returns a list of all of the potential data series for the selected optimization trial
	 * @param item
	 * 	the name of the optimization trial
	 * @return the list of all of the data series available for simulation
	 */
	public List<SeriesSource> listStatuses(String item) {
		List<SeriesSource> retval = new ArrayList<>();
		
		// populate the list with all of the elements upstream of the target element
		TrialProject target = findItem(item);
		// The trial must exist; a null or empty target element yields an empty list.
		String root = target.getTargetElementName(); 
		if(root!=null && !root.isEmpty()) {
			BasinModel3 basinProxy = project.getBasinProxy(target.getBasinModelName());
			MetProxy metProxy = project.getMetProxy(target.getMetModelName());
			ProjectModels group = null;
			try {
				BasinModel2 model = basinProxy.acquireModel();
				MetModel weather = metProxy.acquireModel();
				BasinElement2 element = model.findElementByName(root);
				if (element != null) {
					// The target's element tree is put in the basin model's name order.
					List<BasinElement2> elements = orderByNames(model.getElementTree(element), model.getElementNames());
					// One collator-keyed map is shared by every resolveTime call in the loop.
					Optional<Map<String, HecTime>> cacheUpdateTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					group = ProjectModels.create(model, weather);
					
					// getStore returns a ConvergenceResult here, since getItemWrapper builds one
					// whenever the trial exists.
					ConvergenceResult store = (ConvergenceResult)getStore(item);
					for (BasinElement2 basin : elements) {
						String name = basin.getName();
						ElementType type = basin.getType();
						SeriesSource wrapper = new SeriesSource(name, type, basin.isEnabled());		
						SimulationResult record = store.findElement(name);
						
						if (record != null) {
							HecTime lastResult = record.getTime();
							HecTime updateTime = basin.computeTime(lastResult, true, cacheUpdateTimes);
							
							if (type.equals(ElementType.SUBBASIN)) {
								HecTime binaryTime = weather.getComponentModifiedTime(name);
								if ((binaryTime != null) && binaryTime.isDefined() && binaryTime.greaterThan(updateTime))
									updateTime.set(binaryTime);
							}
							
							if (target.getLastModified().greaterThan(updateTime))
								updateTime.set(target.getLastModified());
							
							// Same staleness rule as isUpToDate; an element with no record is
							// NOT_AVAILABLE.
							if (lastResult.greaterThanEqualTo(updateTime))
								wrapper.setStatus(ElementStatus.IS_CURRENT);					
							else
								wrapper.setStatus(ElementStatus.OUT_OF_DATE);
						} else {
							wrapper.setStatus(ElementStatus.NOT_AVAILABLE);
						}
						retval.add(wrapper);
					}
				}
			} finally {
				if (group != null) {
					group.detach();
				}
				basinProxy.release();
				metProxy.release();
			}
		}
		
		return retval;
	}

	public SimulationResult getTrialResult(String optimization, String element, boolean required) {
		return getResult(optimization, element, required);
	}

	public SimulationResult getTrialElement(String optimization, String element, boolean required) {
		return getResult(optimization, element, required);
	}

	public SimulationResult getTypedElement(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult get(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult getSimulationResult(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult findTrial(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult load(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public ElementType getElementType(String name, String element, boolean required) {
		return getStatus(name, element, required);
	}

	public boolean hasExecution(String optimization, String element) {
		return hasElementResults(optimization, element);
	}

	public SimulationResult findResults(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult loadResult(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult lookupResult(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult lookup(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	public SimulationResult getElementData(String name, String element, boolean required) {
		return getResult(name, element, required);
	}

	/** True when the trial holds a usable record for the element. */
	public boolean contains(String optimization, String element) {
		return hasElementResults(optimization, element);
	}

	public ConvergenceResult loadPairedData(String name, boolean required) {
		return getResult(name, required);
	}
}
