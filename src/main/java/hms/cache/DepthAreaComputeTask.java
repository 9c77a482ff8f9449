/*
 * Background task that decides, for each element feeding each analysis point of a depth-area
 * analysis, whether its stored result is still current, and sends the owning manager a true or
 * false notice per element. It works on fresh BasinModel2 and MetModel copies built from the
 * proxies' acquired models and joins them with ProjectModels; the finally block detaches and
 * releases what was acquired. If either model name is empty or either proxy is missing, it queues
 * a DepthAreaClearTask instead, so every element is marked not current. It returns 0 on success
 * and -1 on any throwable.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

class DepthAreaComputeTask implements Callable{

	final DepthAreaResultManager owner;
	private DepthAreaAnalysis result;
	
	public DepthAreaComputeTask(DepthAreaResultManager owner, DepthAreaAnalysis result) {
		this.owner = owner;
		this.result = result;
	}
	
	public Integer computeResults() throws Exception{
		try{
			if(owner.isDisposed()){
				return 0;
			}

			
			if(result.getBasinModelName().isEmpty() || result.getMetModelName().isEmpty()){
				EventBus.submitPooled(new DepthAreaClearTask(owner, result));
				return 0;
			}
			BasinModel3 bm = ProjectDataRegistry.getProject().getBasinProxy(result.getBasinModelName());
			MetProxy met = ProjectDataRegistry.getProject().getMetProxy(result.getMetModelName());
			if(bm == null || met == null){
				EventBus.submitPooled(new DepthAreaClearTask(owner, result));
				return 0;
			}
			
			BasinModel2 tempBasinModel = null;
			MetModel tempMetModel = null;
			
			ProjectModels models = null;
			try{
				tempBasinModel = new BasinModel2(bm.acquireModel());
				tempMetModel = new MetModel(met.acquire());
				models = ProjectModels.create(tempBasinModel, tempMetModel);
				

				// The store is fetched by the analysis name through the owner, which reads it
				// under its lock.
				ResultStore store = (ResultStore) owner.getStore(result.getName());
				
				//for each analysis point, check if the state is valid
				for(AnalysisPoint ap : result.getAnalysisPoints()){
					
					String analysisPointName = ap.getName();
					BasinElement2 element = tempBasinModel.findElementByName(analysisPointName);
					if(element == null){
						continue;
					}
					
					//Make a tree set of all the available elements.
					TreeSet<BasinElement2> eSet = new TreeSet<>(new ComponentComparator());
					eSet.add(element);
					element.collectInto(eSet, false, true);
					// One computed-times map per analysis point, shared by the computeTime calls
					// for that point's elements, with keys compared by the data collator.
					Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					//Check each element type for its computed time
					for (Iterator<BasinElement2> iterator =
							eSet.iterator(); iterator.hasNext();) {
						BasinElement2 element2 = iterator.next();
						
						// The element is looked up again by name in the copied basin model; a miss
						// skips it.
						BasinElement2 elem = tempBasinModel.findElementByName(element2.getName());
						if(elem == null){
							continue;
						}
						
						HecTime storedTime = store.getTimeFor(analysisPointName, element2.getName());
						//Use the time of the component to determine if it is up to date.						
						HecTime eTime = elem.computeTime(storedTime, true, computedTimes);

						if(elem.getType().equals(ElementType.SUBBASIN)){
							HecTime mTime = tempMetModel.getComponentModifiedTime(elem.getName());
							if(mTime != null && mTime.isDefined() && mTime.greaterThan(eTime)){
								eTime.set(mTime);
							}
						}

						
						//Check the modified time of the analysis
						if(result.getLastModified().greaterThan(eTime)){
							eTime.set(result.getLastModified());
						}
						
						// Worked example: stored 10:00, element time 09:00, analysis modified
						// 11:00 gives eTime 11:00, later than 10:00, so the element is reported
						// not current; equal times count as current.
						if(eTime.greaterThan(storedTime)){	
							owner.notifyListeners(result, ap.getName(), element2.getName(), false);
						}else{
							owner.notifyListeners(result, ap.getName(), element2.getName(), true);
						}	
					}
				}				
				return 0;
			}finally{
				// Each proxy is released only when its copy was built, so every release follows a
				// successful acquire on that proxy.
				if(models != null){
					models.detach(); 
				}
				if(tempBasinModel != null){
					tempBasinModel.releaseReferences();
					bm.release();
				}
				if(tempMetModel != null){
					tempMetModel.releaseReferences();
					met.release();
				}
			}
		}catch(Throwable t){
			if(!owner.isDisposed()){
				ErrorProcessor.notifyError(t);
			}
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return computeResults();
	}
}
