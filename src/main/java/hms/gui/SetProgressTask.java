package hms.gui;

/**
 * Sets the main progress bar on the event dispatch thread.
 */
class SetProgressTask implements Runnable
{
	final int percent;
	final ProgressDialog dialog;

	SetProgressTask(ProgressDialog progressdialog, int percent)
	{
		dialog = progressdialog;
		this.percent = percent;
	}

	public void run()
	{
		if (dialog.cancelled || dialog.complete)
			return;
		dialog.progressBar.setValue(percent);
	}
}
