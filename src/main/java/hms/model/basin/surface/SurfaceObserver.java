package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * Receives change notifications from a simple surface.
 */
public class SurfaceObserver
	extends Disposable {

	public SurfaceObserver(StorageBase controller) {
		super(controller);
	}

	/**
	 * Every callback is a no-op, so subclasses override only the changes they need.
	 */
	public void onInitMethodChanged(InitMethod newMethod) {
	}

	public void onDepthChanged(ParameterValue newValue) {
	}

	public void onPercentChanged(ParameterValue newValue) {
	}

	public void onCapacityChanged(ParameterValue newValue) {
	}

	public void onAlbedoChanged(ParameterValue newValue) {
	}

}
