/*
 * Opens a DepthAreaDialog for one named depth-area analysis and hands it back through an
 * AtomicReference; MultiRunTask runs this with SwingUtilities.invokeAndWait, then reads the holder
 * so it can close the dialog when the run fails.
 */
package hms.task;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class DepthAreaDialogTask implements Runnable {

	final String name;

	final Point point;

	final int xOffset;

	final int yOffset;

	final boolean last;

	final AtomicReference holder;

	final MultiRunTask owner;

	DepthAreaDialogTask(
		MultiRunTask owner,
		String name,
		Point point,
		int xOffset,
		int yOffset,
		boolean last,
		AtomicReference holder ) {

		this.owner = owner;

		this.name = name;

		this.point = point;

		this.xOffset = xOffset;

		this.yOffset = yOffset;

		this.last = last;

		this.holder = holder;

	}

	public void run() {

		DepthAreaAnalysis fm = ProjectDataRegistry.getProject()
			.getDepthAreaAnalysisManager()
			.getAnalysis(this.name, true);

		DepthAreaDialog dd = null;

		if(Hms.hmsFrame() != null) {

			dd = new DepthAreaDialog(
				Hms.hmsFrame(), fm,
				Hms.hmsFrame() );

		} else {

			dd = new DepthAreaDialog(fm);

		}

		// The dialogs cascade from the main window: point (100, 100) with xOffset 25 and yOffset
		// 50 gives (225, 200).
		dd.setLocation(
			this.point.x +
			50 + this.xOffset + this.yOffset,
			this.point.y +
			50 + this.yOffset );

		// Only the batch's final dialog keeps its default delay and auto-close; earlier ones get
		// delay 0 and stay open.
		if(!this.last) {

			dd.setDelay(0);

			dd.setAutoClose(false);

		}

		dd.display();

		// Set after display returns, so the caller can read it once invokeAndWait completes.
		this.holder.set(dd);

	}

}
