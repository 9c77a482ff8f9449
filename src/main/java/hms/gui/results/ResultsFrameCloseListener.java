package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**Class to catch the default close event for an internal frame.
 * This will pass the reference to this OptResultGraphFrame to
 * the results frame so it can call the release() method correctly.
 */
class ResultsFrameCloseListener extends InternalFrameAdapter
{
	final OptResultGraphFrame frame;

	ResultsFrameCloseListener(OptResultGraphFrame frame)
	{
		super();
		this.frame = frame;
	}

	/**Invoked when a internal frame is in the process of closing.
	 * The close operation can be overridden at this point.
	 * @param e the internal frame event object
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent e)
	{
		// The frame uses DO_NOTHING_ON_CLOSE, so this call is what actually hides, releases and
		// disposes it when the user closes it.
		frame.release();
	}
}
