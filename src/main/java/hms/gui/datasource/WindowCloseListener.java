/*
 * On window closing, starts a CloseWorker that runs the dialog's closeWindow; other window events
 * keep WindowAdapter's empty defaults.
 */
package hms.gui.datasource;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
  final DataSourceDialog owner;

  WindowCloseListener(DataSourceDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    super.windowClosing(e);
    new CloseWorker(this).execute();
  }
}
