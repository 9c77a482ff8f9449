/*
 * Decides, for each element of a run's basin, whether its stored result is current or out of date,
 * and tells the cache each verdict. The run's basin and met models are taken and copied under the
 * cache's modelsLock. If a model name is empty or its proxy is missing, the work is handed to
 * OutOfDateMarkTask instead. compute returns 0 when done or skipped and -1 after a failure.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.model.project.RunProject;
import hms.util.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class ElementStateUpdater implements Callable {

	/** Run to be updated */
	private RunProject run;

	/** Cache used to compute state */
	final ProjectStatusCache cache;

	public ElementStateUpdater(ProjectStatusCache cache, RunProject run) {
		this.cache = cache;
		this.run = run;
	}

	public Integer compute() throws Exception {
		// The cache closes under modelsLock, before the project saves and closes its models, so a
		// project closing waits until the models are taken and copied here: they are not disposed
		// while copied, nor opened again through the next project once closed.
		cache.modelsLock.lock();
		try {
			if (cache.isClosed()) {
				return 0;
			}

			// Without both model names no times can be compared, so every element is marked out of
			// date.
			if (run.getBasinName().isEmpty() || run.getMetName().isEmpty()) {
				EventBus.post(new OutOfDateMarkTask(cache, run));
				return 0;
			}
			BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());
			MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(run.getMetName());

			if (basinProxy == null || metProxy == null) {
				EventBus.post(new OutOfDateMarkTask(cache, run));
				return 0;
			}

			BasinModel2 basin = new BasinModel2(basinProxy.acquireModel());
			MetModel met = new MetModel(metProxy.acquireModel());
			// Released once the copies exist, so a closing cache waits only for the models to be
			// taken and not for the element loop; the outer finally unlocks only if an earlier
			// return or throw left it held.
			cache.modelsLock.unlock();
			ProjectModels models = ProjectModels.create(basin, met);
			
			try {
				ElementStateStore state = cache.getStore(run.getName());
				List<BasinElement2> basinElements = basin
						.getElements(ElementType.UNSPECIFIED);
				// One map, ordered by the name collator, is shared by every computeTime call in
				// the loop.
				Optional<Map<String,HecTime>> zoneMap = Optional.of(new TreeMap<>(DataUtil.createCollator()));
				for (BasinElement2 basinElement : basinElements) {
					HecTime outTime = state.getElementTime(basinElement.getName());
					// lastComp starts from the element's compute time and is moved later by a
					// newer met change for a subbasin and by the run's last modification.
					HecTime lastComp = basinElement.computeTime(run.getLastExecution(), true, zoneMap);
	
					// Special computations
					if (basinElement.getElementType().equals(ElementType.SUBBASIN)) {
						HecTime metTime = met.getComponentModifiedTime(basinElement.getName());
						if (metTime != null && metTime.isDefined() && metTime.greaterThan(lastComp)) {
							lastComp.set(metTime);
						}
					}
					
					if (run.getLastModified().greaterThan(lastComp)) {
						lastComp.set(run.getLastModified());
					}
	
					// Equal times count as current: a stored 10:00 against a latest change at
					// 10:00 is current, against 10:01 out of date.
					if (lastComp.greaterThan(outTime)) {
						cache.markElementState(run, "", basinElement.getName(), false);
					} else {
						cache.markElementState(run, "", basinElement.getName(), true);
					}
				}
			} finally {
				models.detach();
				basin.releaseReferences();
				met.releaseReferences();
				
				basinProxy.release();
				metProxy.release();
			}
		} catch (Throwable t) {
			if (cache.isClosed()) {
				// We are shutting down safely, no error notification necessary.
			} else {
				ErrorProcessor.notifyError(t);
			}
			return -1;
		} finally {
			if (cache.modelsLock.isHeldByCurrentThread()) {
				cache.modelsLock.unlock();
			}
		}
		return 0;
	}

	@Override
	public Object call() throws Exception {
		return compute();
	}

}
