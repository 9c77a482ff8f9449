package hms.gui.results;

import hms.Hms;
import hms.gui.HelpAware;

/**Task to close this graph window dialog and release memory.
 */
class UncertaintyGraphWindowCloser implements Runnable{
	final UncertaintyGraphWindow window;
	final UncertaintyGraphWindow dialogWindow;

	UncertaintyGraphWindowCloser(UncertaintyGraphWindow window, UncertaintyGraphWindow dialogWindow)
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
			// release references
			window.graphPanel = null;
			window.model = null;
            // remove this dialog's help menu options
            Hms.hmsDialogManager().removeDialog((HelpAware)dialogWindow);
			window.dispose();
		}// if(isVisible
	}// run()
}// class UncertaintyGraphWindowCloser
