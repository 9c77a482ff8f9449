package hms.gui.actions2;

import hms.map.MapFrame;

/**
 * Queued form of closeActiveFrame; it closes whatever frame is active when it runs, not when it
 * was queued.
 */
class CloseMapFrameTask implements Runnable {
	// fields
	final ProjectSplitPane owner;

	// construction
	CloseMapFrameTask(final ProjectSplitPane owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// close the active frame
		MapFrame frame = this.owner.activeFrame;

		// With no active frame, the NullPointerException is swallowed and this only clears the
		// fields.
		try {
			// get the basin name
			String basinName = frame.getBasinName();

			// dispose of the frame
			frame.setVisible(false);
			frame.releaseResources();
			frame.dispose();

			// remove the frame
			this.owner.desktop.remove(frame);

			// unregister any observers
			if (this.owner.basinObserver != null) this.owner.basinObserver.unregister();

			// tell main window the frame is closed
			this.owner.mainWindow.mapFrameClosed(basinName, false);
		} catch (NullPointerException ex) {
			// ignore
		} finally {
			// Always cleared, so a following OpenBasinTask sees no active frame.
			this.owner.activeFrame = null;
			this.owner.basinObserver = null;
		}
	}
}
