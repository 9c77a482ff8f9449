package hms.task;

import hms.Hms;
import hms.util.EventBus;
import hms.gui.OptimizeProgressDialog;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Load and show one or more runs
 */
public class ShowOptimizationDialogs implements Callable {

	/**
	 * Names of the runs to load
	 */
	private List<String> names = new ArrayList<>();

	/**
	 * Flag passed on to the activation task
	 */
	private boolean keepOpen;

	/**
	 * Constructor
	 * 
	 * @param names
	 */
	public ShowOptimizationDialogs(java.util.List<String> names) {
		this.names.addAll(names);
		// Defaults to false; it is passed to SetOptimizationEnabledTask.
		this.keepOpen = false;
	}

	/**
	 * Sets the keepOpen flag
	 * 
	 * @param flag
	 */
	public void setKeepOpen(boolean flag) {
		this.keepOpen = flag;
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
				Future<?> f = EventBus.submitPooled(new DeleteOptimizationTask(itemName));
				// Failures of the delete task are ignored, and the dialog is still opened.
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

				// Only the final dialog keeps its close delay and sound.
				boolean lastItem = false;
				if (i == (this.names.size() - 1))
					lastItem = true;
				final boolean lItem = lastItem;
				final AtomicReference frameRef = new AtomicReference();

				final Runnable response = new OptimizationDialogCreator(this, itemName, origin, dialogOffset,
						frameOffset, lItem, frameRef);
				// Blocks until the dialog is built so frameRef is populated.
				SwingUtilities.invokeAndWait(response);

				Future<?> af = EventBus.submitPooled(new SetOptimizationEnabledTask(itemName, this.keepOpen));
				Integer activateResult = 0;
				try {
					activateResult = (Integer) af.get();
					// A negative result from enabling the optimization marks this dialog as
					// failed.
					if (activateResult < 0) {
						OptimizeProgressDialog rd = (OptimizeProgressDialog) frameRef.get();
						rd.showFailure();
					}
				} catch (InterruptedException exc) {
					Thread.currentThread().interrupt();
					throw exc;
				} catch (ExecutionException exc) {
					OptimizeProgressDialog rd = (OptimizeProgressDialog) frameRef.get();
					rd.showFailure();
				}
			}
		} finally {
			// setting this to false will let the dialog manager re-sort the dialogs
			Hms.hmsDialogManager().setSortingSuspended(false);
		}

		// Always 0 regardless of per-item failures.
		return new Integer(0);
	}

	@Override
	public Object call() throws Exception {
		return openDialogs();
	}

}
