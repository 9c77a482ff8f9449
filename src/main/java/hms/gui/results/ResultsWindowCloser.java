package hms.gui.results;

import hms.Hms;

/**Task to close this results window and dispose of it.
 */
class ResultsWindowCloser implements Runnable
{
	final BaseResultFrame window;
	final BaseResultFrame dialogWindow;

	ResultsWindowCloser(BaseResultFrame window, BaseResultFrame dialogWindow)
	{
		this.window = window;
		this.dialogWindow = dialogWindow;
	}

	@Override
	public void run()
	{
		// Windows that are already hidden are skipped, so a repeated run does nothing.
		if(window.isVisible())
		{
			window.setVisible(false);
		// remove references to other objects
			window.panel = null;
			window.project = null;
			// remove this dialog's help menu options from the requesting frame
			Hms.hmsDialogManager().removeDialog(dialogWindow);
			window.dispose();
        }// if(isVisible)
	}
}
