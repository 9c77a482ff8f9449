package hms.gui.results;

import hms.Hms;

/**Task to close this graph window frame and release memory.
 */
class ResultsFrameCloser implements Runnable{
	final OptResultGraphFrame frame;
	final OptResultGraphFrame dialogFrame;

    /**Constructor to pass a copy of the parent dialog to allow releasing it,
     * and pass a copy of this dialog so it can be released from the manager.
     */
	ResultsFrameCloser(OptResultGraphFrame frame, OptResultGraphFrame dialogFrame)
	{
		this.frame = frame;
		this.dialogFrame = dialogFrame;
	}

	@Override
	public void run()
	{
		// Frames that are already hidden are skipped, so running this after release() or twice
		// does nothing.
		if(frame.isVisible())
		{
			frame.setVisible(false);
		// release references to the views to free memory
			frame.tablePanel = null;
			frame.graphPanel = null;
			frame.chartPanel = null;
			frame.releaseFrame = null;
            // remove this dialog's help menu options
            Hms.hmsDialogManager().removeDialog(dialogFrame);
			frame.dispose();
		}// if(isVisible()
	}
}
