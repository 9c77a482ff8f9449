package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Change notices of a gridded dynamic surface, under the names its editor panel uses. Empty
 * defaults let subclasses override only the notices they care about.
 */
public class SolutionControl extends SurfaceParameterListener {

	public SolutionControl(GriddedDynamicSurface surface) {
		super(surface);
	}

	@Override
	public void onValueChanged(ParameterValue params) {
		onSurfaceChanged(params);
	}

	@Override
	public void onNameChanged(String name) {
		onCapacityGridChanged(name);
	}

	@Override
	public void onChange() {
		onInfiltrationLimitChanged();
	}

	public void onSurfaceChanged(ParameterValue initialStorage) {}

	public void onCapacityGridChanged(String gridName) {}

	public void onInfiltrationLimitChanged() {}
}
