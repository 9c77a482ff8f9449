package hms.gui;

/**
 * Shows the current analysis time in the centre label on the event dispatch thread.
 */
class SetTimeTextTask implements Runnable
{
	final String text;
	final ProgressDialog dialog;

	SetTimeTextTask(ProgressDialog progressdialog, String text)
	{
		dialog = progressdialog;
		this.text = text;
	}

	public void run()
	{
		if (dialog.cancelled || dialog.complete)
			return;
		dialog.centerLabel.setText(text);
	}
}
