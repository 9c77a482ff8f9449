package hms.task;

import hms.Hms;
import hms.util.EventBus;
import hms.gui.MonteCarloDialog;

import java.awt.Point;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Load, and show one or more analyses
 */
public class ShowMonteCarloDialogs implements Callable {

	/**
	 * Names of the analyses to load
	 */
	private java.util.List<String> names = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param names
	 */
	public ShowMonteCarloDialogs(java.util.List<String> names) {
		this.names.addAll(names);
	}

	/**
	 * Shows the requested dialogs
	 * 
	 * @return 0 if successful
	 * @throws Exception
	 */
	public Integer openDialogs() throws Exception {

		// distance to move over and down for each successive dialog
		int xOffset = 250;

		// store the main program frame originating point
		// so all the dialogs will be displayed nearby
		int startX;
		int startY;
		if (Hms.hmsFrame() != null) {
			Point origin = Hms.hmsFrame().getLocation();
			startX = origin.x;
			startY = origin.y;
		} else {
			startX = 250;
			startY = 250;
		}
		final Point origin = new Point(startX, startY);

		// setting this will prevent the dialog manager from trying to 
		// re-sort the dialogs while they're in the process of coming on-line
		Hms.hmsDialogManager().setSortingSuspended(true);

		try {
			for (int i = 0; i < names.size(); i++) {
				final String itemName = names.get(i);

				// run the preparation task and wait for it (on the pool: this task holds the serial queue)
				Future<?> f = EventBus.submitPooled(new MonteCarloDeleteTask(itemName));
				// A failed or interrupted delete task is ignored, and the dialog is still created.
				try {
					f.get();
				} catch (InterruptedException | ExecutionException exc) {
				}

				// calculate the offsets so multiple dialogs are cascaded
				double x = (i + 1) / 10.0;
				while (x > 1.0) {
					x = x - 1.0;
				}
				int frameOffset = (int) (x * xOffset);
				int dialogOffset = 25 * (i / 10);

				// Only the last dialog keeps its close delay and sound.
				boolean lastItem = false;
				if (i == (names.size() - 1))
					lastItem = true;
				final boolean lItem = lastItem;
				final AtomicReference frameRef = new AtomicReference();

				final Runnable response = new MonteCarloDialogCreator(this, itemName, origin, dialogOffset, frameOffset,
						lItem, frameRef);
				// Synchronous so frameRef holds the dialog before the count result is checked.
				SwingUtilities.invokeAndWait(response);

				Future<?> af = EventBus.submitPooled(new MonteCarloCountTask(itemName));
				Integer loadCount = 0;
				try {
					loadCount = (Integer) af.get();
					// A negative count shows failure in the dialog; exceptions are ignored.
					if (loadCount < 0) {
						MonteCarloDialog apd = (MonteCarloDialog) frameRef.get();
						apd.showFailure();
					}
				} catch (InterruptedException | ExecutionException exc) {
				}
			}
		} finally {
			// setting this to false will let the dialog manager re-sort the dialogs
			Hms.hmsDialogManager().setSortingSuspended(false);
		}

		// Always 0, whatever the per-item outcomes.
		return new Integer(0);
	}

	@Override
	public Object call() throws Exception {
		return openDialogs();
	}

}
