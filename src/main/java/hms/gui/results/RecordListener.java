package hms.gui.results;

import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.model.project.ComputeBase;

/**
 * Attached to one results store: rebuilds the time-series table when results of a compute it shows
 * change.
 */
class RecordListener extends ProjectListenerBase {
	private TimeSeriesTablePanel owner;
	final TimeSeriesTablePanel panel;

	RecordListener(TimeSeriesTablePanel panel, ProjectCache cache, TimeSeriesTablePanel owner) {
		super(cache);
		this.panel = panel;
		this.owner = owner;
	}

	/** Stops the notifications; later calls find a null owner and do nothing. */
	void dispose() {
		unregister();
		owner = null;
	}

	@Override
	public void onElementUpdate(ComputeBase data) {
		try {
			if (owner.refreshForElement(data)) {
				owner.rebuildLater();
			}
		} catch (NullPointerException ignored) {
			// disposed
		}
	}

	@Override
	public void onElementNotify(ComputeBase data, boolean isCurrent) {
		onElementUpdate(data);
	}
}
