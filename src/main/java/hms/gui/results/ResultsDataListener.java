package hms.gui.results;

import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.model.project.ComputeBase;

/**
 * Attached to the store holding an element graph's results: refreshes the graph when the results
 * of its compute, or the state of one of its elements (a depth-area point's), change, and closes it
 * when the compute is removed.
 */
class ResultsDataListener extends ProjectListenerBase {
	private ElementGraph2 owner;
	final ElementGraph2 graph;

	ResultsDataListener(ElementGraph2 graph, ProjectCache cache, ElementGraph2 owner) {
		super(cache);
		this.graph = graph;
		this.owner = owner;
	}

	/** Stops the notifications; later calls find a null owner and do nothing. */
	void detach() {
		unregister();
		owner = null;
	}

	/** Its compute is removed: the graph closes. */
	@Override
	public void onElementUpdate(ComputeBase data) {
		try {
			if (data == owner.project) {
				owner.closeWithOwner();
			}
		} catch (NullPointerException ignored) {
			// detached
		}
	}

	@Override
	public void onElementNotify(ComputeBase data, boolean isCurrent) {
		try {
			if (data == owner.project) {
				owner.scheduleRefresh();
			}
		} catch (NullPointerException ignored) {
			// detached
		}
	}

	@Override
	public void onElementChange(ComputeBase data, String oldName, String newName, boolean isCurrent) {
		onElementNotify(data, isCurrent);
	}
}
