/*
 * Forwards each change event from one temperature grid to its owning component's refresh, which
 * drops the owner's windows and per-geometry caches. release detaches from the grid and clears the
 * owner reference. The owner calls it before attaching a listener for a newly named grid.
 */
package hms.model.met.temperature;

import org.locationtech.jts.geom.Coordinate;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.data.entry.DataSourceFactory;

class TemperatureGridListener extends GridModelListener {
	private GriddedTemperatureComponent owner;

	public TemperatureGridListener(GriddedTemperatureComponent parent, CropGrid grid) {
		super(grid);
		owner = parent;
	}

	@Override
	public void release() {
		super.release();
		owner = null;
	}

	@Override
	public void onNameChanged(String location) {
		owner.refresh();
	}

	@Override
	public void onDescriptionChanged(String description) {
		owner.refresh();
	}

	@Override
	public void onTimeChanged(String start, String end) {
		owner.refresh();
	}

	@Override
	public void onPathChanged(String path) {
		owner.refresh();
	}

	@Override
	public void onChange(DataSourceFactory factory) {
		owner.refresh();
	}

	@Override
	public void onLocationChanged(Coordinate location) {
		owner.refresh();
	}
}
