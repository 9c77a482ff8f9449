/*
 * Clears the cached temperature snapshot and range grids of a GriddedBristowCampbell owner
 * whenever its grid's name, description, time window, path, data source or location changes. The
 * owner creates one listener for each grid it selects and releases it when the grid name changes
 * or the component is reset.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.data.entry.DataSourceFactory;

import org.locationtech.jts.geom.Coordinate;

class GriddedDataListener extends GridModelListener {

	/**
	 * Owner whose caches are cleared; release sets it to null.
	 */
	private GriddedBristowCampbell owner;
	
	/**
	 * Create a new listener.
	 */
	public GriddedDataListener(GriddedBristowCampbell owner, CropGrid data) {
		super(data);
		this.owner = owner;
	}
	
	@Override
	public void release() {
		super.release();
		owner = null;
	}

	@Override
	public void onNameChanged(String name) {
		owner.invalidateCache();
	}

	@Override
	public void onDescriptionChanged(String description) {
		owner.invalidateCache();
	}

	@Override
	public void onTimeChanged(String start, String end) {
		owner.invalidateCache();
	}

	@Override
	public void onPathChanged(String pathname) {
		owner.invalidateCache();
	}

	@Override
	public void onChange(DataSourceFactory data) {
		owner.invalidateCache();
	}

	@Override
	public void onLocationChanged(Coordinate center) {
		owner.invalidateCache();
	}
	
}
