/*
 * Passes trial additions and removals from an optimization collection on to the status manager. An
 * added trial is watched. A removed trial is first announced as updated and then has its watcher
 * dropped. After detach the owner is null, so a late event throws a NullPointerException that is
 * caught and ignored.
 */
package hms.cache;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;

class OptimizationListener extends OptimizerAdapter {
	final OptimizationStatusManager outer;
	private OptimizationStatusManager owner;
	
	public OptimizationListener(OptimizationStatusManager outer, OptimizationCollection manager, OptimizationStatusManager owner) {
		super(manager);
		this.outer = outer;
		this.owner = owner;
	}
	
	@Override
	public void detach() {
		super.detach();
		owner = null;
	}
	
	@Override
	public void addParameter(TrialProject optimization) {
		try {
			owner.watchElement(optimization);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void removeParameter(TrialProject optimization) {
		try {
			owner.notifyElementUpdate(optimization);
			owner.removeWatcher(ComputeType.TRIAL, optimization.getName());
		} catch (NullPointerException e) {
		}
	}

}
