package hms.task;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.gui.RunDialog;

import java.awt.Point;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Load, and show one or more runs
 */
public class ShowRunDialogs implements Callable {

	/**
	 * Names of the runs to load
	 */
	private java.util.List<String> names = new ArrayList<>();

	/**
	 * Flag passed on to the activation task
	 */
	private boolean keepOpen;

	/**
	 * Constructor
	 * 
	 * @param names
	 */
	public ShowRunDialogs(java.util.List<String> names) {
		this.names.addAll(names);
		// Defaults to false unless setKeepOpen is called before openDialogs.
		keepOpen = false;
	}

	/**
	 * Sets the keepOpen flag
	 * 
	 * @param flag
	 */
	public void setKeepOpen(boolean flag) {
		keepOpen = flag;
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
				Future<?> f = EventBus.submitPooled(new RunLoadTask(itemName));
				// Exceptions from the load task are swallowed, and the dialog is still created for
				// that name.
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

				final Runnable response = new RunDialogCreator(this, itemName, origin, dialogOffset, frameOffset, lItem,
						frameRef);
				// Waits on the EDT so frameRef holds the dialog before the activation result is
				// handled.
				SwingUtilities.invokeAndWait(response);

				Future<?> af = EventBus.submitPooled(new RunActivateTask(itemName, keepOpen));
				Integer activateResult = 0;
				try {
					af.get();
					// The activated run is then computed (an active run activates again as false);
					// the dialog follows the compute's progress.
					activateResult = (Integer) EventBus.submitPooled(
							new QueryTask(ProjectDataRegistry.getProject(), itemName, 0)).get();
					// Only a negative activation result shows failure; exceptions from the task
					// are ignored.
					if (activateResult < 0) {
						RunDialog rd = (RunDialog) frameRef.get();
						rd.showFailure();
					}
				} catch (InterruptedException | ExecutionException exc) {
				}
			}
		} finally {

			// setting this to false will let the dialog manager re-sort the dialogs
			Hms.hmsDialogManager().setSortingSuspended(false);
		}

		// Always 0 regardless of per-run failures.
		return new Integer(0);
	}

	@Override
	public Object call() throws Exception {
		return openDialogs();
	}

}
