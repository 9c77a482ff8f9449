package hms.gui;

/**
 * Empties the second progress bar on the event dispatch thread.
 */
class ResetSubProgressTask implements Runnable
{
	final ProgressDialog dialog;

	ResetSubProgressTask(ProgressDialog progressdialog)
	{
		dialog = progressdialog;
	}

	public void run()
	{
		if (dialog.cancelled || dialog.complete)
			return;
		dialog.subProgressBar.setValue(0);
	}
}
