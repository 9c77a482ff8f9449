package hms.gui;

import hec.heclib.util.HecTime;

import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;

/**
 * Follows the progress of the analysis compute for its progress dialog: overall and nested
 * progress, the current time, the description of the step, and the end of the compute.
 */
class FrameLocation extends AnalysisObserverBase
{
	private ProgressDialog dialog;

	FrameLocation(AnalysisRunner runner, ProgressDialog dialog)
	{
		super(runner);
		this.dialog = dialog;
	}

	/**
	 * The compute itself cannot be stopped from here; the dialog stops following it.
	 */
	void cancel()
	{
		release();
	}

	void release()
	{
		detach();
		dialog = null;
	}

	@Override
	public void onPercent(int p)
	{
		try { dialog.setProgress(p); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onSecondPercent(int p)
	{
		try { dialog.setSubProgress(p); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onCurrentTime(HecTime h)
	{
		try { dialog.setTimeText(h); } catch (NullPointerException e) { /* released */ }
	}

	@Override
	public void onDescriptionChanged(String desc)
	{
		try { dialog.setStatus(desc); } catch (NullPointerException e) { /* released */ }
	}

	/**
	 * The compute's end: the analysis task completes its second count once its points are stored.
	 */
	@Override
	public void onSecondComplete(boolean state)
	{
		try { dialog.finishLater(); } catch (NullPointerException e) { /* released */ }
	}
}
