package hms.model.basin.transform;

import hms.ParameterValue;

/**
 * Hears the changes of an S-graph transform. Every callback is an empty default, so subclasses
 * override only the events they need; refreshValues replays the transform's current values.
 */
public class SGraphBindingBase extends TransformObserver {

	public SGraphBindingBase(SGraphTransform transform) {
		super(transform);
	}

	/**
	 * Passes every current value of the transform to the callbacks. Does nothing once detached.
	 */
	public void refreshValues() {
		if (!(transform instanceof SGraphTransform graph)) {
			return;
		}
		onNameChanged(graph.getSGraph());
		onLagMethodChanged(graph.getLagMethod());
		onLagChanged(new ParameterValue(graph.getLag()));
		onStreamLengthChanged(new ParameterValue(graph.getStreamLength()));
		onCentroidLengthChanged(new ParameterValue(graph.getCentroidLength()));
		onStreamSlopeChanged(new ParameterValue(graph.getStreamSlope()));
		onRoughnessChanged(new ParameterValue(graph.getRoughness()));
		onMExponentChanged(new ParameterValue(graph.getMExponent()));
		onPExponentChanged(new ParameterValue(graph.getPExponent()));
	}

	public void onNameChanged(String newName) {}

	public void onLagMethodChanged(SGraphLagMethod newValue) {}

	public void onLagChanged(ParameterValue newValue) {}

	public void onStreamLengthChanged(ParameterValue newValue) {}

	public void onCentroidLengthChanged(ParameterValue newValue) {}

	public void onStreamSlopeChanged(ParameterValue newValue) {}

	public void onRoughnessChanged(ParameterValue newValue) {}

	public void onMExponentChanged(ParameterValue newValue) {}

	public void onPExponentChanged(ParameterValue newValue) {}
}
