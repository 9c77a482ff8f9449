package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** class TimeSeriesInternalFrameListener
 * 
 * Closes the frame when it receives a closing event 
 * 
 */

class TimeSeriesInternalFrameListener extends InternalFrameAdapter {

	final TimeSeriesInternalFrame frame;

	TimeSeriesInternalFrameListener(TimeSeriesInternalFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public void internalFrameClosing(final InternalFrameEvent event) {
		frame.closeFrame();
	}
}
