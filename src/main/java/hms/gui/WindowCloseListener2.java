package hms.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Close handler of the dialog without an owner frame; it behaves as WindowCloseListener.
 */
class WindowCloseListener2 extends WindowAdapter
{
	final ProgressDialog dialog;

	WindowCloseListener2(ProgressDialog dialog)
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
