/*
 * Marks every element of each analysis point's basin model as not current by notifying the owner's
 * listeners with false, without looking at any stored result. Nothing is done once the owner is
 * disposed. Any error ends the task with -1, and it is reported unless the owner has been disposed
 * by then.
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ElementType;

import java.util.List;
import java.util.concurrent.Callable;

class ResetTask implements Callable {
	final FrequencyStatusManager owner;
	private final FrequencyAnalysis analysis;
	
	public ResetTask(FrequencyStatusManager owner, FrequencyAnalysis analysis) {
		this.owner = owner;
		this.analysis = analysis;
	}
	
	public Integer reset() throws Exception {
		try {
			if (owner.isDisposed())
				return 0;

			for (AnalysisPoint point : analysis.getElements()) {
				// A point with no basin model name, or a model that cannot be found, is
				// skipped, so later points are still reset.
				if (point.getBasinModelName() == null)
					continue;
				
				BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(point.getBasinModelName());
				if (basinProxy == null) {
					continue;
				} else {
					BasinModel2 model = basinProxy.acquireModel();
					try {				
						// The element list is the whole basin model, so the same element names are
						// notified again for each point that shares a model.
						List<BasinElement2> elements = model.getElementsOfType(ElementType.UNSPECIFIED);
						for (BasinElement2 element : elements)
							owner.notifyListeners(analysis, "", element.getName(), false);
					} finally {
						// The proxy is released even when a notification throws, before the outer
						// catch reports the error.
						basinProxy.release();
					}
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
		return reset();
	}
}
