package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceComponentListener;

/**
 * Mirrors component value, grid type and grid name changes into the owning row's setters, which
 * fire property events.
 */
class StorageTypeListener extends SurfaceComponentListener {
	final InitialStorageRow owner;

	StorageTypeListener(InitialStorageRow owner, SurfaceComponent component) {
		super(component);
		this.owner = owner;
	}

	@Override
	public void onValueChanged(ParameterValue value) {
		// The value goes through the row's text parsing by way of toString.
		owner.setInitialStorage(value.toString());
	}

	@Override
	public void onGridTypeChanged(GridType gridType) {
		owner.setStorageInitType(gridType.getName());
	}

	@Override
	public void onGridNameChanged(String gridName) {
		owner.setGridName(gridName);
	}
}
