/*
 * Marks every element in the trial target's upstream set as not current, by notifying the owner's
 * listeners with false for each one. It does nothing when the owner is disposed, the target name
 * is null or empty, or the basin model cannot be found. It returns -1 only when some error other
 * than a NullPointerException escapes.
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;

import java.util.TreeSet;
import java.util.concurrent.Callable;

class OptimizationResetTask implements Callable {
	final OptimizationStatusManager owner;
	private TrialProject item;

	public OptimizationResetTask(OptimizationStatusManager owner, TrialProject item) {
		this.owner = owner;
		this.item = item;
	}
	
	public Integer reset() throws Exception {
		try {
			if (owner.isDisposed())
				return 0;

			String root = item.getTargetElementName(); 
			
			if (root != null && root.length() >= 1) {			
				BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(item.getBasinModelName());
				if (basinProxy == null) {
					return 0;
				} else {
					// A NullPointerException here, for example from a target that is not in the
					// model, ends the loop quietly. The proxy is still released.
					BasinModel2 model = basinProxy.acquireModel();
					try {				
						BasinElement2 element = model.findElementByName(root);
						TreeSet<BasinElement2> set = new TreeSet<>(new ComponentComparator());
						element.collectInto(set, false, true);
						for (BasinElement2 e : set)
							owner.notifyListeners(item, "", e.getName(), false);
					} catch(NullPointerException e){
						
					} finally {
						basinProxy.release();
					}
				}
			}
			return 0;
		} catch (Throwable t) {
			if (!owner.isDisposed())
				ErrorProcessor.notifyError(t);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return reset();
	}
}
