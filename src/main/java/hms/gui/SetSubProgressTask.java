package hms.gui;

/**
 * Sets the second progress bar on the event dispatch thread.
 */
class SetSubProgressTask implements Runnable
{
	final int percent;
	final ProgressDialog dialog;

	SetSubProgressTask(ProgressDialog progressdialog, int percent)
	{
		dialog = progressdialog;
		this.percent = percent;
	}

	public void run()
	{
		if (dialog.cancelled || dialog.complete)
			return;
		dialog.subProgressBar.setValue(percent);
	}
}
