/*
 * Internal frame listener that turns a closing event into frame.closeFrame(), because the frame's
 * default close operation does nothing.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class SummaryInternalFrameListener extends InternalFrameAdapter {

	final SummaryInternalFrame frame;

	SummaryInternalFrameListener(SummaryInternalFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		frame.closeFrame();
	}
}
