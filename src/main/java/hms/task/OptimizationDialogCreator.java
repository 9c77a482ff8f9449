package hms.task;

import hms.Hms;
import hms.gui.OptimizeProgressDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates and shows an optimization dialog on the EDT
 */
class OptimizationDialogCreator implements Runnable {

	final String name;
	final Point location;
	final int cascadeOffset;
	final int frameOffset;
	final boolean lastItem;
	final AtomicReference reference;
	/**
	 * Kept but unused in run().
	 */
	final ShowOptimizationDialogs owner;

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
	OptimizationDialogCreator(ShowOptimizationDialogs callingObject, String name, Point point, int cascadeOffset, int frameOffset, boolean lastItem, AtomicReference frameRef) {
		this.owner = callingObject;
		this.name = name;
		this.location = point;
		this.cascadeOffset = cascadeOffset;
		this.frameOffset = frameOffset;
		this.lastItem = lastItem;
		this.reference = frameRef;
	}

	/**
	 * Expected to run on the EDT, via invokeAndWait from ShowOptimizationDialogs.
	 */
	@Override
	public void run() {

		// get specified
		TrialProject trialProject = ProjectDataRegistry.getProject().getOptimizationManager().findByName(name);

		// create a new dialog
		OptimizeProgressDialog optimizeDialog;
		// The main frame, when present, is the dialog's parent.
		if (Hms.hmsFrame() != null)
			optimizeDialog = new OptimizeProgressDialog(Hms.hmsFrame(), trialProject, Hms.hmsFrame());
		else
			optimizeDialog = new OptimizeProgressDialog(trialProject);
		// x gets the 50 pixel inset and both offsets; y gets only the inset and frameOffset.
		optimizeDialog.setLocation(location.x + 50 + cascadeOffset + frameOffset, location.y + 50 + frameOffset);
		// Earlier dialogs in a batch close immediately and stay silent; only the last one keeps
		// those.
		if (lastItem == false) {
			optimizeDialog.setCloseDelay(0);
			optimizeDialog.setPlaySound(false);
		}
		optimizeDialog.showDialog();
		// Published after showDialog so the worker thread can call showFailure on it.
		reference.set(optimizeDialog);
	}
}
