package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Change notices of a gridded dynamic surface, under the names its table rows use. Empty defaults
 * let subclasses override only the notices they care about.
 */
public class GriddedDynamicSurfaceListener extends SurfaceParameterListener {

	public GriddedDynamicSurfaceListener(GriddedDynamicSurface surface) {
		super(surface);
	}

	@Override
	public void onValueChanged(ParameterValue params) {
		onInitialStorageChanged(params);
	}

	@Override
	public void onNameChanged(String name) {
		onMaximumStorageGridChanged(name);
	}

	@Override
	public void onChange() {
		onReset();
	}

	public void onInitialStorageChanged(ParameterValue initialStorage) {}

	public void onMaximumStorageGridChanged(String gridName) {}

	public void onReset() {}
}
