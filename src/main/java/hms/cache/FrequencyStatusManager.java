package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentOrderComparator;
import hms.model.data.DataUtil;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The Frequency Status Manager class tracks the status of the
 * basin model elements computed by the frequency analyses of a project.
 */
public class FrequencyStatusManager extends ProjectCache {
	private ElementListener statusCache;
	
	/**
	 * Instantiates a Frequency Status Manager for the given project
	 * @param project
	 * 	the project where the status manager is created
	 */
	public FrequencyStatusManager(Project project) {
		super(project);
		// The listener is built before any analysis is watched and lives until dispose detaches
		// it.
		statusCache = new ElementListener(frequencyManager(), this);
		
		// watch every existing frequency analysis
		for (FrequencyAnalysis item : frequencyManager().getAnalyses()) { 
			// Only analyses present at construction are watched here.
			watchElement(item);
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Detaching stops callbacks into this manager; the field is cleared afterwards, so dispose
		// must run only once.
		statusCache.detach();
		statusCache = null;
	}
	
	private FrequencyAnalysisManager frequencyManager() {
		return project.getFrequencyAnalysisManager();
	}
	
	public FrequencyAnalysis findAnalysis(String name) {
		return frequencyManager().findAnalysis(name);
	}
	
	/**
	 * Returns the status of the selected element from the selected analysis
	 * @param analysis
	 * 	the name of the analysis used in the computation
	 * @param parentElement
	 * 	the name of the element of the analysis point
	 * @param element
	 * 	the name of the basin model element to display
	 * @param event
	 * 	the name of the event that was simulated
	 * @param required
	 * 	determines if a simulation is required
	 * @return the ElementType assigned in the analysis
	 */
	public ElementType getStatus(String analysis, String parentElement, String element, String event, boolean required) {
		// UNSPECIFIED stands for no usable record, whatever the reason the lookup failed.
		final ElementType retval;
		
		SimulationResult wrapper = findValidRecord(analysis, parentElement, element, event, required);
		if (wrapper != null)
			retval = wrapper.getType();
		else
			retval = ElementType.UNSPECIFIED;
		
		return retval;
	}
	
	public boolean isActive(String analysis) {
		boolean retval = false;
		FrequencyAnalysis item = project.getFrequencyAnalysisManager().findAnalysis(analysis);
		if (item != null)
			retval = item.hasLastExecution();
		
		return retval;
	}

	/** True when the analysis has been executed. */
	public boolean hasResults(String analysis) {
		return isActive(analysis);
	}

	/**
	 * True when the executed analysis holds a usable record for the element under the analysis
	 * point named by its ordinate.
	 */
	public boolean hasElementResults(String analysis, String ordinateName, String element) {
		FrequencyAnalysis item = findAnalysis(analysis);
		if (item == null || !item.hasLastExecution()) {
			return false;
		}
		AnalysisPoint point = item.findElementByName(ordinateName);
		if (point == null) {
			return false;
		}
		SimulationResult record = item.getDataCache().findRecord(point.getElementName(), element, point.getAEP());
		return record != null && record.isUsable();
	}

	public ElementStateStore getStore(String name) {
		lock.lock();
		try {
			// The analysis must exist; an unknown name ends in a NullPointerException while the
			// lock is held, and the finally block still releases it.
			return findAnalysis(name).getDataCache();
		} finally {
			lock.unlock();
		}		
	}

	/**
	 * Not supported for frequency analyses.
	 * @param name
	 * 	the name of the analysis to query
	 * @param element
	 * 	the name of the basin model element to look up
	 * @param takeLock
	 * 	whether a lock should be acquired before the lookup
	 * @throws UnsupportedOperationException always
	 */
	public SimulationResult findRecord(String name, String element, boolean takeLock) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns a SimulationResult wrapper that corresponds to the given
	 * analysis point and basin element.
	 * @param analysis
	 * 	the name of the analysis used in the computation
	 * @param parentElement
	 * 	the name of the element of the analysis point
	 * @param element
	 * 	the name of the basin model element to look up
	 * @param event
	 * 	the name of the event of the analysis point
	 * @param required
	 * 	determines if a simulation is required
	 * @return the SimulationResult if found, null if not found
	 */
	public SimulationResult getResult(String analysis, String parentElement, String element, String event, boolean required) {
		return findValidRecord(analysis, parentElement, element, event, required);
	}

	public SimulationResult findValidRecord(String analysis, String parentElement, String element, String event, boolean required) {
		// The order of checks decides what is reported. An unknown analysis and an unknown
		// analysis point always post a warning. A missing record warns only when required. An
		// unexecuted analysis, an invalid store or an unusable record return null silently.
		FrequencyAnalysis item = findAnalysis(analysis);
		if (item == null) {
			Object[] args = new Object[1];
			args[0] = analysis;
			ErrorProcessor.notifyError(14752, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}
				
		// optionally check to see if the frequency analysis has been computed yet
		if (required && !item.hasLastExecution()) {
			return null;
		}
				
		AnalysisPoint point = item.findElement(parentElement, event);
		if (point == null) {
			Object[] args = new Object[2];
			args[0] = parentElement;
			args[1] = analysis;
			ErrorProcessor.notifyError(14754, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						
			return null;
		}
	
		// validate that the frequency analysis has an entry for the requested event and element
		DataCache cache = item.getDataCache();
		if (required && !cache.isValid()) {
			return null;
		}
			
		// Records are keyed by the analysis point element, the basin element and the event name.
		SimulationResult wrapper = cache.findRecord(parentElement, element, event);
		if (wrapper == null) {
			if (required) {
				Object[] args = new Object[3];
				args[0] = element;
				args[1] = parentElement;
				args[2] = analysis;
				ErrorProcessor.notifyError(14750, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			return null;
		}
			
		// optionally check to see if this element has been computed
		if (required && !wrapper.isUsable())
			return null;
					
		return wrapper;		
	}
	
	public HecTime getTime(String analysis, String event, String parentElement, String element) {
		// This initial time is returned unchanged when the analysis is not found.
		HecTime retval = new HecTime(10);
		
		FrequencyAnalysis item = findAnalysis(analysis);
		if (item != null) {
			retval = item.getDataCache().getTime(parentElement, element, event);
		}
		
		return retval;
	}
	
	/**
	 * Returns true if a usable record exists for the selected element.
	 * @param analysis
	 * 	the name of the analysis to query
	 * @param event
	 * 	the name of the frequency event
	 * @param element
	 * 	the name of the element from the basin model 
	 * @return true if a usable record for the element was found.
	 */
	public boolean isReady(String analysis, String event, String element) {
		boolean retval = true;
		
		FrequencyAnalysis item = findAnalysis(analysis);
		SimulationResult record = (item == null) ? null : item.getDataCache().findRecord(element, element, event);
		if (null == record)
			retval = false;
		else if (!record.isUsable())
			retval = false;
		
		return retval;
	}
		
	/**
	 * Returns true if the results of the frequency analysis for
	 * the basin element with the given name are up to date
	 * @param frequency
	 * 	the name of the frequency analysis
	 * @param event
	 * 	the name of the event of the analysis point
	 * @param parentElement
	 * 	the name of the element of the analysis point
	 * @param elementName
	 * 	the name of the basin model element to check
	 * @return true if the stored result is not older than the inputs of the element.
	 */
	public boolean isUpToDate(String frequency, String event, String parentElement, String elementName) {
		// A result is current when its time is not earlier than the latest of three times: the
		// element's resolved input time, the meteorologic component time (subbasins only) and the
		// analysis modification time. Example: result 10:00, inputs 09:00 and analysis edited
		// 11:00 give an update time of 11:00, so the result is stale.
		boolean retval = false;
		FrequencyAnalysis item = findAnalysis(frequency);
		
		if ((item != null) && item.hasLastExecution()) {
			DataCache store = (DataCache)getStore(frequency);
			// The analysis point is used without a null check, so it must exist for this event and
			// element.
			AnalysisPoint point = item.findElement(parentElement, event);
			BasinModel3 proxy = project.getBasinProxy(point.getBasinModelName());
			MetProxy met = project.getMetProxy(point.getMetModelName());
			// Both models are acquired before the try; the finally block detaches the group first,
			// then releases both proxies.
			BasinModel2 model = proxy.acquireModel();
			MetModel weather = met.acquireModel();
			ProjectModels group = ProjectModels.create(model, weather);
			try {
				BasinElement2 element = model.findElementByName(elementName);
				if (element != null) {
					HecTime lastResult = store.getTime(parentElement, elementName, event);
					// No time map is shared for this single lookup; listStatuses shares one map
					// across all its elements.
					HecTime updateTime = element.computeTime(lastResult, true, Optional.empty());
					
					if (element.getType().equals(ElementType.SUBBASIN)) {
						HecTime binaryTime = weather.getComponentModifiedTime(element.getName());
						// A missing or undefined component time is ignored; only a later time can
						// raise the update time.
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

	@Override
	protected void onElementUpdate(ComputeBase element) {
		super.onElementUpdate(element);
		FrequencyAnalysis item = (FrequencyAnalysis)element;
		// Executed, current analyses get a refresh that rechecks each element. Anything else gets
		// a reset that reports every element as not current. Both run on the pool, not on the
		// calling thread.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new RefreshTask(this, item));
		} else {
			EventBus.submitPooled(new ResetTask(this, item));
		}
	}

	@Override
	protected void onElementTime(ComputeBase element, HecTime time) {
		super.onElementTime(element, time);
		FrequencyAnalysis item = (FrequencyAnalysis)element;
		// Same rule as onElementUpdate.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new RefreshTask(this, item));
		} else {
			EventBus.submitPooled(new ResetTask(this, item));
		}
	}
	@Override
	protected void onElementTimeChange(ComputeBase element, HecTime time) {
		super.onElementTimeChange(element, time);
		FrequencyAnalysis item = (FrequencyAnalysis)element;
		// Same rule as onElementUpdate.
		if (item.hasLastExecution() && item.isUpToDate()) {
			EventBus.submitPooled(new RefreshTask(this, item));
		} else {
			EventBus.submitPooled(new ResetTask(this, item));
		}
		
	}
		
	/**
	 * Returns a list of all of the potential data series for the selected analysis and point
	 * @param analysis
	 * 	the name of analysis to check for data series
	 * @param point
	 * 	the analysis point to check
	 * @return the list of all of the data series available for simulation
	 */
	public List<SeriesSource> listStatuses(String analysis, AnalysisPoint point) {
		List<SeriesSource> retval = new ArrayList<>();
		
		// populate the list with all of the elements upstream of the analysis point
		FrequencyAnalysis selected = findAnalysis(analysis);
		// A null point yields an empty list; below, the selected analysis is assumed to exist.
		if (point != null) {
			BasinModel3 basinProxy = project.getBasinProxy(point.getBasinModelName());
			MetProxy metProxy = project.getMetProxy(point.getMetModelName());
			BasinModel2 model = basinProxy.acquireModel();
			MetModel weather = metProxy.acquireModel();
			ProjectModels group = ProjectModels.create(model, weather);
			
			try {
				BasinElement2 root = model.findElementByName(point.getElementName());
				if (root != null) {
					// order the elements using the ordering in the basin model
					TreeSet<BasinElement2> basins = new TreeSet<>(new ComponentOrderComparator(model));
					basins.add(root); 
					root.collectInto(basins, false, true);
					// The collected elements are then ordered by orderByNames against the model's
					// element names.
					List<BasinElement2> ordered = orderByNames(basins, model.getElementNames());
					
					// One collator-keyed map is shared by every resolveTime call in the loop.
					Optional<Map<String, HecTime>> cache = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					
					DataCache dataStore = (DataCache)getStore(analysis);
					
					// check the status of each element in the list
					for (BasinElement2 item : ordered) {
						String name = item.getName();
						ElementType type = item.getType();
						SeriesSource wrapper = new SeriesSource(name, type, item.isEnabled());
						// The point's AEP serves as the event key of the record.
						SimulationResult record = dataStore.findRecord(point.getElementName(), name, point.getAEP());
						if (record != null) {
							HecTime lastResult = record.getTime();
							
							HecTime updateTime = item.computeTime(lastResult, true, cache);
							if (type.equals(ElementType.SUBBASIN)) {
								HecTime binaryTime = weather.getComponentModifiedTime(name);
								if ((binaryTime != null) && binaryTime.isDefined() && binaryTime.greaterThan(updateTime))
									updateTime.set(binaryTime);
							}
							if (selected.getLastModified().greaterThan(updateTime))
								updateTime.set(selected.getLastModified());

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
				group.detach();
				basinProxy.release();
				metProxy.release();
			}
		}
		return retval;
	}

	public SimulationResult getFrequencyResult(String analysis, String parentElement, String element, String event, boolean required) {
		return getResult(analysis, parentElement, element, event, required);
	}

	public SimulationResult getFrequencyElement(String analysis, String parentElement, String element, String event, boolean required) {
		return getResult(analysis, parentElement, element, event, required);
	}

	public SimulationResult get(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult findFrequency(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult load(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult getElement(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public ElementType getElementType(String name, String point, String element, String variant, boolean required) {
		return getStatus(name, point, element, variant, required);
	}

	public SimulationResult findResult(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult findResults(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult getElementData(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult loadFrequencyResult(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult lookup(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	public SimulationResult lookupResult(String name, String point, String element, String variant, boolean required) {
		return getResult(name, point, element, variant, required);
	}

	/**
	 * True when the executed analysis holds a usable record for the element under the analysis
	 * point of the given element and event; posts no warnings.
	 */
	public boolean hasResults(String analysis, String event, String parentElement, String element) {
		FrequencyAnalysis item = findAnalysis(analysis);
		if (item == null || !item.hasLastExecution()) {
			return false;
		}
		SimulationResult record = item.getDataCache().findRecord(parentElement, element, event);
		return record != null && record.isUsable();
	}

	public boolean hasExecution(String analysis, String event, String parentElement, String element) {
		return hasResults(analysis, event, parentElement, element);
	}

	/** True when the stored result of the element is current (see isUpToDate). */
	public boolean isExportCurrent(String analysis, String event, String parentElement, String element) {
		return isUpToDate(analysis, event, parentElement, element);
	}
}
