package hms.model.met.temperature;

import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;
import hms.model.data.entry.DataSourceFactory;

/**
 * Any change to the grid's description, units, name, path or factory marks the owner's settings as
 * changed.
 */
class TemperatureDataListener extends CropGridListener {
	/**
	 * The parent controlling method for this listener.
	 */
	final AirTemperatureMethod owner;

	/**
	 * Create listener.
	 * 
	 * @param owner
	 *            the parent controlling method
	 * @param grid
	 *            the parent data
	 */
	TemperatureDataListener(AirTemperatureMethod owner, CropGrid grid) {
		super(grid);
		this.owner = owner;
	}

	@Override
	public void setDescription(String descr) {
		this.owner.markModified();
	}

	@Override
	public void setUnits(String units) {
		this.owner.markModified();
	}

	@Override
	public void setNameAndDescription(String name, String descr) {
		this.owner.markModified();
	}

	/**
	 * Called when the path changes.
	 *
	 * @param path the path to the new resource
	 */
	@Override
	public void onPathChanged(String path) {
		this.owner.markModified();
	}

	@Override
	public void onChange(DataSourceFactory factory) {
		this.owner.markModified();
	}

}
