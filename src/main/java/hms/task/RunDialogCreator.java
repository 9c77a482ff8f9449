package hms.task;

import hms.Hms;
import hms.gui.RunDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunProject;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates and shows a run dialog on the EDT
 */
class RunDialogCreator implements Runnable {

	final String name;
	final Point location;
	final int cascadeOffset;
	final int frameOffset;
	final boolean lastItem;
	final AtomicReference reference;
	/**
	 * Stored but never read in run().
	 */
	final ShowRunDialogs owner;

	/**
	 * Creates an instance of this class
	 * @param callingObject
	 * @param name
	 * @param point
	 * @param cascadeOffset
	 * @param frameOffset
	 * @param lastItem
	 * @param frameRef 
	 */
	RunDialogCreator(ShowRunDialogs callingObject, String name, Point point, int cascadeOffset, int frameOffset, boolean lastItem, AtomicReference frameRef) {
		owner = callingObject;
		this.name = name;
		this.location = point;
		this.cascadeOffset = cascadeOffset;
		this.frameOffset = frameOffset;
		this.lastItem = lastItem;
		reference = frameRef;
	}

	/**
	 * Must run on the EDT; the caller uses invokeAndWait.
	 */
	@Override
	public void run() {

		// get specified
		RunProject run = ProjectDataRegistry.getProject().getRunManager().getRun(name);

		// create a new dialog
		RunDialog runDialog;
		// With a main frame, the dialog is parented to it; otherwise a standalone dialog is made.
		if (Hms.hmsFrame() != null)
			runDialog = new RunDialog(Hms.hmsFrame(), run, Hms.hmsFrame());
		else
			runDialog = new RunDialog(run);
		// Adds a fixed 50 pixel inset plus both cascade offsets to x, and only frameOffset to y.
		runDialog.setLocation(location.x + 50 + cascadeOffset + frameOffset, location.y + 50 + frameOffset);
		if (lastItem == false) {
			runDialog.setCloseDelay(0);
			runDialog.setPlaySound(false);
		}
		runDialog.showDialog();
		// Set after showDialog, so the reference stays empty if showing throws.
		reference.set(runDialog);
	}		
}
