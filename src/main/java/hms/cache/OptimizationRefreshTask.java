/*
 * Works out, for each element upstream of a trial's target, whether its stored result is current,
 * and tells the owner's listeners element by element. OptimizationStatusManager submits it to the
 * pool when an executed trial is up to date. It stops at once if the owner is disposed. When a
 * model name is empty or a model cannot be found, it hands the trial to OptimizationResetTask
 * instead.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.optimization.TrialProject;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

class OptimizationRefreshTask implements Callable {
	final OptimizationStatusManager owner;
	private TrialProject item;

	public OptimizationRefreshTask(OptimizationStatusManager owner, TrialProject item) {
		this.owner = owner;
		this.item = item;
	}

	public Integer computeStatuses() throws Exception {
		try {
			if (owner.isDisposed())
				return 0;
			
			// With no basin or met model to check times against, the reset task marks every
			// upstream element as not current.
			if (item.getBasinModelName().isEmpty() || item.getMetModelName().isEmpty()) {
				EventBus.submitPooled(new OptimizationResetTask(owner, item));
				return 0;
			} else {
				BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(item.getBasinModelName());
				MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(item.getMetModelName());
				
				if ((basinProxy != null) && (metProxy != null)) {
					// Both models are acquired here. The finally block detaches the group,
					// releases the wrappers' references and then releases both proxies, even on
					// the early return of -1.
					BasinModel2 rootBasin = new BasinModel2(basinProxy.acquireModel());
					MetModel rootMet = new MetModel(metProxy.acquireModel());
					ProjectModels group = ProjectModels.create(rootBasin, rootMet);
					
					try {
						ElementStateStore wrapper = owner.getStore(item.getName());
						BasinElement2 target = rootBasin.findElementByName(item.getTargetElementName());
						// An unknown target returns -1, but it still goes through the finally
						// block, so the models are released.
						if (target == null)
							return -1;
						
						TreeSet<BasinElement2> set = new TreeSet<>(new ComponentComparator());
						target.collectInto(set, false, true);
						
						// One collator-keyed map is shared by every computeTime call in this loop,
						// instead of a fresh one for each element.
						Optional<Map<String, HecTime>> cacheUpdateTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
						
						for (BasinElement2 element : set) {
							HecTime lastResult = wrapper.getElementTime(element.getName());
							// The update time becomes the latest of three times: the element's
							// computed input time, the met component's modified time (for a
							// subbasin, when defined) and the trial's last modification. Example:
							// result at 10:00, inputs at 09:00, trial modified at 11:00 gives
							// 11:00, so the element is reported as not current.
							HecTime updateTime = element.computeTime(lastResult, true, cacheUpdateTimes);
							
							if (element.getType().equals(ElementType.SUBBASIN)) {
								HecTime binaryTime = rootMet.getComponentModifiedTime(element.getName());
								if ((binaryTime != null) && binaryTime.isDefined() && binaryTime.greaterThan(updateTime))
									updateTime.set(binaryTime);
							}
							if (item.getLastModified().greaterThan(updateTime))
								updateTime.set(item.getLastModified());
			
							// Only a strictly later update time marks the element stale, so equal
							// times count as current.
							if (updateTime.greaterThan(lastResult))
								owner.notifyListeners(item, "", element.getName(), false);
							else
								owner.notifyListeners(item, "", element.getName(), true);
						}
					} finally {
						group.detach();
						
						rootBasin.releaseReferences();
						rootMet.releaseReferences();
						basinProxy.release();
						metProxy.release();
					}
				} else {
					EventBus.submitPooled(new OptimizationResetTask(owner, item));
					return 0;
				}
			}
		} catch (Throwable t) {
			// Errors that arrive after disposal are dropped without a report, but -1 is still
			// returned.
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
