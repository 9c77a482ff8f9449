/*
 * Runs a rename task on the shared executor from a Swing background thread and waits for its
 * integer result. Once the worker finishes, it hides the main frame's glass pane and restores the
 * default cursor.
 */
package hms.gui;

import hms.Hms;
import hms.util.EventBus;
import hms.task.RenameProjectTask;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class BackgroundTaskWorker extends SwingWorker {

  final RenameProjectTask task;
  final RenameProjectDialog host;

  BackgroundTaskWorker(RenameProjectDialog host, RenameProjectTask task) {
    this.host = host;
    this.task = task;
  }

  /**
   * Blocks until the task completes. If the wait is interrupted or the task throws, it logs the
   * error and returns -1.
   */
  protected Integer runTask() {
    Future future = EventBus.getExecutor().submit(task);

    try {
      return (Integer) future.get();
    } catch (InterruptedException e) {
      RenameProjectDialog.LOGGER.log(Level.SEVERE, e, e::getMessage);
      // Catching InterruptedException clears the thread's interrupt flag, so it is set again here.
      Thread.currentThread().interrupt();
    } catch (ExecutionException e) {
      RenameProjectDialog.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
    return -1;
  }

  @Override
  protected void done() {
    SwingUtilities.invokeLater(
        () -> {
          Hms.hmsFrame().getGlassPane().setCursor(Cursor.getDefaultCursor());
          Hms.hmsFrame().getGlassPane().setVisible(false);
        });
  }

  @Override
  protected Object doInBackground() throws Exception {
    return runTask();
  }
}
