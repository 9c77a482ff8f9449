package hms.task;

import hms.Hms;
import hms.util.EventBus;
import hms.gui.AnalysisProgressDialog;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Load, and show one or more analyses
 *
 */
public class ShowFrequencyDialogs implements Callable {

	/**
	 * Only used to log task failures; the other Show*Dialogs classes drop them silently.
	 */
	private static final Logger logger = Logger.getLogger(ShowFrequencyDialogs.class.getName());

	/**
	 * Names of the analyses to load
	 */
	private final List<String> names = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param names
	 */
	public ShowFrequencyDialogs(List<String> names) {
		super();
		// The names are copied, so later changes to the caller's list do not affect this task.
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
				Future<?> f = EventBus.submitPooled(new FrequencyDeleteTask(itemName));
				// A failed or interrupted preparation is only logged, and the dialog is still
				// opened for that name.
				try {
					f.get();
				} catch (InterruptedException | ExecutionException exc) {
					logger.log(Level.WARNING, exc, exc::getMessage);
				}

				// calculate the offsets so multiple dialogs are cascaded
				double xyFactor = (i + 1) / 10.0;
				while (xyFactor > 1.0) {
					xyFactor--;
				}
				int frameOffset = (int) (xOffset * xyFactor);
				int dialogOffset = 25 * (i / 10);

				// Only the last dialog keeps its close delay and beep, so a batch signals
				// completion once.
				final boolean lastItem = i == (names.size() - 1);
				// Carries the dialog created on the EDT back to this thread after invokeAndWait
				// returns.
				final AtomicReference frameRef = new AtomicReference();

				// these need to be loaded in the EDT
				final Runnable response = () -> {

					// get specified
					FrequencyAnalysis fa = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().findAnalysis(itemName);

					// create a new dialog
					AnalysisProgressDialog apd;
					if (Hms.hmsFrame() != null)
						apd = new AnalysisProgressDialog(Hms.hmsFrame(), fa);
					else
						apd = new AnalysisProgressDialog(fa);
					apd.setLocation(origin.x + 50 + dialogOffset + frameOffset, origin.y + 50 + frameOffset);
					if (!lastItem) {
						apd.setCloseDelay(0);
						apd.setBeepOnDone(false);
					}
					apd.startAnalysis();
					frameRef.set(apd);
				};
				// Blocks until the dialog exists, so frameRef is set before the count task result
				// is checked.
				SwingUtilities.invokeAndWait(response);

				Future<?> af = EventBus.submitPooled(new FrequencyCountTask(itemName));
				Integer freqCount = 0;
				try {
					freqCount = (Integer) af.get();
					// A negative count marks the dialog as failed; zero or more leaves it running.
					if (freqCount < 0) {
						AnalysisProgressDialog apd = (AnalysisProgressDialog) frameRef.get();
						apd.onAnalysisFailed();
					}
				} catch (InterruptedException | ExecutionException exc) {
					logger.log(Level.WARNING, exc, exc::getMessage);
				}
			}
		} finally {
			// setting this to false will let the dialog manager re-sort the dialogs
			Hms.hmsDialogManager().setSortingSuspended(false);
		}

		// Always 0, even when individual preparation or count tasks fail.
		return 0;
	}

	@Override
	public Object call() throws Exception {
		return openDialogs();
	}

}
