package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Closes its frame through closeFrame when the frame's close box is used.
 */
class FrameClosingListener extends InternalFrameAdapter
{
	final EnsembleGraphFrame frame;

	FrameClosingListener(EnsembleGraphFrame frame)
	{
		this.frame = frame;
	}

	/**
	 *	Close the frame and release its graph when the frame is closing.
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent event)
	{
		// The frame sets DO_NOTHING_ON_CLOSE, so this call is the only thing that hides and
		// disposes it.
		frame.closeFrame();
	}
}
