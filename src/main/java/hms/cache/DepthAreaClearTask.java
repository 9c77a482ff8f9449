/*
 * Background task that marks as not current every element feeding each analysis point of a
 * depth-area analysis, by sending the owning manager one false notice per element. It borrows the
 * analysis's basin model through its proxy and releases it in a finally block. It returns 0 on
 * success or skip, and -1 after any throwable.
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.ProjectDataRegistry;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.Callable;

class DepthAreaClearTask implements Callable{

	final DepthAreaResultManager owner;
	private DepthAreaAnalysis result;
	
	public DepthAreaClearTask(DepthAreaResultManager owner, DepthAreaAnalysis result) {
		this.owner = owner;
		this.result = result;
		
	}
	
	public Integer clearResults() throws Exception{
		try{
			// A disposed owner ends the task at once with 0, before any model is acquired.
			if(owner.isDisposed()){
				return 0;
			}
			
			BasinModel3 bm = ProjectDataRegistry.getProject().getBasinProxy(result.getBasinModelName());
			if(bm == null){
				return 0;
			}
			
			BasinModel2 basinModel = bm.acquireModel();

			try{
				
				//for each analysis point, mark its elements as not current
				for(AnalysisPoint ap : result.getAnalysisPoints()){
					
					String analysisPointName = ap.getName();
					BasinElement2 element = basinModel.findElementByName(analysisPointName);
					// Analysis points whose name is no longer in the basin model are skipped.
					if(element == null){
						continue;
					}
					
					//Make a tree set of all the available elements.
					TreeSet<BasinElement2> eSet = new TreeSet<>(new ComponentComparator());
					eSet.add(element);
					// The point's own element is added first, then collectInto adds the related
					// elements; the comparator-ordered set holds each element once.
					element.collectInto(eSet, false, true);

					for (Iterator<BasinElement2> iterator =
							eSet.iterator(); iterator.hasNext();) {
						BasinElement2 element2 = iterator.next();
						owner.notifyListeners(result, ap.getName(), element2.getName(), false);
					}
				}				
			}finally{
				bm.release();
			}
			return 0;
		}catch(Throwable t){
			// The throwable is reported only while the owner is still alive; the task returns -1
			// in both cases.
			if(!owner.isDisposed()){
				ErrorProcessor.notifyError(t);
			}
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return clearResults();
	}

}
