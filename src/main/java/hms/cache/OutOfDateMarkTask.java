/*
 * Marks every element of a run's basin as not current, without looking at stored results, by
 * notifying the cache once per element. It returns 0 when done, when the cache is closed or when
 * the basin proxy is missing, and -1 after any failure, which is reported only while the cache is
 * open.
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.util.List;
import java.util.concurrent.Callable;

class OutOfDateMarkTask implements Callable {

	/** Run to be updated */
	private RunProject run;

	/** Cache used to compute state */
	final ProjectStatusCache cache;

	public OutOfDateMarkTask(ProjectStatusCache cache, RunProject run) {
		this.cache = cache;
		this.run = run;
	}

	public Integer compute() throws Exception {
		try {
			if (cache.isClosed()) {
				return new Integer(0);
			}

			BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());
			if( proxy == null ) return new Integer(0);
			BasinModel2 basin = proxy.acquireModel();
			try {
				List<BasinElement2> basinElements = basin.getElements(ElementType.UNSPECIFIED);
				for (BasinElement2 basinElement : basinElements) {
					cache.markElementState(run, "", basinElement.getName(), false);
				}
			}finally {
				// The proxy is released even when marking throws.
				proxy.release();
			}
		} catch (Throwable t) {
			if (cache.isClosed()) {
				// We are shutting down safely, no error notification necessary.
			} else {
				ErrorProcessor.notifyError(t);
			}
			return new Integer(-1);
		}
		return new Integer(0);
	}

	@Override
	public Object call() throws Exception {
		return compute();
	}

}
