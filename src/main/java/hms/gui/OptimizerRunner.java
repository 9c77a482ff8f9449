package hms.gui;

import hec.heclib.util.HecTime;

import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

/**
 * Follows the compute plan of an optimization trial for its progress dialog: iteration and
 * evaluation progress, the current time, the status text and the end of the search.
 */
class OptimizerRunner extends AnalysisObserverBase
{
	private OptimizeProgressDialog dialog;

	OptimizerRunner(AnalysisRunner plan, OptimizeProgressDialog dialog)
	{
		super(plan);
		this.dialog = dialog;
	}

	/**
	 * Asks the compute plan to finish; the dialog hears it through onFinished.
	 */
	void cancel()
	{
		finish();
	}

	void release()
	{
		detach();
		dialog = null;
	}

	@Override
	public void onPercent(int p)
	{
		try { dialog.updateOverallProgress(p); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onSecondPercent(int p)
	{
		try { dialog.updateStepProgress(p); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onCurrentTime(HecTime h)
	{
		try { dialog.setTime(h); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onNameChanged(String name)
	{
		try { dialog.setStatus(name); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onDescriptionChanged(String desc)
	{
		try { dialog.setSubstatus(desc); } catch (NullPointerException e) { /* released */ }
	}

	/**
	 * The plan finished before its end: the search was cancelled (a failed search stops its plan
	 * too, and onComplete tells that).
	 */
	@Override
	public void onFinished()
	{
		try { if (dialog.cancelled) dialog.showCompletion(); } catch (NullPointerException e) { /* released */ }
	}

	/**
	 * The search ended (the plan's setSuccessful); a failed one shows its failure first.
	 */
	@Override
	public void onComplete(boolean successful)
	{
		try {
			if (!successful) dialog.showFailure();
			dialog.showCompletion();
		} catch (NullPointerException e) { /* released */ }
	}
}
