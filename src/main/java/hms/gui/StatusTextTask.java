package hms.gui;

/**
 * Sets the status label text on the event dispatch thread.
 */
class StatusTextTask
    implements Runnable
{
    final String text;
    final ProgressDialog dialog;

    StatusTextTask(ProgressDialog progressdialog, String s)
    {
        dialog = progressdialog;
        text = s;
    }

	public void run()
	{
		// Checked when the task runs, so text queued before a cancel or finish is dropped.
		if (dialog.cancelled || dialog.complete)// if process was cancelled or finished ....
			return;							// do not continue with anything
		dialog.statusLabel.setText(text);
		return;
	}
}
