/*
 * Per-project cache manager for depth-area analysis results, built on ProjectCache. On
 * construction it registers a DepthAreaCacheListener and watches every existing analysis, so later
 * additions and removals are tracked too. When a watched analysis changes, the three onElement
 * hooks send an analysis-wide current notice and queue a DepthAreaComputeTask if it has run and is
 * up to date, or queue a DepthAreaClearTask otherwise. The queries resolve an analysis by name
 * through findAnalysis, reach its ResultStore, and compare stored result times with times derived
 * from the basin model, met model and analysis; many public getters are plain aliases of getResult
 * or hasElementResults.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentOrderComparator;
import hms.model.data.DataUtil;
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

public class DepthAreaResultManager extends ProjectCache {

	/**
	 * Set to null by dispose, so a second dispose does not detach it again.
	 */
	private DepthAreaCacheListener depthAreaListener;

	public DepthAreaResultManager(Project project) {
		super(project);
		depthAreaListener = new DepthAreaCacheListener(this,
				project.getDepthAreaAnalysisManager(), this);
		for(DepthAreaAnalysis mr : project.getDepthAreaAnalysisManager().listAnalyses()){
			// The listener handles analyses added later; those present now are watched here.
			watchElement(mr);
		}
	}
	
	@Override
	public void dispose(){
		// The listener is detached before the base class disposes, so no add or remove event
		// reaches a disposed cache.
		if(depthAreaListener != null){
			depthAreaListener.detach();
			depthAreaListener = null;
		}
		super.dispose();
	}
	
	public List<String> getAnalysisPointNames(String analysisName){
		List<String> names = new ArrayList<>();
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa == null){
			// An unknown analysis reports a warning and gives an empty list; an analysis whose
			// point list is null also gives an empty list.
			ErrorProcessor.notifyError(14752, new Object[]{analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}else{
			List<AnalysisPoint> aps = aa.getAnalysisPoints();
			if(aps != null){
				for(AnalysisPoint ap : aps){
					names.add(ap.getName());
				}
			}
		}
		return names;
	}

	/**
	 * Find the data store for this analysis
	 * @param analysisName name of the analysis
	 * @return the data store of the analysis
	 */
	public ElementStateStore getStore(String analysisName){
		// The lookup runs under the lock inherited from ProjectCache.
		lock.lock();
		try {
			return findAnalysis(analysisName).getDataStore4();
		}finally{
			lock.unlock();
		}
	}
	public List<SeriesSource> getSeriesSources(String analysisName, String analysisPointName){
		List<SeriesSource> types = new ArrayList<>();
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa == null){
			ErrorProcessor.notifyError(14752, new Object[]{analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return types;
		}
		AnalysisPoint ap = aa.findAnalysisPoint(analysisPointName);
		// An unknown analysis point leaves the list empty, and the proxies are then never touched.
		if(ap != null){
			BasinModel3 basinProxy = project.getBasinProxy(aa.getBasinModelName());
			MetProxy metProxy = project.getMetProxy(aa.getMetModelName());
			ProjectModels models = null;
			try{
				BasinModel2 m = basinProxy.acquireModel();
				MetModel metModel = metProxy.acquire();
				BasinElement2 element = m.findElementByName(ap.getName());
				if(element != null){
					// Elements are gathered in component order and then rearranged by orderByNames
					// against the basin's element name list.
					TreeSet<BasinElement2> elements = new TreeSet<>(new ComponentOrderComparator(m));
					elements.add(element);
					element.collectInto(elements, false, true);
					List<BasinElement2> orderBy = orderByNames(elements, m.getElementNames());
					// One computed-times map serves all elements of this point, with keys compared
					// by the data collator.
					Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					models = ProjectModels.create(m, metModel);
					ResultStore store = (ResultStore) getStore(analysisName);
					for(BasinElement2 component : orderBy){
						String name = component.getName();
						ElementType t = component.getType();
						SeriesSource st = new SeriesSource(name, t, component.isEnabled());
						SimulationResult result = store.findResult(analysisPointName, name);
						if(result != null){
							// Only elements with a stored result get a time check; the rest become
							// NOT_AVAILABLE.
							HecTime storedTime = result.getLastTime();

							HecTime eTime = component.computeTime(storedTime, true, computedTimes);
	
							if(t.equals(ElementType.SUBBASIN)){
								HecTime mTime = metModel.getComponentModifiedTime(component.getName());
								if(mTime != null && mTime.isDefined() && mTime.greaterThan(eTime)){
									eTime.set(mTime);
								}
							}

							if(aa.getLastModified().greaterThan(eTime)){
								eTime.set(aa.getLastModified());
							}
							// Worked example: stored 12:00 and derived 12:00 gives IS_CURRENT;
							// derived 12:01 gives OUT_OF_DATE.
							if(storedTime.greaterThanEqualTo(eTime)){
								st.setStatus(ElementStatus.IS_CURRENT);
							}else{
								st.setStatus(ElementStatus.OUT_OF_DATE);
							}
						}else{
							st.setStatus(ElementStatus.NOT_AVAILABLE);
						}
						types.add(st);
					}
				}
			}finally{
				if(models != null){
					models.detach();
				}
				// Both proxies are released on every path once the try block is entered.
				basinProxy.release();
				metProxy.release();
			}
		}
		
		return types;
	}
	
	/**
	 * The manager's current analysis is reused when its name matches by collator; otherwise
	 * findByName is called with false. If getCurrent throws ClassCastException, findByName is
	 * retried with true.
	 */
	public DepthAreaAnalysis findAnalysis(String analysisName) {
		DepthAreaAnalysis aa;
		try{
			aa = project.getDepthAreaAnalysisManager().getCurrent();
			if(aa == null){
				aa = project.getDepthAreaAnalysisManager().findByName(analysisName, false);
			}else if(!DataUtil.getCollator().equals(aa.getName(), analysisName)){
				aa = project.getDepthAreaAnalysisManager().findByName(analysisName, false);
			}
		}catch(ClassCastException cce){
			aa = project.getDepthAreaAnalysisManager().findByName(analysisName, true);
		}
		return aa;
	}

	/**
	 * Obtain the ElementType of the element with the given name
	 * @param elementName name of the element
	 * @param propagateError if true, an error is propagate if the element is not found
	 * @return the element type or ElementType.UNSPECIFIED if no element is found
	 * for the given name
	 */
	public ElementType getElementType(String analysisName, String analysisPointName, 
			String elementName, boolean propagateError) {
		
		
		// With propagateError true, findValidResult also requires an executed analysis, a loaded
		// store and a valid result before it returns one.
		SimulationResult er = findValidResult(analysisName, analysisPointName, elementName, propagateError);
		if (er != null) {
			return er.getType();
		}
		return ElementType.UNSPECIFIED;
	}

	public boolean hasLastExecution(String analysisName){
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa != null && aa.hasLastExecution()){
			return true;
		}
		return false;
	}

	/** True when the analysis has been executed. */
	public boolean hasResults(String analysisName) {
		return hasLastExecution(analysisName);
	}

	/** True when the executed analysis holds an available result for the element of the point. */
	public boolean hasElementResults(String analysisName, String analysisPointName, String elementName) {
		// An unexecuted analysis returns false before the result store is searched.
		if (!hasLastExecution(analysisName)) {
			return false;
		}
		SimulationResult result = findValidResult(analysisName, analysisPointName, elementName, false);
		return result != null && result.isAvailable();
	}

	public boolean isAvailable(String analysisName, String analysisPointName, 
			String elementName){
		// Starts true and turns false when the analysis is unknown, with a warning, or has never
		// been executed.
		boolean returnVal= true;
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa == null){
			ErrorProcessor.notifyError(14752, new Object[]{analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			returnVal = false;
		}else if(!aa.hasLastExecution()){
			returnVal = false;
		}
		
		return returnVal;
	}
	
	public SimulationResult getResult(String analysisName, String analysisPointName,
			String elementName, boolean propagateError) {
		return findValidResult(analysisName, analysisPointName, elementName, propagateError);
	}

	/**
	 * Checks run in order: analysis exists, executed, point exists, store loaded, result exists,
	 * result valid. Only missing analyses and points always warn; the execution, loaded and valid
	 * checks and the missing-result warning apply only when propagateError is true. So with false,
	 * a stored result of an unexecuted analysis is still returned.
	 */
	public SimulationResult findValidResult(String analysisName, String analysisPointName,
			String elementName, boolean propagateError) {
		
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa == null){
			ErrorProcessor.notifyError(14752, new Object[]{analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}
		
		if(propagateError && !aa.hasLastExecution()){
			return null;
		}
		
		AnalysisPoint ap = aa.findAnalysisPoint(analysisPointName);
		if(ap == null){
			ErrorProcessor.notifyError(14754, new Object[]{analysisPointName, analysisName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return null;
		}
		

		
		ResultStore store = aa.getDataStore4();
		if(propagateError && !store.isLoaded()){
			return null;
		}

		SimulationResult er = store.findResult(analysisPointName, elementName);
		if (er == null) {
			if(propagateError){
			ErrorProcessor.notifyError(14750, 
					new Object[]{elementName, analysisPointName, analysisName}, 
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			return null;
		}
		
		if (propagateError && !er.isValid()) {
			return null;
		}
		return er;
	}
	
	/**
	 * The time at which the last execution occurred.
	 * 
	 */
	public HecTime getExecutionTime(String analysisName, String analysisPointName,
			String elementName) {
		// Stays the newly built time unless the analysis exists and is up to date, when the last
		// execution time replaces it.
		HecTime ht = new HecTime(10);
		
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		if(aa != null){
			if(aa.isUpToDate()){
				ht = aa.getLastExecution();
			}
		}
		
		return ht;
	}

	public boolean isElementUpToDate(String analysisName, 
			String analysisPointName, String elementName) {
		boolean returnVal = false;
		DepthAreaAnalysis aa = findAnalysis(analysisName);
		// False for an unknown or never-executed analysis, and also when the element is not in the
		// basin model.
		if(aa != null && aa.hasLastExecution()){
			ResultStore store = (ResultStore) getStore(analysisName);
			BasinModel3 basinProxy = project.getBasinProxy(aa.getBasinModelName());
			MetProxy metProxy = project.getMetProxy(aa.getMetModelName());
			
			BasinModel2 bm = basinProxy.acquireModel();
			MetModel metModel = metProxy.acquire();
			// Created before the try so the finally block can always detach it.
			ProjectModels models = ProjectModels.create(bm, metModel);
			
			try{
				BasinElement2 element = bm.findElementByName(elementName);
				if(element != null){
					HecTime storedTime = store.getTimeFor(analysisPointName, elementName);
					// Optional.empty means no computed-times map is shared here, unlike the
					// compute task.
					HecTime eTime = element.computeTime(storedTime, true, Optional.empty());
	
					if(element.getType().equals(ElementType.SUBBASIN)){
						HecTime mTime = metModel.getComponentModifiedTime(element.getName());
						if(mTime != null && mTime.isDefined() && mTime.greaterThan(eTime)){
							eTime.set(mTime);
						}
					}
	
					if(aa.getLastModified().greaterThan(eTime)){
						eTime.set(aa.getLastModified());
					}
	
					// The element counts as up to date only when its stored time is at least the
					// derived time.
					if(storedTime.greaterThanEqualTo(eTime)){
						returnVal = true;
					}
				}
			}finally{
				models.detach();
				basinProxy.release();
				metProxy.release();
			}
		}
		return returnVal;
	}

	/**
	 * Checks only the analysis points' own elements, read from the store with the point name used
	 * for both keys, and stops at the first stale one. Points missing from the basin are skipped,
	 * so an executed analysis whose points are all missing counts as up to date; an unknown or
	 * unexecuted analysis gives false.
	 */
	public boolean isUpToDate(String analysisName) {
		boolean returnVal = true;

		DepthAreaAnalysis aa = findAnalysis(analysisName);
		
		if(aa != null && aa.hasLastExecution()){
			ResultStore store = (ResultStore) getStore(analysisName);
			BasinModel3 basinProxy = project.getBasinProxy(aa.getBasinModelName());
			MetProxy metProxy = project.getMetProxy(aa.getMetModelName());
			
			BasinModel2 bm = basinProxy.acquireModel();
			MetModel metModel = metProxy.acquire();
			ProjectModels models = ProjectModels.create(bm, metModel);
			try{
				for(AnalysisPoint ap : aa.getAnalysisPoints()){
					BasinElement2 element = bm.findElementByName(ap.getName());
					if(element == null){
						continue;
					}
					
					HecTime storedTime = store.getTimeFor(ap.getName(), ap.getName());
					HecTime eTime = element.computeTime(storedTime, true, Optional.empty());
	
					if(element.getType().equals(ElementType.SUBBASIN)){
						HecTime mTime = metModel.getComponentModifiedTime(element.getName());
						if(mTime != null && mTime.isDefined() && mTime.greaterThan(eTime)){
							eTime.set(mTime);
						}
					}
	
					if(aa.getLastModified().greaterThan(eTime)){
						eTime.set(aa.getLastModified());
					}
	
					if(storedTime.lessThan(eTime)){
						returnVal = false;
						break;
					}
				}
			}finally{
				models.detach();
				basinProxy.release();
				metProxy.release();
			}
		}else{
			returnVal = false;
		}
		
		return returnVal;
	}
	
	@Override
	protected void onElementTime(ComputeBase mr, HecTime lastModified) {
		DepthAreaAnalysis aa = (DepthAreaAnalysis)mr;
		// The analysis-wide true notice goes out before the per-element check is queued, so
		// listeners first see the analysis as current and then get element states.
		if(mr.hasLastExecution() && mr.isUpToDate()){
			notifyListeners(mr, true);
			//If it's valid, see if the current states are up to date
			EventBus.submitPooled(new DepthAreaComputeTask(this, aa));
		}else{
			EventBus.submitPooled(new DepthAreaClearTask(this, aa));
		}
	}

	@Override
	protected void onElementUpdate(ComputeBase mr) {
		DepthAreaAnalysis aa = (DepthAreaAnalysis)mr;
		// Same branching as onElementTime: run and up to date queues a compute, anything else
		// queues a clear.
		if(mr.hasLastExecution() && mr.isUpToDate()){
			notifyListeners(mr, true);
			//If it's valid, see if the current states are up to date
			EventBus.submitPooled(new DepthAreaComputeTask(this, aa));
		}else{
			EventBus.submitPooled(new DepthAreaClearTask(this, aa));
		}
	}

	@Override
	protected void onElementTimeChange(ComputeBase mr, HecTime lastModified) {
		DepthAreaAnalysis aa = (DepthAreaAnalysis)mr;
		// Same branching as onElementTime; the new modified time is not read here.
		if(mr.hasLastExecution() && mr.isUpToDate()){
			notifyListeners(mr, true);
			//If it's valid, see if the current states are up to date
			EventBus.submitPooled(new DepthAreaComputeTask(this, aa));
		}else{
			EventBus.submitPooled(new DepthAreaClearTask(this, aa));
		}
	}



	/**
	 * Each of these getters passes its arguments straight to getResult, so the last flag acts as
	 * propagateError.
	 */
	public SimulationResult getDepthAreaResult(String analysisName, String analysisPointName, String elementName, boolean required) {
		return getResult(analysisName, analysisPointName, elementName, required);
	}

	public SimulationResult getDepthAreaElement(String analysisName, String analysisPointName, String elementName, boolean required) {
		return getResult(analysisName, analysisPointName, elementName, required);
	}

	public SimulationResult getTypedElement(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult get(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult findDepthArea(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult load(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public boolean hasExecution(String name, String point, String element) {
		// Alias of hasElementResults, as is contains.
		return hasElementResults(name, point, element);
	}

	public boolean contains(String name, String point, String element) {
		return hasElementResults(name, point, element);
	}

	public SimulationResult findResults(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult loadDepthAreaResult(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult lookupResult(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult lookup(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult getElementData(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	/** An analysis starts or ends a compute: its element states are checked again. */
	public void setAnalysisRunning(DepthAreaAnalysis analysis, boolean running) {
		// Re-runs the update hook, which queues either a compute or a clear task depending on the
		// analysis's execution state.
		onElementUpdate(analysis);
	}
}
