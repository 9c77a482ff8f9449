package hms.model.basin.surface;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;

/**
 * Bridge class for translating low-level events from the gridded managers
 * into simple events suitable for model objects.
 */
class SurfaceChangeListener extends GridModelListener {

	/**
	 * the owning surface
	 */
	private GriddedDynamicSurface owner;

	public SurfaceChangeListener(GriddedDynamicSurface owner,CropGrid grid) {
		super(grid);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
		// Drops the owner reference once detached. Any event delivered after this would reach a
		// null owner.
		owner = null;
	}

	@Override
	public void onNameChanged(String value) {
		// Name, description and time changes all turn into the same plain notice to the surface's
		// listeners.
		owner.notifyListeners();
	}

	@Override
	public void onDescriptionChanged(String value) {
		owner.notifyListeners();
	}

	@Override
	public void onTimeChanged(String startTime, String endTime) {
		owner.notifyListeners();
	}

}
