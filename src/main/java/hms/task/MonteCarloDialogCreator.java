package hms.task;

import hms.Hms;
import hms.gui.MonteCarloDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates and shows a Monte Carlo dialog on the EDT
 */
class MonteCarloDialogCreator implements Runnable {

	final String name;
	final Point location;
	final int cascadeOffset;
	final int frameOffset;
	final boolean lastItem;
	final AtomicReference reference;
	/**
	 * Stored but not read in run().
	 */
	final ShowMonteCarloDialogs owner;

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
	MonteCarloDialogCreator(ShowMonteCarloDialogs callingObject, String name, Point point, int cascadeOffset, int frameOffset, boolean lastItem, AtomicReference frameRef) {
		this.owner = callingObject;
		this.name = name;
		this.location = point;
		this.cascadeOffset = cascadeOffset;
		this.frameOffset = frameOffset;
		this.lastItem = lastItem;
		this.reference = frameRef;
	}

	@Override
	public void run() {
		// get specified
		MonteCarloAnalysis analysis = ProjectDataRegistry.getProject().getMonteCarloManager().getAnalysis(name);

		// create a new dialog
		MonteCarloDialog apd;
		// Parented to the main frame if one exists.
		if (Hms.hmsFrame() != null)
			apd = new MonteCarloDialog(Hms.hmsFrame(), analysis);
		else
			apd = new MonteCarloDialog(analysis);
		// Both offsets go to x; only frameOffset goes to y.
		apd.setLocation(location.x + 50 + cascadeOffset + frameOffset, location.y + 50 + frameOffset);
		if (lastItem == false) {
			apd.setCloseDelay(0);
			apd.setPlaySound(false);
		}
		apd.showDialog();
		// Set after showDialog so the caller can report failure on this dialog.
		reference.set(apd);
	}		

}
