/*
 * Forwards every change reported for one radiation CropGrid (name, description, time, path, data
 * source factory or location) to the owning LongwaveGridMethod's refresh, which drops that
 * method's grid snapshot and caches so the next use reads the grid again.
 */
package hms.model.met.radiation.longwave;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

import org.locationtech.jts.geom.Coordinate;

/**
 * Tells a LongwaveGridMethod when its grid record changes.
 *
 */
class GridObserver extends GridModelListener {
	private LongwaveGridMethod owner;

	public GridObserver(final LongwaveGridMethod method, final CropGrid model) {
		super(model);
		this.owner = method;
	}

	/** stop observing and drop the owner */
	@Override
	public void release() {
		// Detaching from the grid model comes before the owner is cleared, so the observer stops
		// receiving events before it loses the method it forwards them to.
		super.release();
		this.owner = null;
	}

	@Override
	public void onNameChanged(final String name) {
		this.owner.refresh();
	}

	@Override
	public void onDescriptionChanged(final String description) {
		this.owner.refresh();
	}

	@Override
	public void onTimeChanged(final String dayDate, final String dayValue) {
		this.owner.refresh();
	}

	@Override
	public void onPathChanged(final String path) {
		this.owner.refresh();
	}

	@Override
	public void onChange(final DataSourceFactory factory) {
		this.owner.refresh();
	}

	@Override
	public void onLocationChanged(final Coordinate location) {
		this.owner.refresh();
	}
}
