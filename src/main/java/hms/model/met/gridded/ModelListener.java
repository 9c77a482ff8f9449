/*
 * Subclasses override only the HypotheticalStorm change callbacks they need, and any callback left
 * alone does nothing. The storm is passed up to PrecipMethodHandler, and none of these methods
 * reads or changes it. The arguments carry the new pattern, method, depth or area.
 */
package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Empty implementations of the HypotheticalStorm change callbacks.
 */
public class ModelListener extends PrecipMethodHandler {

	public ModelListener(HypotheticalStorm owner) {
		super(owner);
	}

	/**
	 * Triggered when the pattern is changed.
	 */
	public void onMethodChange(StormType newPattern) {
				
	}

	public void onClear() {
	}

	public void onReset() {
	}

	public void onParameterChange(DepthAreaMethodType newMethod) {
	}

	public void onDepthChange(ParameterValue depth) {
	}

	public void onUpdate() {
	}

	public void onDepthAdded(ParameterValue depth) {
	}

	public void onRefresh() {

	}

	public void onClose() {
	}

	public void onDispose() {
	}

	public void onUniformChange() {
	}

	public void onPrecipMethodChange() {
	}

	public void onGridChange() {
	}

	public void onBasinChange() {
	}

	public void onSpatialChange() {
	}

	public void onSpatialGridChange() {
	}

	public void onAreaChanged(ParameterValue area) {
	}
}
