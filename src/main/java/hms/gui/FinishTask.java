package hms.gui;

import javax.swing.SwingUtilities;

import hms.Messages;

/**
 * Puts the progress dialog in its finished state on the event dispatch thread: the cancel button
 * becomes Close, the title tells how the analysis ended, and with auto-close set the dialog
 * closes after its delay.
 */
class FinishTask implements Runnable
{
	final ProgressDialog dialog;

	FinishTask(ProgressDialog progressdialog)
	{
		dialog = progressdialog;
	}

	public void run()
	{
		dialog.cancelButton.setActionCommand("close");
		dialog.cancelButton.setText(Messages.getText("OP_Close_L"));
		dialog.cancelButton.setEnabled(true);

		if (!dialog.cancelled)
		{
			dialog.setTitle(Messages.getText("AN_AnalyzingDone_L") + " \"" + dialog.model.getName() + "\"");
			dialog.progressBar.setValue(100);
			dialog.subProgressBar.setValue(100);
		}
		dialog.running = false;
		dialog.complete = true;

		if (!dialog.cancelled && dialog.autoClose)
		{
			dialog.releaseResources();
			// The close waits the dialog's delay on a worker thread, then closes on the event thread.
			final int delay = dialog.delay;
			new Thread(() -> {
				try
				{
					Thread.sleep(Math.max(0, delay));
				}
				catch (InterruptedException e)
				{
					// close at once
				}
				SwingUtilities.invokeLater(dialog::closeDialog);
			}).start();
		}
		else
		{
			dialog.releaseResources();
		}
	}
}
