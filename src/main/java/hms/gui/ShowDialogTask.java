package hms.gui;

/**
 * Starts the progress dialog (marks it running and shows it) on the event dispatch thread.
 */
class ShowDialogTask implements Runnable
{
	final ProgressDialog dialog;

	ShowDialogTask(ProgressDialog progressdialog)
	{
		dialog = progressdialog;
	}

	public void run()
	{
		dialog.start();
	}
}
