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
		onMethodChanged(newMethod);
	}

	public void onDepthChanged(ParameterValue newValue) {
	}

	public void onPercentChanged(ParameterValue newValue) {
	}

	public void onCapacityChanged(ParameterValue newValue) {
		onMaxChanged(newValue);
	}

	public void onAlbedoChanged(ParameterValue newValue) {
	}

	// Same changes under the names the uniform surface editor listens for.
	public void onMethodChanged(InitMethod method) {
	}

	public void onMaxChanged(ParameterValue value) {
	}

}
