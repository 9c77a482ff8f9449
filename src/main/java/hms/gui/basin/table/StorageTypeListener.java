/*
 * Mirrors a gridded simple surface's initial storage, capacity type and grid name changes into an
 * InitialStorageRow through its setters, so each change also fires the row's property-change
 * events.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.GridType;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.GriddedSimpleListener;

class StorageTypeListener extends GriddedSimpleListener {
	final InitialStorageRow owner;

	StorageTypeListener(InitialStorageRow owner, GriddedSimpleSurface component) {
		super(component);
		this.owner = owner;
	}

	@Override
	public void onInitialStorage(ParameterValue value) {
		// The value goes through its toString and is parsed back by the row's setter.
		owner.setInitialStorage(value.toString());
	}

	@Override
	public void onStorageCapacityType(GridType gridType) {
		owner.setStorageInitType(gridType.getName());
	}

	@Override
	public void onStorageCapacityGrid(String gridName) {
		owner.setGridName(gridName);
	}
}
