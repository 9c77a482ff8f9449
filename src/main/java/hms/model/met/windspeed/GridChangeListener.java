/*
 * Watches one cropped wind speed grid and, on any change to its name, description, time window,
 * path, location or data source, asks the owning GridWindSource to drop its cached grid window and
 * values. GridWindSource.loadGrid creates one listener per grid and releases the old one first;
 * release also clears the owner reference.
 */
package hms.model.met.windspeed;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

import org.locationtech.jts.geom.Coordinate;

class GridChangeListener extends GridModelListener {

	private GridWindSource owner;
	
	public GridChangeListener(GridWindSource owner, CropGrid source) {
		super(source);
		this.owner = owner;
	}

	@Override
	public void release() {
		super.release();
		this.owner = null;
	}

	@Override
	public void onNameChanged(String newName) {
		this.owner.refresh();
	}

	@Override
	public void onDescriptionChanged(String newDescription) {
		this.owner.refresh();
	}

	@Override
	public void onTimeChanged(String start, String end) {
		this.owner.refresh();
	}

	@Override
	public void onPathChanged(String pathname) {
		this.owner.refresh();
	}

	@Override
	public void onChange(DataSourceFactory source) {
		this.owner.refresh();
	}

	@Override
	public void onLocationChanged(Coordinate newLocation) {
		this.owner.refresh();
	}
	
}
