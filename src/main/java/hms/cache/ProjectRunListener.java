/*
 * Forwards the run manager's events to the status cache: a started run is tracked, a finished run
 * has its results refreshed and element states rechecked.
 */
package hms.cache;

import hms.model.project.ComputeType;
import hms.model.project.RunLink;
import hms.model.project.RunManager;
import hms.model.project.RunProject;

class ProjectRunListener extends RunLink {

	/** Cache used to compute state */
	final ProjectStatusCache cache;
	
	private ProjectStatusCache owner;
	
	public ProjectRunListener(ProjectStatusCache cache, RunManager manager, ProjectStatusCache owner) {
		super(manager);
		this.cache = cache;
		this.owner = owner;
	}
	
	@Override
	public void detach() {
		super.detach();
		// Later callbacks then throw NullPointerException, which the handlers treat as closed.
		owner = null;
	}
	
	@Override
	public void onRunStarted(RunProject run) {
		try {
			owner.registerRun(run);
		}catch(NullPointerException npe) {
			// closed case we protect against
		}
	}

	@Override
	public void onRunFinished(RunProject run) {
		try {
			owner.refreshRun(run);
			owner.updateComputeState(ComputeType.RUN, run.getName());
		}catch(NullPointerException npe) {
			// closed case we protect against
			ProjectStatusCache o = owner;
			// A null pointer while the cache is still open is rethrown.
			if (o != null && !o.isDisposed()) {
				throw npe;
			}
		}
	}

}
