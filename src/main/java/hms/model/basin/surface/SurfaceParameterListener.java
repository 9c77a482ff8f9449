package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Provides a common means for surfaces to get parameter change notices.
 */
public class SurfaceParameterListener extends Disposable {

	/**
	 * Receives parameter change notices.
	 * 
	 * @param basin the parent
	 */
	public SurfaceParameterListener(GriddedDynamicSurface basin) {
		super(basin);
	}

	/**
	 * Empty defaults let subclasses override only the notices they care about.
	 */
	public void onValueChanged(ParameterValue params) {}

	public void onNameChanged(String name) {}

	public void onChange() {}

}
