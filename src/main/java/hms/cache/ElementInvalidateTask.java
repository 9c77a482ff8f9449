/*
 * Marks every element of a Monte Carlo analysis's basin as not current. It runs as a pooled task
 * when an analysis has no usable result, or when its basin or meteorologic model is missing. Each
 * element is reported to the owning manager's listeners; the task returns 0, or -1 after an error.
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ElementType;

import java.util.List;
import java.util.concurrent.Callable;

class ElementInvalidateTask implements Callable {

	private MonteCarloAnalysis element;

	final SimulationStatusManager owner;

	public ElementInvalidateTask(SimulationStatusManager owner, MonteCarloAnalysis analysis) {
		this.owner = owner;
		this.element = analysis;
	}

	/**
	 * Returns 0 without telling any listener when the owner is disposed or the basin no longer
	 * exists.
	 */
	public Integer invalidate() throws Exception {
		try {
			if (owner.isDisposed()) return 0;

			BasinModel3 basin3 = ProjectDataRegistry.getProject().getBasinProxy(element.getBasinName());
			if (basin3 == null) return 0;
				BasinModel2 basin = basin3.acquireModel();
			try {
				List<BasinElement2> topo = basin.getElementsOfType(ElementType.UNSPECIFIED);
				for (BasinElement2 elem : topo) {
					owner.notifyListeners(element, "", elem.getName(), false);
				}
			}
			finally {
				basin3.release();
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
		return invalidate();
	}

}
