package hms.util;

import hms.Hms;

import java.awt.Component;
import java.awt.Cursor;
import java.util.logging.Logger;

/**
 * utility routines for managing the busy cursor.
 */
public class BusyCursorRunner {
  /**
   * logging
   */
  static final Logger LOG =
      Logger.getLogger(BusyCursorRunner.class.getName());
	/** no public construction is allowed. */
	private BusyCursorRunner() {
		// empty
	}

	/**
	 * Runs the specified runnable in the background while displaying the
	 * standard wait cursor on the main frame. The previous cursor is restored
	 * when the runnable completes.
	 *
	 * @param r runnable to execute.
	 */
	public static void runWithBusyCursor(Runnable r) {
		Component comp = Hms.hmsFrame();
		// The current cursor is captured before the wait cursor is set, so the worker restores the
		// cursor that was showing.
		Cursor originalCursor = comp.getCursor();
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		BusyCursorWorker task = new BusyCursorWorker(r, comp, originalCursor);
		// This returns immediately. The runnable runs on a SwingWorker background thread.
		task.execute();
	}
}
