/*
 * Grid-model listener that forwards every change it overrides to the owning MetSimPrecipMethod
 * through notifyGridChanged. These changes are name, description, time, path and data source.
 */
package hms.model.met.gridded;

import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

class NotifyingListener extends GridModelListener {
	/**
	 * Every callback ignores its arguments and only notifies this owner.
	 */
	final MetSimPrecipMethod owner;

	NotifyingListener(MetSimPrecipMethod precipitation, CropGrid grid) {
		super(grid);
		this.owner = precipitation;
	}

	@Override
	public void onNameChanged(String name) {
		owner.notifyGridChanged();
	}

	@Override
	public void onDescriptionChanged(String description) {
		owner.notifyGridChanged();
	}

	@Override
	public void onTimeChanged(String GridModel, String gridModelSpec) {
		owner.notifyGridChanged();
	}

	@Override
	public void onPathChanged(String pathName) {
		owner.notifyGridChanged();
	}

	@Override
	public void onChange(DataSourceFactory factory) {
		owner.notifyGridChanged();
	}
}
