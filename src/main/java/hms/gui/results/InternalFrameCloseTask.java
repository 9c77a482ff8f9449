/*
 * Hides a visible internal results frame on the event thread, clears its panel and model, removes
 * the target from the dialog manager and disposes the frame; a hidden frame is left alone.
 */
package hms.gui.results;

import hms.Hms;

class InternalFrameCloseTask implements Runnable {

	final UncertaintyGraphInternalFrame frame;
	final UncertaintyGraphInternalFrame target;
	
	InternalFrameCloseTask(UncertaintyGraphInternalFrame outerFrame, UncertaintyGraphInternalFrame outerTarget) {
		this.frame = outerFrame;
		this.target = outerTarget;
	}
	
	@Override
	public void run() {
		if (frame.isVisible()) {
			frame.setVisible(false);
			
			frame.contentPanel = null;
			frame.model = null;
			
			Hms.hmsDialogManager().removeDialog(target);
			frame.dispose();
		}
	}
}
