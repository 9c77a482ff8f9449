/*
 * Decides, element by element, whether a computed Monte Carlo analysis is still current, and
 * reports each verdict to the manager's listeners. It acquires the basin and meteorologic models
 * and compares each element's stored compute time with the latest time any of its inputs changed.
 * Every model is released before it returns. Analyses missing a basin or meteorologic model are
 * handed to ElementInvalidateTask instead. It returns 0, or -1 after an error.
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
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.util.EventBus;

import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

class ElementUpdateTask implements Callable {

	private MonteCarloAnalysis element;
	final SimulationStatusManager owner;

	public ElementUpdateTask(SimulationStatusManager owner, MonteCarloAnalysis analysis) {
		this.owner = owner;
		this.element = analysis;
	}

	public Integer computeUpdate() throws Exception {
		try {
			if (owner.isDisposed()) return 0;
			// Without both models no comparison is possible, so the invalidate task marks every
			// element out of date instead.
			if (element.getBasinName().isEmpty() || element.getMetName().isEmpty()) {
				EventBus.submitPooled(new ElementInvalidateTask(owner, element));
				return 0;
			}
			BasinModel3 basin3 = ProjectDataRegistry.getProject().getBasinProxy(element.getBasinName());
			MetProxy met3 = ProjectDataRegistry.getProject().getMetProxy(element.getMetName());
			if (basin3 == null || met3 == null) {
				EventBus.submitPooled(new ElementInvalidateTask(owner, element));
				return 0;
			}
			BasinModel2 basin = new BasinModel2(basin3.acquireModel());
			MetModel met;
			ProjectModels models;
			// Each nested catch releases only what was already acquired before rethrowing, so a
			// failure in MetModel or ProjectModels.create leaves no proxy held.
			try {
				met = new MetModel(met3.acquire());
				try {
					models = ProjectModels.create(basin, met);
				}
				catch (Throwable t) {
					met.releaseReferences();
					met3.release();
					throw t;
				}
			}
			catch (Throwable t) {
				basin.releaseReferences();
				basin3.release();
				throw t;
			}
			try {
				ElementStateStore data = owner.getElementData(element.getName());
				List<BasinElement2> topo = basin.getElementsOfType(ElementType.UNSPECIFIED);
				// The same map object is passed to every computeTime call of this pass.
				Optional diverts = Optional.of(new TreeMap<>(DataUtil.createCollator()));

				for (BasinElement2 elem : topo) {
					HecTime ct = data.getElementTime(elem.getName());
					HecTime lc = elem.computeTime(ct, true, diverts);
					if (elem.getElementType().equals(ElementType.SUBBASIN)) {
						HecTime lastMet = met.getComponentModifiedTime(elem.getName());
						if (lastMet != null && lastMet.isDefined()) {
							if (lastMet.greaterThan(lc)) lc.set(lastMet);
						}
					}
					// lc becomes the latest of the dependency time, the subbasin's meteorologic
					// change and the analysis edit. For example, ct 10:00 with an analysis edited
					// at 10:05 gives lc 10:05, so the element is reported with false.
					if (element.getLastModified().greaterThan(lc)) lc.set(element.getLastModified());
					if (lc.greaterThan(ct)) {
						owner.notifyListeners(element, "", elem.getName(), false);
					}
					else {
						owner.notifyListeners(element, "", elem.getName(), true);
					}
				}
			}
			finally {
				// The model set is detached before the references and proxies it was built from
				// are released.
				models.detach();
				basin.releaseReferences();
				met.releaseReferences();
				basin3.release();
				met3.release();
			}

		}
		catch (Throwable t) {
			if (owner.isDisposed() == false) ErrorProcessor.notifyError(t);
			return -1;
		}
		return 0;
	}

	@Override
	public Object call() throws Exception {
		return computeUpdate();
	}

}
