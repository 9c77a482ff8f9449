package hms.gui.actions2;

import hms.map.MapFrame;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;

import javax.swing.JInternalFrame;

/**
 * Opens a MapFrame for the new basin unless a frame for it already exists. The active frame was
 * already closed by showBasin before this was queued.
 */
class SwitchBasinTask implements Runnable {
	final BasinModel3 basin;
	final ProjectSplitPane pane;
	final ProjectSplitPane owner;

	// construction
	SwitchBasinTask(final ProjectSplitPane owner, final BasinModel3 basin,
			final ProjectSplitPane pane) {
		this.owner = owner;
		this.basin = basin;
		this.pane = pane;
	}

	@Override
	public void run() {
		// determine if the basin is already opened
		boolean notOpened = true;

		// If a frame for this basin already exists, nothing is opened and activeFrame is left
		// unchanged.
		JInternalFrame[] frames = this.owner.desktop.getAllFrames();
		if (frames.length > 0) {
			for (int i = 0; i < frames.length; i++) {
				try {
					// Frames that are not MapFrames fail this cast and are skipped.
					MapFrame frame = (MapFrame) frames[i];
					if (DataUtil.getCollator().equals(frame.getBasinName(), this.basin.getNameSync())) {
						notOpened = false;
						break;
					}
				} catch (ClassCastException exception) {
				}
			}
		}

		// open the map frame if the basin is not already opened
		if (notOpened) {
			// a frame that an earlier queued task opened for another basin is closed first
			if (this.owner.activeFrame != null) this.owner.closeActiveFrame(true);
			// The frame must be added to the desktop before it can be selected or moved to the
			// front.
			this.owner.activeFrame = new MapFrame(this.owner.desktop, this.basin);
			this.owner.desktop.add(this.owner.activeFrame); // add to the desktop
			this.owner.activeFrame.setVisible(true);
			this.owner.desktop.setSelectedFrame(this.owner.activeFrame);
			this.owner.desktop.moveToFront(this.owner.activeFrame);

			// Re-applies the currently selected tool so the new frame starts in the same mode.
			this.owner.mainWindow.selectTool(this.owner.mainWindow.getSelectedTool());
			this.owner.activeFrame.refresh(); // show contents in the newly added
																				// frame

			this.owner.basinObserver = new BasinFrameObserver(this.basin, this.pane);
		}
	}
}
