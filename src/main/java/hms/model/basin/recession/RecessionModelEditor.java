package hms.model.basin.recession;

import hms.ParameterValue;

/**
 * Editor hooks for the recession baseflow. Every hook is a no-op here, so a subclass overrides
 * only the edits it cares about.
 */
public class RecessionModelEditor extends ComponentBase
{
	public RecessionModelEditor(ModelContext context)
	{
		super(context);
	}

	public void onEditStarted()
	{
		//intentionally blank
	}

	public void onEditFinished()
	{
		//intentionally blank
	}

	/**
	 * Called with the edited value; nothing is stored or forwarded by this class.
	 */
	public void onInitialBaseflowEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onInitialFlowRatioEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onThresholdFlowEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onThresholdFlowToPeakEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onRecessionFactorEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onPeakFlowEdited(ParameterValue oVal) {
		//intentionally blank
	}

	public void onInitialFlowEdited(ParameterValue oVal) {
		//intentionally blank
	}
}
