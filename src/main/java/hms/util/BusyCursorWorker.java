package hms.util;

import java.awt.Component;
import java.awt.Cursor;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

/**
 * executes the specified task asynchronously while displaying the busy
 * cursor on the specified component.
 */
class BusyCursorWorker extends SwingWorker {
  /**
   * task to perform in the background.
   */
  final Runnable task;
  /**
   * component whose cursor is set busy.
   */
  final Component component;
  /**
   * previously used cursor for the component.
   */
  final Cursor previousCursor;

  /**
   * creates the worker.
   * @param runnable work to do in the background.
   * @param component component which has to be given a cursor.
   * @param cursor component's previous cursor to be restored
   *               when work completes.
   */
  BusyCursorWorker(final Runnable runnable, final Component component,
                   final Cursor cursor) {
    super();
    task = runnable;
    this.component = component;
    previousCursor = cursor;
  }

  /**
   * The task has no result, so null is returned.
   */
  protected Void runTask() {
    task.run();
    return null;
  }

  /**
   * restores the component's previous cursor and logs a failed task.
   */
  @Override
  protected void done() {
    // The cursor is restored before the outcome is examined, so it comes back even when the task
    // threw.
    component.setCursor(previousCursor);
    // get rethrows a failure of the task as an ExecutionException. Without this call the failure
    // would not be seen at all.
    try {
    	get();
    }
    catch (InterruptedException e) {
		  // The interrupt flag is restored for code running later on this thread.
		  Thread.currentThread().interrupt();
      BusyCursorRunner.LOG.log(Level.SEVERE, e, e::getMessage);
    }
    catch (ExecutionException e){
      BusyCursorRunner.LOG.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  protected Object doInBackground() throws Exception {
    // Runs on SwingWorker's background thread, never on the event dispatch thread.
    return runTask();
  }
}
