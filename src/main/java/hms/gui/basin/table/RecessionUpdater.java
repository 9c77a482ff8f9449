package hms.gui.basin.table;

import hms.ParameterValue;
import hms.TriState;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.recession.RecessionModelListener;

/**
 * Keeps the model in step with the element.
 */
class RecessionUpdater extends RecessionModelListener {

	final RecessionBaseflow element;
	final RecessionModel model;

	/**
	 * The first argument is the baseflow listened to, and the second is read when a mode changes.
	 * RecessionModel passes the same object for both.
	 */
	RecessionUpdater(RecessionModel model,
			RecessionBaseflow baseflow,
			RecessionBaseflow element) {
		super(baseflow);
		this.model = model;
		this.element = element;
	}

	/**
	 * Updates the initial type from the element.
	 */
	@Override
	public void onInitialChangeDone() {
		// Uses the same flag-to-label mapping as the RecessionModel constructor, so a mode change
		// arriving from the element shows the same label.
		String label = element.isFlowBased()
				? RecessionModel.PER_AREA_TYPE
				: RecessionModel.FLOW_TYPE;
		model.setInitialType(label);
	}

	/**
	 * Updates the initial outflow value.
	 */
	@Override
	public void onInitialBaseflowChanged(ParameterValue value) {
		// Every callback goes through a model setter, so the model's listeners see changes that
		// come from the element.
		model.setInitialOutflow(value.toString());
	}

	/**
	 * Updates the initial discharge per area value.
	 */
	@Override
	public void onInitialFlowRatioChanged(ParameterValue value) {
		model.setInitialDischargePerArea(value.toString());
	}

	/**
	 * Updating the recession constant value.
	 */
	@Override
	public void onRecessionFactorChanged(ParameterValue value) {
		model.setRecessionConstant(value.toString());
	}

	/**
	 * Updating to whether the threshold is given as a ratio or flow.
	 */
	@Override
	public void onPeakChangeDone() {
		String label = element.getPeakFlowMode().hasSameValue(TriState.YES)
				? RecessionModel.RATIO_THRESHOLD_TYPE
				: RecessionModel.FLOW_THRESHOLD_TYPE;
		model.setThresholdType(label);
	}

	/**
	 * Updates the threshold flow value.
	 */
	@Override
	public void onThresholdFlowChanged(ParameterValue value) {
		model.setFlow(value.toString());
	}

	/**
	 * Sets the ratio to peak threshold flow value.
	 */
	@Override
	public void onThresholdFlowToPeakChanged(ParameterValue value) {
		model.setRatio(value.toString());
	}
}
