package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**Class to catch the default close event for an internal frame.
 * This will pass the reference to this UncertaintyGraphInternalFrame2 to
 * the graph frame so it can call the release() method correctly.
 */
class UncertaintyGraphInternalFrameListener extends InternalFrameAdapter{
	final UncertaintyGraphInternalFrame2 frame;
	
	UncertaintyGraphInternalFrameListener(UncertaintyGraphInternalFrame2 frame)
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
		// With DO_NOTHING_ON_CLOSE, this is the only path by which the close button hides and
		// disposes the frame. release() also frees the graph panel.
		frame.release();
	}
}// class UncertaintyGraphInternalFrameListener
