package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** Handles the events for the internal frame view. */
class SummaryTableFrameListener2 extends InternalFrameAdapter {
	final SummaryTableInternalFrame frame;

	SummaryTableFrameListener2(SummaryTableInternalFrame frame) {
		this.frame = frame;
	}

	/**
	 * Close this frame when the window close event fires.
	 */
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// This goes through release(), which also detaches the panel's listeners.
		frame.release();
	}
}
