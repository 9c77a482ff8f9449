/*
 * For each analysis point, compares the stored result time of every element in the point's basin
 * model with that element's latest input change, and tells the owner's listeners whether it is
 * current. FrequencyStatusManager submits it to the pool when an executed analysis is up to date.
 * If a point's basin or met model is missing, it hands the whole analysis to ResetTask and stops;
 * points already visited have been notified, and later points are not visited.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Task used to refresh the status of a frequency analysis
 * 
 */
class RefreshTask implements Callable {
	final FrequencyStatusManager owner;
	private final FrequencyAnalysis analysis;

	public RefreshTask(FrequencyStatusManager owner, FrequencyAnalysis analysis) {
		this.owner = owner;
		this.analysis = analysis;
	}
	
	public Integer computeStatuses() throws Exception {
		try {
			if (owner.isDisposed())
				return 0;
			
			for (AnalysisPoint point : analysis.getElements()) {
				BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(point.getBasinModelName());
				MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(point.getMetModelName());
				
				if ((basinProxy != null) && (metProxy != null)) {
					BasinModel2 rootBasin = new BasinModel2(basinProxy.acquireModel());
					MetModel rootMet = new MetModel(metProxy.acquireModel());
					ProjectModels group = ProjectModels.create(rootBasin, rootMet);
					
					try {
						DataCache cache = (DataCache)owner.getStore(analysis.getName());
						// Elements come from the whole basin model through getElementsOfType, not
						// from the point's upstream tree.
						List<BasinElement2> elements = rootBasin.getElementsOfType(ElementType.UNSPECIFIED);
						
						// A new collator-keyed map is made for each point and shared by the
						// computeTime calls for that point's elements.
						Optional<Map<String, HecTime>> cacheUpdateTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
						
						for (BasinElement2 element : elements) {
							// Stored times are looked up by three keys: the point's element name,
							// the element's name and the point's AEP.
							HecTime lastResult = cache.getTime(point.getElementName(), element.getName(), point.getAEP()); 
											
							// The update time becomes the latest of the computed input time, a
							// defined and later met modified time (for a subbasin) and the
							// analysis's last modification. Example: stored at 08:00, analysis
							// modified at 09:00 gives 09:00, which is later, so the element is
							// reported as not current.
							HecTime updateTime = element.computeTime(lastResult, true, cacheUpdateTimes);
							if (element.getType().equals(ElementType.SUBBASIN)) {
								HecTime binaryTime = rootMet.getComponentModifiedTime(element.getName());
								if ((binaryTime != null) && binaryTime.isDefined() && binaryTime.greaterThan(updateTime))
									updateTime.set(binaryTime);
							}
							if (analysis.getLastModified().greaterThan(updateTime))
								updateTime.set(analysis.getLastModified());

							if (updateTime.greaterThan(lastResult))
								owner.notifyListeners(analysis, "", element.getName(), false);
							else
								owner.notifyListeners(analysis, "", element.getName(), true);
						}
					} finally {
						// The group is detached and all references and proxies are released for
						// each point, before the next point acquires its own models.
						group.detach();
						rootBasin.releaseReferences();
						rootMet.releaseReferences();
						basinProxy.release();
						metProxy.release();
					}
				} else {
					// A reset is queued in place of the refresh, and the method returns 0.
					EventBus.submitPooled(new ResetTask(owner, analysis));
					return 0;
				}
			}
		} catch (Throwable t) {
			if (!owner.isDisposed())
				ErrorProcessor.notifyError(t);
			return -1;
		}
		
		return 0;
	}
	@Override
	public Object call() throws Exception {
		return computeStatuses();
	}
}
