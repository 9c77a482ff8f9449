/*
 * Relays Monte Carlo store events to the status manager: each added analysis is watched, and a
 * removed one gets a final update notice before its watcher is dropped.
 */
package hms.cache;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.project.ComputeType;

class MonteCarloListener extends hms.model.montecarlo.MonteCarloListener {

	final SimulationStatusManager owner;

	private SimulationStatusManager manager;

	public MonteCarloListener(SimulationStatusManager owner, MonteCarloStore store, SimulationStatusManager manager) {
		super(store);
		this.owner = owner;
		this.manager = manager;
	}

	@Override
	public void detach() {
		super.detach();
		// Once detached, manager is null, so later events raise the NullPointerException the
		// handlers swallow and are ignored.
		manager = null;
	}

	@Override
	public void componentAdded(MonteCarloAnalysis component) {
		try {
			manager.watchElement(component);
		}
		catch (NullPointerException ex) {
			// method called before init
		}
	}

	@Override
	public void componentRemoving(MonteCarloAnalysis component) {
		try {
			manager.notifyElementUpdate(component);
			manager.removeWatcher(ComputeType.MONTE_CARLO, component.getName());
		}
		catch (NullPointerException ex) {
			// method called before init
		}
	}
}
