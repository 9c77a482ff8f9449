package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window cancels the analysis while it runs, then closes the dialog.
 */
class WindowCloseListener extends WindowAdapter
{
	final ProgressDialog dialog;

	WindowCloseListener(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent event)
	{
		if (dialog.running)
		{
			dialog.cancelled = true;
			try
			{
				dialog.task.cancel();
			}
			catch (NullPointerException npe)
			{
				// already released
			}
		}
		dialog.closeDialog();
	}
}
