/*
 * When the raster editor dialog closes, records its selected tab title so that it reopens on the
 * same tab.
 */
package hms.gui.results.animation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
  final RasterEditorController controller;

  WindowCloseAdapter(RasterEditorController controller) {
    this.controller = controller;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    controller.tabbedPane.saveSelectedTab(controller.tabbedPane.getSelectedTitle());
  }
}
