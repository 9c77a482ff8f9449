package hms.model.basin.surface;

import hms.ParameterValue;
import hms.model.basin.GridType;

/**
 * Subclasses override only the surface events they need. Every default does nothing.
 */
public class GriddedSimpleListener extends Disposable {

	public GriddedSimpleListener(GriddedSimpleSurface basin) {
		super(basin);
	}

	/* event methods */

	public void onInitialStorage(ParameterValue value) {
	}

	public void onStorageCapacityType(GridType type) {
	}

	public void onStorageCapacityGrid(String capacityGrid) {
	}

}
