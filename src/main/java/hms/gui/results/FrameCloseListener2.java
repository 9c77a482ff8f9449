package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Listens for an Internal Frame closing and disposes the owning frame.
 */
class FrameCloseListener2 extends InternalFrameAdapter {
	final CalibrationSummaryFrame2 owner;

	/**
	 * Constructor.
	 * @param owner The frame owning this listener.
	 */

	FrameCloseListener2(CalibrationSummaryFrame2 owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// The frame uses DO_NOTHING_ON_CLOSE, so this is the only path that hides and disposes it
		// when the user closes it.
		owner.disposeFrame();
	}

}
