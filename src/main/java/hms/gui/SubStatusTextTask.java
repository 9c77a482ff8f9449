package hms.gui;

/**
 * Sets the sub-status label text on the event dispatch thread.
 */
class SubStatusTextTask
    implements Runnable
{
    final String text;
    final ProgressDialog dialog;

    SubStatusTextTask(ProgressDialog progressdialog, String s)
    {
        dialog = progressdialog;
        text = s;
    }

	public void run()
	{
		// Checked when the task runs, so sub-status text queued before a cancel or finish is
		// dropped.
		if (dialog.cancelled || dialog.complete)// if process was cancelled or finished ....
			return;							// do not continue with anything
		dialog.subStatusLabel.setText(text);
		return;
	}
}
