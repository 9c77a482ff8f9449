/*
 * Keeps a StorageCapacityTableModel in step with one gridded simple surface. A capacity type
 * change re-reads that surface's capacity values. A grid name change first records the new name
 * and then re-reads them.
 */
package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.GriddedSimpleListener;
import hms.model.basin.surface.SurfaceParameter;

class StorageGridListener extends GriddedSimpleListener {
	final StorageCapacityTableModel owner;
	final GriddedSimpleSurface element;

	StorageGridListener(final StorageCapacityTableModel owner, GriddedSimpleSurface listened, GriddedSimpleSurface element) {
		super(listened);
		this.owner = owner;
		this.element = element;
	}

	@Override
	public void onStorageCapacityType(GridType gridType) {
		owner.updateCellValues(element, SurfaceParameter.STORAGE_CAPACITY);
	}

	@Override
	public void onStorageCapacityGrid(String gridName) {
		// The entry is updated before the values are re-read, so the refresh sees the new grid
		// name.
		owner.updateEntry(element, SurfaceParameter.STORAGE_CAPACITY, gridName);
		owner.updateCellValues(element, SurfaceParameter.STORAGE_CAPACITY);
	}
}
