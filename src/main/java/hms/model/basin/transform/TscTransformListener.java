package hms.model.basin.transform;

import hms.ParameterValue;

/**
 * Every callback is an empty default, so subclasses override only the events they need.
 * ScsTransform calls only instances of this class.
 */
public class TscTransformListener extends TransformObserver {

	public TscTransformListener(ScsTransform transform) {
		super(transform);
	}

	/**
	 * Disconnects this listener from its transform.
	 */
	public void dispose() {
		detach();
	}

	/**
	 * Receives a copy of the new lag.
	 */
	public void onLagChanged(ParameterValue lag) {}

	public void onTypeChanged(TscGraphType type) {}
}
