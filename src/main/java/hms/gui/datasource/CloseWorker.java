/*
 * Runs the dialog's closeWindow from SwingWorker's background thread, started by
 * WindowCloseListener when the window is closing.
 */
package hms.gui.datasource;

import javax.swing.SwingWorker;

class CloseWorker extends SwingWorker<Void, Void> {
  final WindowCloseListener owner;

  CloseWorker(WindowCloseListener listener) {
    this.owner = listener;
  }

  @Override
  protected Void doInBackground() {
    owner.owner.closeWindow();
    return null;
  }
}
