/*
 * Routes the closing event of an internal results frame to its closeDialog method, which then
 * hides, unregisters and disposes it.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseListener extends InternalFrameAdapter {

	final UncertaintyGraphInternalFrame frame;
	
	InternalFrameCloseListener(UncertaintyGraphInternalFrame outerFrame) {
		super();
		frame = outerFrame;
	}
	
	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		frame.closeDialog();
	}

}
