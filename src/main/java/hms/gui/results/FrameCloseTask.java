/*
 * Hides a visible top-level results frame on the event thread, clears its panel and model, removes
 * the target from the dialog manager, then disposes the frame.
 */
package hms.gui.results;

import hms.Hms;
import hms.gui.HelpAware;

class FrameCloseTask implements Runnable {

	final UncertaintyGraphFrame frame;
	final UncertaintyGraphFrame target;
	
	FrameCloseTask(UncertaintyGraphFrame outerFrame, UncertaintyGraphFrame outerTarget) {
		this.frame = outerFrame;
		this.target = outerTarget;
	}
	
	@Override
	public void run() {
		if (frame.isVisible()) {
			frame.setVisible(false);
			
			frame.contentPanel = null;
			frame.model = null;
			
			Hms.hmsDialogManager().removeDialog((HelpAware) target);
			frame.dispose();
		}
	}
}
