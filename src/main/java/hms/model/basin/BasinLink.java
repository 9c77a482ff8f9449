package hms.model.basin;

/**
 * A link from a computation point to a basin element.
 *
 */
public class BasinLink extends ComputationPointListener {

	/**
	 * Null until constructed and again after detach(); describe() needs it set.
	 */
	private ComputationPoint target = null;

	/**
	 * Construct a BasinLink to the target computation point.
	 * Registers this link as a listener of the target.
	 *
	 * @param target
	 */
	public BasinLink(ComputationPoint target) {
		this.target = target;
		// The target keeps a reference to this link until detach() is called, so a link that is
		// never detached stays registered. A null target throws here.
		this.target.addListener(this);
	}

	/**
	 * Have the target remove this link as a listener.
	 * Nulls-out the target.
	 */
	public void detach() {
		// Safe to call more than once; after the first call the target is null and nothing
		// happens.
		if (target != null) {
			target.removeListener(this);
			target = null;
		}
	}

	/**
	 * Return the name of the element at the end of this link.
	 */
	public String describe() {
		// Only valid while attached, since detach() nulls the target.
		return target.getElement().getName();
	}

	/**
	 * Event for the start of a preparation step.
	 * @param cv
	 * @param which
	 */
	public void onPrepare(CalibrationVariable cv, int which) {
	}

	/**
	 * Event for the start of a computation step.
	 * @param cv
	 * @param which
	 */
	public void onCompute(CalibrationVariable cv, int which) {
	}

	/**
	 * Event for the end of a calibration step.
	 * @param cv
	 * @param which
	 */
	public void onFinish(CalibrationVariable cv, int which) {
	}

	/**
	 * Event for the start of a preparation step.
	 * @param event
	 */
	public void onPrepareEvent(DataDisplayManager event) {
	}

	/**
	 * Event for the start of a computation step.
	 * @param event
	 */
	public void onComputeEvent(DataDisplayManager event) {
	}

	/**
	 * Event for the end of a calibration step.
	 * @param event
	 */
	public void onFinishEvent(DataDisplayManager event) {
	}


	// The point's events reach the callbacks above: a variable added to, removed from or changed
	// in a parameter set, and a graph added, removed or changed.
	@Override
	public void onCalibrationVariableAdded(CalibrationVariable variable, int set) {
		onPrepare(variable, set);
	}

	@Override
	public void onCalibrationVariableRemoved(CalibrationVariable variable, int set) {
		onCompute(variable, set);
	}

	@Override
	public void onCalibrationVariableChanged(CalibrationVariable variable, int set) {
		onFinish(variable, set);
	}

	@Override
	public void onGraphAdded(DataDisplayManager graph) {
		onPrepareEvent(graph);
	}

	@Override
	public void onGraphRemoved(DataDisplayManager graph) {
		onComputeEvent(graph);
	}

	@Override
	public void onGraphChanged(DataDisplayManager graph) {
		onFinishEvent(graph);
	}
}
