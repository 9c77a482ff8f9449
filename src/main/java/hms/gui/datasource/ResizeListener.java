/*
 * Stores the dialog's window state through saveState on every resize and move, keeping the stored
 * geometry current; shown and hidden events are ignored.
 */
package hms.gui.datasource;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

class ResizeListener implements ComponentListener {
  final DataSourceDialog owner;
  ResizeListener(DataSourceDialog dialog) {
    owner = dialog;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    owner.saveState();
  }

  @Override
  public void componentMoved(ComponentEvent e) {
    owner.saveState();
  }

  @Override
  public void componentShown(ComponentEvent e) {
  }

  @Override
  public void componentHidden(ComponentEvent e) {
  }
}
