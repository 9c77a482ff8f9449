/*
 * Gives observers of a SnyderTransform one callback for each Snyder parameter and for the method.
 * Every callback is empty, so subclasses override only the events they need.
 */
package hms.model.basin.transform;

import hms.ParameterValue;

public class SnyderTransformListener extends TransformObserver {

	public SnyderTransformListener(SnyderTransform transform) {
		super(transform);
	}
	
	/**
	 * Notification that the Snyder method has changed.
	 * @param method
	 */
	public void onMethodChanged(SnyderMethod method) {}

	public void onTpChanged(final ParameterValue paramValue) {}

	/**
	 * Called with a copy of the new Cp value, despite the parameter name.
	 */
	public void onCpChanged(final ParameterValue classCode) {}

	public void onStreamLengthChanged(final ParameterValue paramValue) {}

	public void onCentroidLengthChanged(final ParameterValue paramValue) {}

	public void onWeightedSlopeChanged(final ParameterValue paramValue) {}

	public void onPercentSandChanged(final ParameterValue paramValue) {}

	public void onPercentUrbanChanged(final ParameterValue paramValue) {}

	public void onPercentChannelChanged(final ParameterValue paramValue) {}

}
