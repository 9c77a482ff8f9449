package hms.model.basin.canopy;

import hms.ParameterValue;

/**
 * Listener for changes to the fixed interception capacity.
 */
public class CapacityHandler extends MethodListener {
	/**
	 * Handlers are attached to a fixed interception model and receive capacity changes through
	 * setCapacity.
	 */
	public CapacityHandler(InterceptionModel owner) { super(owner); }

	/**
	 * Called when the storage capacity changes; does nothing by default.
	 *
	 * @param capacity the new maximum storage capacity for the canopy.
	 */
	public void setCapacity(ParameterValue capacity) {}

}
