/*
 * Supplies do-nothing handlers for a gridded simple surface's initial storage, storage capacity
 * type and capacity grid changes; each event method forwards to a second method, so a subclass may
 * override either name.
 */
package hms.model.basin.surface;

import hms.ParameterValue;
import hms.model.basin.GridType;

public class GriddedSimpleListener extends Disposable {

	public GriddedSimpleListener(GriddedSimpleSurface basin) {
		super(basin);
	}

	/* event methods */

	public void onInitialStorage(ParameterValue value) {
		onSurfaceChanged(value);
	}

	/**
	 * Overriding both names means the second runs only if the override of this one calls super.
	 */
	public void onStorageCapacityType(GridType type) {
		onStorageInitTypeChanged(type);
	}

	public void onStorageCapacityGrid(String capacityGrid) {
		onMaxSurfaceGridChanged(capacityGrid);
	}

	// Same changes under the names the storage infiltration panel listens for.
	public void onSurfaceChanged(ParameterValue value) {
	}

	public void onStorageInitTypeChanged(GridType type) {
	}

	public void onMaxSurfaceGridChanged(String name) {
	}

}
