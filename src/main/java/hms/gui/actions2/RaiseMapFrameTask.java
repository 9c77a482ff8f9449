package hms.gui.actions2;

import java.beans.PropertyVetoException;

/**
 * Brings the already-open map frame to the front on the EDT.
 */
class RaiseMapFrameTask implements Runnable {
	// fields
	final ProjectSplitPane owner;

	// construction
	RaiseMapFrameTask(final ProjectSplitPane owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			this.owner.activeFrame.setVisible(true);
			// If the selection is vetoed, moveToFront is skipped and the frame stays behind the
			// others.
			this.owner.activeFrame.setSelected(true);
			this.owner.desktop.moveToFront(this.owner.activeFrame);
		} catch (PropertyVetoException e2) {
			// ignore and allow frame to go behind other frames
		}
	}
}
